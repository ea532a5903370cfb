/*
 * Registration form for nickname, account and password. On submit it trims and validates the three
 * inputs, then shows a progress dialog and passes the values, plus the app's channel, to register.
 * Views are looked up and the click listener is bound inside setContentView, which is why the
 * other lifecycle hooks are empty.
 */
package com.zensatra.superplan.activity;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;

import app.util.AppInfoHelper;
import app.util.StringUtils;

public class RegisterAccountActivity extends BaseActivity implements View.OnClickListener {
    private EditText nicknameInput;
    private EditText accountInput;
    private EditText passwordInput;
    private Button registerButton;

    /**
     * Created on first use and reused on later submits.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_register_account);
        nicknameInput = findViewById(R.id.nickname_edit);
        accountInput = findViewById(R.id.account_edit);
        passwordInput = findViewById(R.id.password_edit);
        registerButton = findViewById(R.id.register_btn);
        registerButton.setOnClickListener(this);
    }

    @Override
    protected void setListener() {

    }
    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("账号注册");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_btn:
                String nickname = nicknameInput.getText().toString().trim();
                String account = accountInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                String tipString = null;
                // The first failing check wins; for example, an empty nickname and an empty
                // account show only the nickname message. Input is trimmed first, so text made
                // only of spaces counts as empty.
                if(TextUtils.isEmpty(nickname)){
                    tipString = "用户名称不能为空";
                }else if(TextUtils.isEmpty(account)){
                    tipString = "账号不能为空";
                }else if(StringUtils.containsChinese(account)){
                    tipString = "账号中不能包含中文字符";
                }else if(TextUtils.isEmpty(password)){
                    tipString = "密码不能为空";
                }
                if(tipString!=null){
                    Toast.makeText(this, tipString, Toast.LENGTH_SHORT).show();
                    return;
                }
                showProgressDialog();
                // The channel comes from AppInfoHelper and is sent with the registration data.
                String channel = new AppInfoHelper(this).getChannel();
                register(account,nickname,password,channel);
                break;
        }
    }

    /**
     * The message and touch-outside setting are applied again on each call before the dialog is
     * shown.
     */
    private void showProgressDialog() {
        if(!isFinishing() && progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("正在注册");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void register(String account, String nickname, String password, String channel) {
    }
}
