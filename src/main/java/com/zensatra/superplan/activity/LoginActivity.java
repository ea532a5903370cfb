/*
 * Shows the sign-in screen, or skips it when AppPrefs2 reports an existing login by passing the
 * stored token to HomeMainActivity. When an account is remembered, a saved-account view replaces
 * the account field until the user chooses to switch. A login click checks the input, shows a
 * loading state and calls NetDao.login one second later. A response code of "1" binds the push
 * client id, clears PlanDetailDao, opens the home screen as a fresh task, saves the session and
 * notifies the plan-list widget.
 */
package com.zensatra.superplan.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.bean.response.LoginReqData;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.widget.MyPlanListAppWidget;
import com.zensatra.superplan.widget.ProgressButton;
import com.zensatra.superplan.widget.RoundCornerImageView;

import app.db.PlanDetailDao;
import app.util.AppInfoHelper;
import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.UiHelper;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Cleared through clearAll, and only after a login response whose code is "1".
     */
    private PlanDetailDao sessionManager;

    private EditText accountInput;
    private EditText passwordInput;
    private ProgressButton loginButton;

    /**
     * Its visibility decides where the login account comes from: the typed input when it is
     * visible, the stored account when it is not.
     */
    private RelativeLayout accountLayout;
    /**
     * Shown instead of accountLayout when a stored account exists, with that account as the
     * nickname text and the stored small icon as the avatar.
     */
    private LinearLayout savedAccountLayout;
    private RoundCornerImageView avatarImage;
    private TextView nicknameText;

    //切换账号
    private TextView switchAccountText;
    private TextView agreementText;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_login);

        accountInput = findViewById(R.id.start_account);
        passwordInput = findViewById(R.id.start_password);
        loginButton = findViewById(R.id.start_login);
        accountLayout = findViewById(R.id.layout_start_account);
        savedAccountLayout = findViewById(R.id.layout_start_saved_account);
        avatarImage = findViewById(R.id.start_saved_avatar);
        nicknameText = findViewById(R.id.start_saved_nickname);
        switchAccountText = findViewById(R.id.start_switch_other_device);
        agreementText = findViewById(R.id.agreement_txt);

        loginButton.setOnClickListener(this);
        switchAccountText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        sessionManager = new PlanDetailDao(this);

        // An existing session bypasses the form: the token is forwarded, this screen finishes, and
        // the return skips the saved-account setup below.
        if (AppPrefs2.isLoggedIn()) {
            Intent intent = new Intent(this, HomeMainActivity.class);
            intent.putExtra("token", AppPrefs2.getAuthToken());
            startActivity(intent);
            finish();
            return;
        }
        // A stored account switches the screen to the saved-account view. With an empty or null
        // value the full account form stays.
        String phone = AppPrefs2.getUserAccount();
        if (!TextUtils.isEmpty(phone)) {
            accountLayout.setVisibility(View.GONE);
            savedAccountLayout.setVisibility(View.VISIBLE);
            switchAccountText.setVisibility(View.VISIBLE);
            nicknameText.setText(phone);
            CommonUtils.loadImageBitmap(this,AppPrefs2.getSmallIconPath(), avatarImage);
        }
    }

    @Override
    protected void setListener() {
        // passwordInput is bound in setContentView, so setContentView has to have run first.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The login button shows only while the password field has text. A password of
                // only spaces still shows it, and onClick then rejects it after trimming.
                if (!TextUtils.isEmpty(s.toString())) {
                    loginButton.setVisibility(View.VISIBLE);
                } else {
                    loginButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("登录");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Shows the account field again, so from now on login uses the typed account rather
            // than the stored one.
            case R.id.start_switch_other_device:
                switchAccountText.setVisibility(View.GONE);
                accountLayout.setVisibility(View.VISIBLE);
                savedAccountLayout.setVisibility(View.GONE);
                break;
            case R.id.start_login:
                String account = "";
                // If the input is visible, the typed account is used. Otherwise the account comes
                // from AppPrefs2.getUserAccount(), not from the value shown in the nickname text.
                if (accountLayout.getVisibility() == View.VISIBLE) {
                    account = accountInput.getText().toString().trim();
                } else {
                    account = AppPrefs2.getUserAccount();
                }
                final String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Loading starts at once, and the request is posted 1000 ms later on
                // accountLayout's queue. account is reassigned above, so it is copied into a final
                // local that the Runnable can capture.
                loginButton.setLoading(true);
                final AppInfoHelper helper = new AppInfoHelper(this);
                final String finalAccount = account;
                accountLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        login(finalAccount, password, helper.getChannel());
                    }
                }, 1000);
                break;
            case R.id.agreement_txt:
                Navigator.openFindPassword(this);
                break;
        }
    }

    private void login(String mobile, String password, String channel) {
        // Both callbacks clear the loading state. onSuccess also receives server-side rejections:
        // any code other than "1" only shows the server message and leaves the user on this
        // screen.
        NetDao.login(this, mobile, password, channel, new NetDao.OnLoginListener() {
            @Override
            public void onSuccess(LoginReqData bean) {
                UserInfo user = bean.getBody().getUserInfo();
                Intent intent = new Intent(LoginActivity.this, HomeMainActivity.class);
                UiHelper.showToast(bean.getBody().getMessage());
                loginButton.setLoading(false);
                if ("1".equals(bean.getBody().getCode())) {
                    if (!TextUtils.isEmpty(ZensatraApplication.clientid)) {
                        bindClientId(ZensatraApplication.clientid);
                    }
                    sessionManager.clearAll();
                    // NEW_TASK together with CLEAR_TASK drops this activity and the rest of the
                    // back stack, so pressing Back on the home screen does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    //登录成功，保存用户信息
                    AppPrefs2.saveSession(true, user.getUserid(), user.getUserAccount(), user.getUsername(), user.getIconpath(), user.getSiconpath(), user.getMaxim(), user.getToken());
                    // setComponent sends the myplanlist action explicitly to MyPlanListAppWidget,
                    // and this happens only after saveSession has run.
                    Intent i = new Intent();
                    i.setAction("com.zensatra.superplan.myplanlist");
                    i.setComponent(new ComponentName(LoginActivity.this, MyPlanListAppWidget.class));
                    sendBroadcast(i);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                UiHelper.showToast(message);
                loginButton.setLoading(false);
            }
        });
    }

    /**
     * Sends ZensatraApplication.clientid to the server through NetDao. It is called only when that id
     * is non-empty.
     */
    private void bindClientId(String clientId) {
        NetDao.requestBindUserid(this, clientId);
    }
}
