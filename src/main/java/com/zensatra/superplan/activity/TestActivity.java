/*
 * Shows the activity_test layout under the title 测试 with an up button; the data, view and listener
 * hooks do nothing.
 */
package com.zensatra.superplan.activity;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;

public class TestActivity extends BaseActivity {
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_test);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("测试");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
