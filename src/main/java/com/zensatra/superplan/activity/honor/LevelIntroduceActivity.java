/*
 * Shows the level-privilege introduction screen: the content comes entirely from the
 * activity_level_introduce layout, and the action bar gets an up button and a title; the view,
 * data and listener hooks do nothing.
 */
package com.zensatra.superplan.activity.honor;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;

/**
 * 等级特权介绍页面
 */
public class LevelIntroduceActivity extends BaseActivity {

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_level_introduce);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("等级特权介绍");
    }

}
