/*
 * Wires four rows of a fixed layout to Navigator calls. The screen loads no data and keeps no
 * state, so initView and initData are left empty.
 */
package com.zensatra.superplan.activity;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;

import api.constants.MessageKeys;
import app.util.Navigator;

/**
 * Privacy and account settings: the privacy policy and user agreement, binding a phone number and
 * deleting the account.
 */
public class UserSettingActivity extends BaseActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_setting);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        // The privacy policy opens as a web page at MessageKeys.privacyAgreementUrl, while the
        // user agreement has its own Navigator entry.
        findViewById(R.id.user_setting_privacy).setOnClickListener(v -> Navigator.openWebView(this, MessageKeys.privacyAgreementUrl));
        findViewById(R.id.user_setting_agreement).setOnClickListener(v -> Navigator.openAgreement(this));
        findViewById(R.id.user_setting_bind_phone).setOnClickListener(v -> Navigator.openBindPhone(this));
        findViewById(R.id.user_setting_log_off).setOnClickListener(v -> Navigator.openLogOff(this));
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("隐私设置");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
