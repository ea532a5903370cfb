package com.zensatra.superplan.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zensatra.superplan.constant.IntentKey;

import app.util.Navigator;

/**
 * The user page under the name IntentUtil.toUserDetail starts: it hands the USER_ID extra on to
 * the one user page (Navigator.openUserInfoDetail) and closes.
 */
public class UserDetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Navigator.openUserInfoDetail(this, getIntent().getStringExtra(IntentKey.USER_ID));
        finish();
    }
}
