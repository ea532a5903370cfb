/*
 * Resets a forgotten password from a phone number, an SMS code and a new password. The get-code
 * view validates the number, requests a code and, on success, starts a 60-second countdown that
 * locks the view. The submit button checks all three fields before resetPassword calls
 * NetDao.resetUserPassword. initData caps the phone field at 11 characters and uses phoneEdit, so
 * initView must have run first. The screen finishes only when the reset response code is "1".
 */
package com.zensatra.superplan.activity.user;

import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.response.GetSmsCodeRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.netdao.NetDao;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.UiHelper;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener{

    private EditText phoneEdit;
    private TextView getCodeView;
    private EditText codeEdit;
    private EditText newPasswordEdit;
    private Button submitButton;

    @Override
    protected void initData() {
        // The cap of 11 matches the exact length that the pattern in isValidPhone accepts.
        phoneEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(11)
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_find_password);
    }

    @Override
    protected void initView() {
        phoneEdit=findViewById(R.id.findPasswordPhoneEdit);
        codeEdit=findViewById(R.id.findPasswordCodeEdit);
        getCodeView=findViewById(R.id.getCodeView);
        newPasswordEdit=findViewById(R.id.findPasswordNewEdit);
        submitButton=findViewById(R.id.findPasswordSubmitButton);
    }

    @Override
    protected void setListener() {
        getCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("找回密码");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Shared by both cases, each of which reads the field afresh.
        String phoneStr;
        switch (v.getId()){
            case R.id.getCodeView:
                phoneStr = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneStr)) {

                    UiHelper.showToast("手机号码不能为空");
                    return;
                }
                // An empty number was already rejected above, so this only decides whether the
                // format is acceptable.
                if (isValidPhone(phoneStr)) {
                    requestSmsCode(phoneStr);
                } else {
                    UiHelper.showToast("请输入合法的手机号码");
                }
                break;
            case R.id.findPasswordSubmitButton:
                phoneStr = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneStr)) {

                    UiHelper.showToast("手机号码不能为空");
                    return;
                }
                String code=codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {

                    UiHelper.showToast("请输入短信验证码");
                    return;
                }
                // The password is trimmed, so leading and trailing spaces are dropped both from
                // the length check and from what is sent.
                String password = newPasswordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    UiHelper.showToast("请输入新的密码");
                    return;
                }

                // At least 6 characters are required after trimming. For example, "  abc12 " trims
                // to "abc12", which has 5 characters and is rejected.
                if (password.length() < 6) {
                    UiHelper.showToast("密码太简单了，至少需要6个字符");
                    return;
                }
                resetPassword(phoneStr, code,password);
                break;
        }
    }

    private void requestSmsCode(String phoneNumber){
        showBaseProgressDialog("获取验证码...");
        NetDao.getSmsPhoneCode(this, 1, phoneNumber, new NetDao.OnGetSmsphoneCodeListener() {
            @Override
            public void onSuccess(GetSmsCodeRspBean getSmsCodeRspBean) {
                closeBaseProgressDialog();
                if(getSmsCodeRspBean.getBody().getSuccess()){
                    startCountdown();
                }else{
                    UiHelper.showToast(getSmsCodeRspBean.getBody().getMessage());
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // On failure only the dialog is closed and no message is shown.
                closeBaseProgressDialog();
            }
        });
    }

    /**
     * The pattern needs "1", then one of 3, 4, 5, 7 or 8, then nine digits, and matches() requires
     * the whole string, so exactly 11 digits pass. For example, "13912345678" passes, while
     * "12912345678" fails at its second digit.
     */
    public static boolean isValidPhone(String phone) {

        if(TextUtils.isEmpty(phone)){
            return true;
        }
        Pattern p = Pattern.compile("[1][34578]\\d{9}");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    private void resetPassword(String phone,String code,String password){
        showBaseProgressDialog("稍候...");
        NetDao.resetUserPassword(this, phone, code, password, new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData requestData) {
                closeBaseProgressDialog();
                // The success flag is read first; the server message is shown in either case.
                boolean isSuccess="1".equals(requestData.getBody().getCode());
                UiHelper.showToast(requestData.getBody().getMessage());
                if(isSuccess){
                    finish();
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                closeBaseProgressDialog();
            }
        });
    }

    private void startCountdown() {
        // The timer is a local variable, so it runs to its end after the screen closes. The
        // isFinishing checks skip the view updates once the activity is finishing.
        CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isFinishing()) {
                    getCodeView.setText(millisUntilFinished / 1000 + "秒后重新获取验证码");
                    getCodeView.setClickable((false));
                    getCodeView.setBackgroundResource(R.drawable.bg_get_sms_code_click);
                    getCodeView.setTextColor(getResources().getColor(R.color.color_text_hint));
                }
            }

            @Override
            public void onFinish() {
                if (!isFinishing()) {
                    getCodeView.setText("获取验证码");
                    getCodeView.setClickable((true));
                    getCodeView.setBackgroundResource(R.drawable.get_code_selector);
                    getCodeView.setTextColor(getResources().getColor(R.color.mtrl_btn_text_btn_bg_color_selector));
                }
            }
        };
        timer.start();
    }
}
