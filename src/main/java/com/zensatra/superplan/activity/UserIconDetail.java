package com.zensatra.superplan.activity;

import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.utils.CommonUtils;

import api.constants.IntentExtras;

/**
 * A user's avatar shown large (name under IntentExtras.f, image under d); a tap closes it.
 */
public class UserIconDetail extends BaseActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_icon_detail);
    }

    @Override
    protected void initView() {
        CommonUtils.loadImageWithPlaceholder(this, getIntent().getStringExtra(IntentExtras.d), (ImageView) findViewById(R.id.user_icon_image));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        findViewById(R.id.user_icon_image).setOnClickListener(v -> finish());
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle(getIntent().getStringExtra(IntentExtras.f));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
