/*
 * Second registration step: collects a password for the account chosen in step 1, calls the
 * register endpoint, and on success posts a step-2 RegisterStepEvent carrying the account and the
 * returned user info for CompleteInfoFragment. The account and register mode arrive through a
 * step-1 event, which has to come before the user submits.
 */
package app.register;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.fragment.BaseFragment;
import app.util.AppInfoHelper;
import app.util.UiHelper;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.RegisterStepEvent;
import com.zensatra.superplan.bean.response.UserInfoData;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.widget.ProgressButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RegisterPasswordFragment extends BaseFragment implements View.OnClickListener {
    private EditText passwordEdit;
    private ProgressButton submitButton;
    private TextView accountText;
    private CheckBox showPasswordCheck;
    /**
     * Defaults to phone registration; the step-1 event sets it to true only when its register
     * model is 0.
     */
    private boolean registerByPhone = true;
    /**
     * Null until a step-1 event arrives.
     */
    private String account;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_password_layout, null);
        return view;
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Subscribe
    public void onNextStepEvent(RegisterStepEvent event) {
        int step = event.getStep();
        if (step == 1) {
            account = event.getAccount();
            int registerModel = event.getRegisterModel();
            // Model 0 makes registerByPhone true, which register maps to the value 1 sent to the
            // server; any other model sends 0.
            registerByPhone = registerModel == 0;
            accountText.setText(account);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        passwordEdit = view.findViewById(R.id.id_input_password);
        accountText = view.findViewById(R.id.id_password_account_text);
        submitButton = view.findViewById(R.id.id_password_next);
        showPasswordCheck = view.findViewById(R.id.id_show_password);
        submitButton.setOnClickListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The submit button is hidden while the password field is empty.
                if (!TextUtils.isEmpty(s.toString())) {
                    submitButton.setVisibility(View.VISIBLE);
                } else {
                    submitButton.setVisibility(View.GONE);
                }
            }
        });
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passwordEdit.setInputType(
                        isChecked ?
                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Moves the cursor back after the last character once the input type changes; an
                // empty field is skipped.
                if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_password_next:
                // The trimmed password must be non-empty and at least 6 characters, so "abc12" (5
                // characters) is rejected with a toast.
                String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    UiHelper.showToast("请输入密码");
                    return;
                } else if (password.length() < 6) {
                    UiHelper.showToast("密码太简单了，至少需要6个字符");
                    return;
                }
                register(account, password);
                break;
        }
    }

    private void register(String account, String password) {
        // Loading is cleared in both callbacks below.
        submitButton.setLoading(true);
        AppInfoHelper appInfoHelper = new AppInfoHelper(getActivity());
        // The channel from AppInfoHelper is sent along with the account and password.
        NetDao.register(getActivity(), registerByPhone ? 1 : 0, account, password, appInfoHelper.getChannel(), new NetDao.OnUserInfoListener() {
            @Override
            public void onSuccess(UserInfoData data) {
                submitButton.setLoading(false);
                // Server code "1" means success; the event takes the account field set in step 1,
                // the same value that was passed into this method.
                if ("1".equals(data.getBody().getCode())) {
                    RegisterStepEvent stepEvent = new RegisterStepEvent();
                    stepEvent.setStep(2);
                    stepEvent.setAccount(RegisterPasswordFragment.this.account);
                    stepEvent.setUserInfo(data.getBody().getUserinfo());
                    // Posting moves the flow to CompleteInfoFragment, whose onNextStepEvent reacts
                    // to step 2.
                    EventBus.getDefault().post(stepEvent);
                } else {
                    UiHelper.showToast(data.getBody().getMessage());
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                submitButton.setLoading(false);
                UiHelper.showToast(msg);
            }
        });
    }
}
