/*
 * Fills the BaseActivity template for the about screen: its layout, a version line that puts the
 * app name before the version name, two link rows, and an action bar title with an up arrow.
 */
package com.zensatra.superplan.activity;

import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;

import api.constants.MessageKeys;
import app.util.AppInfoHelper;
import app.util.Navigator;

/**
 * About the app: name and version, with the user agreement and the privacy policy.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.about_version)).setText("超级计划 " + AppInfoHelper.getVersionName());
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        // The agreement opens its own screen, while the privacy policy URL is loaded into the
        // general web view screen.
        findViewById(R.id.about_agreement).setOnClickListener(v -> Navigator.openAgreement(this));
        findViewById(R.id.about_privacy).setOnClickListener(v -> Navigator.openWebView(this, MessageKeys.privacyAgreementUrl));
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("关于我们");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
