/*
 * Shows the launch screen and then routes the user onward. On first run a non-cancelable privacy
 * dialog must be answered: declining finishes the splash, and accepting starts the SDKs and WeChat
 * registration. After acceptance, or at once on later runs, goToNext is scheduled one second
 * later; tapping the skip text calls it sooner. The image shown is the URL cached in AppPrefs, and
 * a URL fetched here is only saved for the next launch. initData uses imageSplash, so initView
 * must run before it.
 */
package com.zensatra.superplan.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.bean.response.SplashImgUrlBean;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.widget.PrivacyDialog;

import channel.ChannelHelper;
import api.constants.MessageKeys;
import app.util.AppPrefs;
import app.util.AppPrefs2;
import app.util.SdkInitializer;

public class SplashActivity extends BaseActivity {

    private ImageView imageSplash;
    private TextView textSkip;


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void initData() {
        // Uses the URL saved by an earlier launch; nothing is loaded when none is stored.
        if (!TextUtils.isEmpty(AppPrefs.getSplashImageUrl())){
            CommonUtils.loadImageBitmap(SplashActivity.this,AppPrefs.getSplashImageUrl(),imageSplash);
        }
        if(AppPrefs.isAgreePrivacy()){//如果已经同意了隐私政策 那么至少每次进入开屏页面需要获取一次
            // Before consent there is no request, so a first launch never fetches; failures are
            // ignored and the cached URL stays.
            NetDao2.getSplashImageUrl(this, new NetDao2.OnSplashImgUrlBeanListener() {
                @Override
                public void onFailed(int error, String msg) {

                }

                @Override
                public void onSuccess(SplashImgUrlBean imgUrlBean) {
                    // Only a body code of "1" replaces the cached URL; the image already loaded on
                    // this launch stays.
                    if("1".equals(imgUrlBean.getBody().getCode())){
                        AppPrefs.setSplashImageUrl(imgUrlBean.getBody().getImageUrl());
                    }
                }
            });
        }
    }

    @Override
    protected void initView() {

        TextView textYear = findViewById(R.id.text_year);
        ViewGroup layoutAgreement = findViewById(R.id.layout_arrement);
        textSkip = findViewById(R.id.text_skip);
        imageSplash = findViewById(R.id.image_splash);
        // Running the privacy check from initView also schedules navigation, either now or after
        // consent.
        showAgreement();

    }
    @Override
    protected void setListener() {
        textSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNext();
            }
        });
    }

    private void showAgreement(){
        if (!AppPrefs.isAgreePrivacy()) {
            new PrivacyDialog.Builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setOnDisagreeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setOnAgreeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The consent flag is saved first, because registerWeChat does nothing
                            // while it is false.
                            AppPrefs.setAgreePrivacy(true);
                            SdkInitializer.getInstance().init(getApplicationContext());
                            String channel = ChannelHelper.getChannel(getApplicationContext());
                            UMConfigure.preInit(SplashActivity.this,MessageKeys.appKey,channel);
                            registerWeChat();
                            // Posted through textSkip so goToNext runs on the main thread 1000 ms
                            // after consent.
                            textSkip.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    goToNext();
                                }
                            }, 1000);
                        }
                    })
                    .build(SplashActivity.this).show();
        }else{
            textSkip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToNext();
                }
            }, 1000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 检车用户是否按下返回为；
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 调用不执行任何动作的函数，这样用户点击不了返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Logged-in users go to HomeMainActivity with the auth token as the "token" extra; others go
     * to SelectLoginActivity. finish() keeps the splash out of the back stack. The delayed call
     * after a skip finds the splash finishing and opens nothing more.
     */
    private void goToNext(){
        if (isFinishing()) {
            return;
        }
        Intent intent = null;
        if (AppPrefs2.isLoggedIn()) {
            intent = new Intent(SplashActivity.this, HomeMainActivity.class);
            intent.putExtra("token", AppPrefs2.getAuthToken());
        } else {
            intent = new Intent(SplashActivity.this, SelectLoginActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {

    }


    //初始化微信
    private void registerWeChat() {
        // Without consent nothing is created; a non-null static winxinapi means it was already set
        // up in this process.
        if (AppPrefs.isAgreePrivacy()) {
            if(ZensatraApplication.winxinapi==null){//不为空的情况下 说明已经初始化过了 直接忽略
                ZensatraApplication.winxinapi = WXAPIFactory.createWXAPI(SplashActivity.this, "YOUR_WECHAT_APP_ID", true);
                ZensatraApplication.winxinapi.registerApp("YOUR_WECHAT_APP_ID");
            }
        }
    }
}
