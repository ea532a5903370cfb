/*
 * Shows the entry screen with register, phone login and WeChat login buttons, each gated by an
 * agreement checkbox. When the box is unchecked, an agreement dialog opens, and its confirm
 * callback ticks the box and then carries out the chosen action. WeChat login runs as a chain of
 * asynchronous steps: sendWechatAuthRequest hands an auth request to the SDK, and the result
 * returns as a WechatLoginEvent. The code is then exchanged for a token and unionid and the
 * backend login is tried; if that does not return code "1", the WeChat profile is fetched and used
 * to register. Both branches end in onLoginSuccess, which opens the home screen in a fresh task
 * and stores the session, and a progress dialog brackets each network step.
 */
package com.zensatra.superplan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.bean.event.WechatLoginEvent;
import com.zensatra.superplan.bean.response.LoginReqData;
import com.zensatra.superplan.bean.response.UserInfoData;
import com.zensatra.superplan.bean.response.WechatLoginRspBean;
import com.zensatra.superplan.bean.response.WxUserInfoRspBean;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import api.constants.ApiUrls;
import app.util.AppPrefs;
import app.util.AppPrefs2;
import app.util.NoteDialogs;
import app.util.Navigator;
import app.util.ServiceHolder;
import app.util.UiHelper;

import statusbar.StatusBarUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class SelectLoginActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backgroundLayout;
    private RelativeLayout registerButton;
    private RelativeLayout loginButton;
    private RelativeLayout wechatButton;
    private TextView agreementText;
    private TextView privacyText;
    private CheckBox agreeCheckBox;

    /**
     * Filled by initGuidePages with one inflated page per loop pass.
     */
    private List<View> guidePages = new ArrayList<>();

    /**
     * Fallback step of the WeChat flow, reached only when the backend login did not return code
     * "1". It queries the WeChat profile endpoint with the token and openid from the code
     * exchange, then registers with the returned unionid, nickname and avatar URL. On a network
     * error only the progress dialog is closed, so the user stays here without a message.
     */
    private void requestWechatUserInfo(String access_token, String openid) {
        showBaseProgressDialog("请稍候...");

        String url = ApiUrls.wechatApiUrl + "sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        // Method 0 is Volley's GET, and the null body means no JSON is sent.
        Request<JSONObject> request = new JsonObjectRequest(0, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                closeBaseProgressDialog();
                WxUserInfoRspBean wechatResult = new com.google.gson.Gson().fromJson(result.toString(), WxUserInfoRspBean.class);
                registerWithWechat(wechatResult.getUnionid(), wechatResult.getNickname(), wechatResult.getHeadimgurl());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeBaseProgressDialog();
            }
        });
        // A 15 second timeout, zero retries and a backoff multiplier of 1.0, so a slow response
        // fails once after 15 s instead of being resent.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        ServiceHolder.getService().add(request);
    }

    /**
     * The loop runs exactly once (i = 0), so a single page showing mipmap p1 is inflated and
     * stored in guidePages.
     */
    private void initGuidePages() {
        for (int i = 0; i < 1; i++) {
            View guideView = View.inflate(this, R.layout.item_guide_page, null);
            ImageView guideImage = guideView.findViewById(R.id.guide_page_image);
            if (i == 0)
                guideImage.setImageResource(R.mipmap.p1);
            guidePages.add(guideView);
        }
    }

    /**
     * Confirm callback of the agreement dialog; ticking the box first means later taps on any
     * gated button skip the dialog.
     */
    private void goToRegisterPhone(MaterialDialog dialog, DialogAction which) {
        agreeCheckBox.setChecked(true);
        startActivity(new Intent(SelectLoginActivity.this, RegisterPhoneActivity.class));
    }

    /**
     * Same pattern as goToRegisterPhone, leading to the phone login screen instead.
     */
    private void goToLogin(MaterialDialog dialog, DialogAction which) {
        agreeCheckBox.setChecked(true);
        startActivity(new Intent(SelectLoginActivity.this, LoginActivity.class));
    }

    private static void onAgreementChecked(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Dialog callback for the WeChat button; the box is ticked before the auth request is sent,
     * matching the checked path in onClick.
     */
    private void chooseWechatLogin(MaterialDialog dialog, DialogAction which) {
        agreeCheckBox.setChecked(true);
        sendWechatAuthRequest();
    }

    /**
     * Sends the push client id to the backend; called from onLoginSuccess only when
     * ZensatraApplication.clientid is non-empty.
     */
    private void bindUserId(String clientid) {
        NetDao.requestBindUserid(this, clientid);
    }

    /**
     * Success means the server body code equals "1": the wx-register flag is then stored and the
     * returned UserInfo goes to onLoginSuccess. Any other code shows the server message as a
     * toast, and a failed call only closes the progress dialog.
     */
    private void registerWithWechat(String unionid, String nickname, String headimgurl) {
        showBaseProgressDialog("请稍候...");
        NetDao2.wxRegister(this, unionid, nickname, headimgurl, new NetDao.OnUserInfoListener() {
            @Override
            public void onFailed(int errorType, String message) {
                closeBaseProgressDialog();
            }

            @Override
            public void onSuccess(UserInfoData userInfoRspBean) {
                closeBaseProgressDialog();
                if ("1".equals(userInfoRspBean.getBody().getCode())) {
                    AppPrefs.setWxRegister(true);
                    UserInfo info = userInfoRspBean.getBody().getUserinfo();
                    onLoginSuccess(info);
                } else {
                    UiHelper.showToast(userInfoRspBean.getBody().getMessage());
                }
            }
        });
    }

    /**
     * The access_token and openid are not used for the login itself. They are carried along so
     * that a non-"1" code can fall through to requestWechatUserInfo and registration.
     */
    private void loginWithWechat(String unionid, String access_token, String openid) {
        showBaseProgressDialog("请稍候...");
        NetDao2.wxLogin(this, unionid, new NetDao.OnLoginListener() {
            @Override
            public void onFailed(int errorType, String message) {
                closeBaseProgressDialog();
            }

            @Override
            public void onSuccess(LoginReqData loginReqData) {
                closeBaseProgressDialog();
                if ("1".equals(loginReqData.getBody().getCode())) {
                    onLoginSuccess(loginReqData.getBody().getUserInfo());
                } else {
                    // not registered yet: fetch the WeChat profile and register with it
                    requestWechatUserInfo(access_token, openid);
                }
            }
        });
    }

    /**
     * Common end of every login path. NEW_TASK together with CLEAR_TASK removes this activity and
     * everything under it, so Back from the home screen does not return here. The session (user
     * id, account, name, both icon paths, maxim and token) is saved after the launch call.
     */
    private void onLoginSuccess(UserInfo userInfoBean) {
        Intent intent = new Intent();
        intent.setClass(SelectLoginActivity.this, HomeMainActivity.class);
        if (!TextUtils.isEmpty(ZensatraApplication.clientid)) {
            bindUserId(ZensatraApplication.clientid);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        AppPrefs2.saveSession(true, userInfoBean.getUserid(), userInfoBean.getUserAccount(), userInfoBean.getUsername(), userInfoBean.getIconpath(), userInfoBean.getSiconpath(), userInfoBean.getMaxim(), userInfoBean.getToken());
    }

    /**
     * The progress dialog opened here is closed by onWechatLoginEvent when the SDK reports back.
     * Scope snsapi_userinfo requests profile access, which the later sns/userinfo call relies on,
     * and the state string is fixed.
     */
    private void sendWechatAuthRequest() {
        showBaseProgressDialog("请稍候...");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_verify";
        ZensatraApplication.winxinapi.sendReq(req);
    }

    @Override
    protected boolean shouldBindEvent() {
        return true;
    }

    @Override
    protected void initData() {
    }

    /**
     * Makes the status bar translucent, then decodes mian_bg, blurs it with radius 10.0 and sets
     * it as the background. backgroundLayout is looked up in setContentView, so that must have run
     * first.
     */
    @Override
    protected void initView() {
        StatusBarUtils.setTranslucent(this,100,null);
        Bitmap bitmap0 = BitmapFactory.decodeResource(this.getResources(), R.drawable.mian_bg);
        Bitmap blurBitmap = CommonUtils.blurBitmapRs(this, bitmap0, 10.0f);
        backgroundLayout.setBackground(new BitmapDrawable(blurBitmap));
    }

    @Override
    public void onClick(View v) {
        // Register, login and WeChat share one rule: act directly if the agreement box is ticked,
        // otherwise show the agreement dialog whose callback ticks it and performs the same
        // action.
        switch (v.getId()) {
            case R.id.register_button:
                if (agreeCheckBox.isChecked()) {
                    Intent intent = new Intent(SelectLoginActivity.this, RegisterPhoneActivity.class);
                    startActivity(intent);
                } else {
                    NoteDialogs.showAgreementDialog(SelectLoginActivity.this, (dialog, which) -> {goToRegisterPhone(dialog, which);});
                }
                break;
            case R.id.login_button:
                if (agreeCheckBox.isChecked()) {
                    Intent intent = new Intent(SelectLoginActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    NoteDialogs.showAgreementDialog(SelectLoginActivity.this, (dialog, which) -> {goToLogin(dialog, which);});
                }
                break;
            case R.id.wechat_button:
                if (agreeCheckBox.isChecked()) {
                    sendWechatAuthRequest();
                } else {
                    NoteDialogs.showAgreementDialog(SelectLoginActivity.this, (dialog, which) -> {chooseWechatLogin(dialog, which);});
                }
                break;
            case R.id.agreement_text:
                Navigator.openAgreement(this);
                break;
            case R.id.privacy_text:
                // The privacy page is loaded from ApiUrls.baseUrl with privacy.html appended.
                Navigator.openWebView(this,ApiUrls.baseUrl + "privacy.html");
                break;
        }
    }


    @Subscribe
    public void onWechatLoginEvent(WechatLoginEvent wechatLoginEvent) {
        // Closes the dialog opened by sendWechatAuthRequest whatever the outcome. Any status other
        // than ERR_OK, such as a cancel or a denial, ends the flow silently.
        closeBaseProgressDialog();
        if (wechatLoginEvent.getStatus() == BaseResp.ErrCode.ERR_OK) {
            showBaseProgressDialog("请稍候...");
            // exchange the authorization code for an access token
            String url = ApiUrls.wechatApiUrl + "sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + wechatLoginEvent.getCode() + "&grant_type=authorization_code";

            // Exchange response: an empty unionid stops the flow with a failure toast. Otherwise
            // the unionid, access token and openid go on to loginWithWechat.
            Request<JSONObject> request = new JsonObjectRequest(0, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    closeBaseProgressDialog();
                    WechatLoginRspBean wechatResult = new com.google.gson.Gson().fromJson(result.toString(), WechatLoginRspBean.class);
                    String unionid = wechatResult.getUnionid();
                    if (TextUtils.isEmpty(unionid)) {
                        UiHelper.showToast("微信登录失败，请重试");
                        return;
                    }
                    loginWithWechat(unionid, wechatResult.getAccess_token(), wechatResult.getOpenid());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    closeBaseProgressDialog();
                    UiHelper.showToast("微信登录失败，请重试");
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
            ServiceHolder.getService().add(request);
        }
    }


    @Override
    protected void setContentView() {
        // Binds every view and wires all click targets to onClick; initView and setListener depend
        // on these fields being set here.
        this.setContentView(R.layout.activity_select_login);
        backgroundLayout = findViewById(R.id.background_layout);
        registerButton = findViewById(R.id.register_button);
        loginButton = findViewById(R.id.login_button);
        wechatButton = findViewById(R.id.wechat_button);
        agreementText = findViewById(R.id.agreement_text);
        privacyText = findViewById(R.id.privacy_text);
        agreeCheckBox = findViewById(R.id.agree_checkbox);
        initGuidePages();
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
    }

    @Override
    protected void setListener() {
        // The change listener delegates to onAgreementChecked, while the gating in onClick reads
        // isChecked directly.
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {onAgreementChecked(buttonView, isChecked);});
    }

    @Override
    protected void settingActionBar(ActionBar supportActionBar) {
    }
}
