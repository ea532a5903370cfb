/*
 * Both buttons share onClick, and each click first requires a non-blank phone number. Get code
 * asks the server to send an SMS and toasts the outcome. Next requires a non-blank code and
 * verifies it with the server, posting the step event only when the reply code is "1". Every other
 * outcome shows a toast and stays on this step.
 */
package register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.RegisterStepEvent;
import com.zensatra.superplan.bean.response.GetSmsCodeRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.netdao.NetDao;

import org.greenrobot.eventbus.EventBus;

import app.fragment.BaseFragment;
import app.util.UiHelper;

/**
 * Registration step 0: the phone number is verified by an SMS code, then step 1 (password) gets
 * the number through a RegisterStepEvent with register model 0 (phone).
 */
public class RegisterPhoneFragment extends BaseFragment implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register_phone_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneEdit = view.findViewById(R.id.id_phone_edit);
        codeEdit = view.findViewById(R.id.id_phone_code_edit);
        view.findViewById(R.id.id_phone_get_code).setOnClickListener(this);
        view.findViewById(R.id.id_phone_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The trimmed number is used for both requests and in the event, so spaces typed around it
        // never reach the server; it is final so the callback can use it after the reply arrives.
        final String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            UiHelper.showToast("请输入手机号");
            return;
        }
        // Any click that is not get code is treated as next.
        if (v.getId() == R.id.id_phone_get_code) {
            NetDao.getSmsPhoneCode(getActivity(), 0, phone, new NetDao.OnGetSmsphoneCodeListener() {
                @Override
                public void onSuccess(GetSmsCodeRspBean data) {
                    // When the server reports no success, its own message is shown instead of the
                    // sent notice.
                    UiHelper.showToast(data.getBody().getSuccess() ? "验证码已发送" : data.getBody().getMessage());
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    UiHelper.showToast(msg);
                }
            });
            // Returning here keeps a code request from also running the verification below.
            return;
        }
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            UiHelper.showToast("请输入验证码");
            return;
        }
        NetDao.verifySmsPhoneCode(getActivity(), phone, code, new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData data) {
                // "1".equals also counts a null reply code as a failure, so only an explicit "1"
                // moves on.
                if (!"1".equals(data.getBody().getCode())) {
                    UiHelper.showToast(data.getBody().getMessage());
                    return;
                }
                RegisterStepEvent event = new RegisterStepEvent();
                event.setStep(1);
                event.setAccount(phone);
                event.setRegisterModel(0);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                UiHelper.showToast(msg);
            }
        });
    }
}
