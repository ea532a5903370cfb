package com.zensatra.superplan.activity;

import androidx.appcompat.app.ActionBar;

import api.constants.ApiUrls;

/**
 * The user agreement, a page beside the privacy policy on the app's server.
 */
public class AgreementActivity extends WebViewActivity {

    @Override
    protected String pageUrl() {
        return ApiUrls.baseUrl + "agreement.html";
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("用户协议");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
