/*
 * Binds a phone number to the account in two steps: the user requests an SMS code, then submits
 * the number with that code. A successful code request starts a 60-second countdown that disables
 * the get-code view, and the timer is kept in a field so onDestroy can cancel it. A successful
 * bind, meaning body code "1", saves the number in AppPrefs. It then posts a BindSuccessEvent
 * carrying the number on the default EventBus and closes the screen.
 */
package com.zensatra.superplan.activity.user;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.event.BindSuccessEvent;
import com.zensatra.superplan.bean.response.GetSmsCodeRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import app.util.AppPrefs;
import app.util.UiHelper;

public class BindPhoneNumberActivity extends BaseActivity  implements View.OnClickListener{

    private TextView getCodeView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button submitButton;
    /**
     * Assigned only after a successful code request and null until then, which is why onDestroy
     * checks it.
     */
    private CountDownTimer timer;

    @Override
    protected void initData() {

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_bind_phonenumber);
    }

    @Override
    protected void initView() {
        getCodeView=findViewById(R.id.getCodeView);
        phoneEdit=findViewById(R.id.phoneEdit);
        codeEdit=findViewById(R.id.codeEdit);
        submitButton=findViewById(R.id.submitButton);
    }

    @Override
    protected void setListener() {
        getCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("绑定手机号码");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.getCodeView:
                String phoneStr = phoneEdit.getText().toString().trim();
                // A number that is empty or not accepted by CommonUtils.isPhoneNumber gets a toast
                // and no request is made.
                if (TextUtils.isEmpty(phoneStr) || !CommonUtils.isPhoneNumber(phoneStr)) {
                    UiHelper.showToast("请输入合法的手机号码");
                } else {
                    requestSmsCode(phoneStr);
                }
                break;
            case R.id.submitButton:
                // The number is read again at submit time, so what the field holds now is what
                // gets bound, even if it was edited after the code was requested.
                String phone = phoneEdit.getText().toString().trim();
                String code=codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    UiHelper.showToast("请输入验证码");
                    return;
                }
                showBaseProgressDialog("请稍候...");
                NetDao.bindPhoneNumber(this, phone, code, new NetDao.OnRequestDataListener() {
                    @Override
                    public void onSuccess(RequestData requestData) {
                        closeBaseProgressDialog();
                        UiHelper.showToast(requestData.getBody().getMessage());
                        // Saving the number, posting the event and closing happen only for code
                        // "1". Other codes only show the server message.
                        if("1".equals(requestData.getBody().getCode())){
                            //绑定成功
                            AppPrefs.setPhoneNumber(phone);
                            BindSuccessEvent bindSuccessEvent=new BindSuccessEvent();
                            bindSuccessEvent.setPhoneNumber(phone);
                            EventBus.getDefault().post(bindSuccessEvent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        // On failure only the dialog is closed and no message is shown.
                        closeBaseProgressDialog();
                    }
                });
                break;
        }
    }

    private void requestSmsCode(String phoneNumber){
        showBaseProgressDialog("获取验证码...");
        NetDao.getSmsPhoneCode(this, 1, phoneNumber, new NetDao.OnGetSmsphoneCodeListener() {
            @Override
            public void onSuccess(GetSmsCodeRspBean getSmsCodeRspBean) {
                closeBaseProgressDialog();
                // The body's success flag decides between starting the countdown and showing the
                // server's message.
                if(getSmsCodeRspBean.getBody().getSuccess()){
                    startCountdown();
                }else{
                    UiHelper.showToast(getSmsCodeRspBean.getBody().getMessage());
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                closeBaseProgressDialog();
                Toast.makeText(BindPhoneNumberActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void startCountdown() {
        // The countdown lasts 60 000 ms and ticks every 1000 ms. The seconds shown come from
        // integer division, so 42 500 ms left displays 42.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeView.setText(millisUntilFinished / 1000 + "秒后重新获取验证码");
                // Each tick keeps the view disabled and greyed. onFinish restores its text,
                // clickability, background and text colour.
                getCodeView.setClickable((false));
                getCodeView.setBackgroundResource(R.drawable.bg_get_sms_code_click);
                getCodeView.setTextColor(getResources().getColor(R.color.color_text_hint));
            }

            @Override
            public void onFinish() {
                getCodeView.setText("获取验证码");
                getCodeView.setClickable((true));
                getCodeView.setBackgroundResource(R.drawable.get_code_selector);
                getCodeView.setTextColor(getResources().getColor(R.color.mtrl_btn_text_btn_bg_color_selector));
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching the views after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
