/*
 * Registration screen. A tap on the register button trims and checks the nickname, account and
 * password fields. If they pass, it shows a progress dialog and sends them, with the device ID,
 * through NetDao.register. Every server response has its message toasted. When the code is 1, the
 * token is put on an intent for HomeMainActivity and the session is saved through AppPrefs2. Any
 * other code, or a network error, only closes the dialog.
 */
package com.zensatra.superplan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.R;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.EncodingConvert;
import com.zensatra.superplan.utils.PhoneInfoUtil;

import org.json.JSONObject;

import app.util.AppPrefs2;

/**
 *@描述 : 注册界面
 */
public class AccountRegisterActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Log tag, the runtime simple class name, used when logging the raw response.
     */
    private String TAG = getClass().getSimpleName();
    private EditText nickName, account, password;
    private Button register;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_register);
        
        // These lookups depend on setContentView having run just before, or findViewById would not
        // find the views.
        nickName = findViewById(R.id.account_register_nickname);
        account = findViewById(R.id.account_register_phonenumber);
        password = findViewById(R.id.account_register_password);
        register = findViewById(R.id.account_register_register);
        register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the register button is given this listener; any other ID falls to default and does
        // nothing.
        switch (v.getId()){
            case R.id.account_register_register:
                // Checks run in order: nickname, account, password. The first failure toasts and
                // breaks out of the switch, so no dialog is shown and no request is sent. Because
                // of trim(), whitespace-only input counts as empty.
                String nickname = nickName.getText().toString().trim();
                final String userid = account.getText().toString().trim();
                String pwd = password.getText().toString().trim();
                if(TextUtils.isEmpty(nickname)){
                    Toast.makeText(AccountRegisterActivity.this, "用户名称不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(TextUtils.isEmpty(userid)){
                    Toast.makeText(AccountRegisterActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The account must also contain no Chinese characters, as judged by
                // EncodingConvert.isContainsChinese.
                if(EncodingConvert.isContainsChinese(userid)){
                    Toast.makeText(AccountRegisterActivity.this, "账号中不能包含中文字符", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(TextUtils.isEmpty(pwd)){
                    Toast.makeText(AccountRegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The dialog opened here is closed on every callback path of registerRequest.
                showProgressDialog();
                PhoneInfoUtil phoneInfo = new PhoneInfoUtil(AccountRegisterActivity.this);
                String deviceId = phoneInfo.getDeviceId();
                registerRequest(userid, nickname, pwd, deviceId);
                break;
            default:
                //do nothing
                break;
        }
    }

    /**
     * 发送注册请求
     * @param userid userid
     * @param username username
     * @param password password
     * @param deviceid 设备ID
     */
    private void registerRequest(final String userid, final String username, final String password, String deviceid) {
        // Volley calls the first listener with the parsed JSON response, or the error listener
        // when the request fails.
        NetDao.register(userid, username, password, deviceid, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response : " + response.toString());
                Intent intent = new Intent(AccountRegisterActivity.this, HomeMainActivity.class);
                // The org.json response is parsed again as a fastjson object so getIntValue can
                // read code. A missing code reads as 0 and takes the failure branch.
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response.toString());
                int code = jsonObject.getIntValue("code");
                String msg = jsonObject.getString("message");
                String token = jsonObject.getString("token");
                // This local username shadows the parameter, so the session stores the name the
                // server returned, not the typed one.
                String username = jsonObject.getString("username");
                String iconurl = jsonObject.getString("iconurl");
                Toast.makeText(AccountRegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                // Only code 1 puts the token on the intent, starts the home screen and stores the
                // session.
                if(code == 1){
                    intent.putExtra("token", jsonObject.getString("token"));
                    ZensatraApplication.exitApp();
                    startActivity(intent);
                    // The account ID fills both of the first two ID arguments and iconurl fills
                    // both icon arguments; the seventh argument is an empty string.
                    AppPrefs2.saveSession(true, userid, userid, username, iconurl, iconurl, "", token);
                    closeProgressDialog();
                }else{
                    closeProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request closes the dialog and shows a generic toast; nothing is saved.
                closeProgressDialog();
                Toast.makeText(AccountRegisterActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProgressDialog() {
        // One dialog is created lazily and reused on later taps.
        if(!this.isFinishing() && progressDialog ==null){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("正在注册");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
    private void closeProgressDialog(){
        // Guards the case where no dialog was ever created.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }
}
