/*
 * Shows the account-deletion screen: a page loaded from ApiUrls.baseUrl plus "logoff.html" in a
 * WebView with a progress bar, along with a logoff button and a back button. The logoff button
 * opens a confirmation dialog, and only its positive action calls logoffAccount, which sends the
 * request through NetDao2. When the response code is "1", stored user data and several AppPrefs
 * flags are reset, ZensatraApplication.exitApp is called and LoginActivity is started. The server
 * message is shown for every response.
 */
package com.zensatra.superplan.activity.user;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.activity.LoginActivity;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;

import api.constants.ApiUrls;
import app.util.AppPrefs;
import app.util.UiHelper;
import app.util.AppPrefs2;

public class LogOffActivity extends BaseActivity implements View.OnClickListener{

    private TextView logoffButton;
    private TextView backButton;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Built once per activity instance from ApiUrls.baseUrl when the field is initialised.
     */
    private String logoffUrl=ApiUrls.baseUrl + "logoff.html";

    @Override
    protected void initData() {
        // The settings are applied before loadUrl so that the first load uses them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.loadUrl(logoffUrl);
        // The chrome client is attached right after loadUrl is issued, and its progress callbacks
        // drive the bar from then on.
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden; any lower value shows it at that value, so 40 shows
                // the bar at 40.
                if (newProgress == 100) {

                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_logoff);
    }

    @Override
    protected void initView() {
        logoffButton=findViewById(R.id.logoffButton);
        backButton=findViewById(R.id.backButton);
        webView=findViewById(R.id.webView);
        progressBar=findViewById(R.id.progressBar);
    }

    @Override
    protected void setListener() {
        logoffButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("账号注销");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.logoffButton:
                // Pressing cancel or dismissing the dialog does nothing; only the positive button
                // starts the deletion request.
                new MaterialDialog.Builder(this)
                        .title("注销提示")
                       .content("你确定要注销当前的账号吗，此操作是不可逆的，请慎重选择！")
                        .positiveText("确定注销")
                        .negativeText("取消")
                        .positiveColor(getResources().getColor(R.color.color_text_hint))
                        .negativeColor(getResources().getColor(R.color.color_light_blue))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                logoffAccount();
                            }
                        })
                        .build()
                        .show();


                break;
            case R.id.backButton:
                finish();
                break;
        }
    }

    private void logoffAccount(){
        showBaseProgressDialog("注销中...");
        NetDao2.logoffAccount(this, new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData requestData) {
                closeBaseProgressDialog();
                // For code "1", AppPrefs2 user data is cleared and exitApp runs. Then the
                // first-login flag is set to true, the wx-register flag to false and the growth
                // record to null, and LoginActivity is started.
                if("1".equals(requestData.getBody().getCode())){
                    AppPrefs2.clearUserData();
                    ZensatraApplication.exitApp();
                    AppPrefs.setFirstLoginOpenMain(true);
                    AppPrefs.setWxRegister(false);
                    AppPrefs.setActionGrowhRecord(null);
                    Intent intent=new Intent(LogOffActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                // The message is shown for success and non-success codes alike, after any reset
                // above.
                UiHelper.showToast(requestData.getBody().getMessage());
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // A transport failure shows the listener's message and then closes the progress
                // dialog.
                UiHelper.showToast(msg);
                closeBaseProgressDialog();
            }
        });
    }
}
