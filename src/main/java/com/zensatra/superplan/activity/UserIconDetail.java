package com.zensatra.superplan.activity;

import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.zensatra.superplan.R;

import api.constants.IntentExtras;

/**
 * A user's avatar at full size: the user name (extra f) as title, the icon path or URL (extra d).
 * A tap on the picture closes the screen.
 */
public class UserIconDetail extends BaseActivity {
    private ImageView iconView;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_icon_detail);
    }

    @Override
    protected void initView() {
        iconView = findViewById(R.id.user_icon);
    }

    @Override
    protected void initData() {
        Glide.with(this).load(getIntent().getStringExtra(IntentExtras.d)).placeholder(R.drawable.default_usericon_150).into(iconView);
    }

    @Override
    protected void setListener() {
        iconView.setOnClickListener(v -> finish());
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle(getIntent().getStringExtra(IntentExtras.f));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
