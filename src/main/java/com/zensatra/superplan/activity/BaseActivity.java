package com.zensatra.superplan.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;

import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's screens. onCreate runs the template: setContentView(), initView(), initData(),
 * settingActionBar() (titles read what initView and initData set), setListener(). A SwipeRefreshLayout with id refresh_layout is wired to
 * onIRefresh(). Screens that return true from shouldBindEvent() are registered on the EventBus
 * while they exist.
 */
public abstract class BaseActivity extends AppCompatActivity implements BGASwipeBackHelper.Delegate {

    protected SwipeRefreshLayout refreshLayout;
    private ProgressDialog progressDialog;
    private BGASwipeBackHelper swipeBackHelper;

    // The older screens set their content in their own onCreate and leave these empty.
    protected void setContentView() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void setListener() {
    }

    protected void settingActionBar(ActionBar actionBar) {
    }

    /** Read in onCreate and onDestroy, so it must not change during the screen's life. */
    protected boolean shouldBindEvent() {
        return false;
    }

    protected void onIRefresh() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }

    protected void homeAsUpBackPress() {
        finish();
    }

    /** Last step of onCreate, given the saved state. */
    protected void processLogic(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        swipeBackHelper = new BGASwipeBackHelper(this, this);
        super.onCreate(savedInstanceState);
        setContentView();
        refreshLayout = findViewById(R.id.refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this::onIRefresh);
        }
        initView();
        initData();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            settingActionBar(actionBar);
        }
        setListener();
        if (shouldBindEvent()) {
            EventBus.getDefault().register(this);
        }
        processLogic(savedInstanceState);
    }

    // ZensatraApplication.mActivitys: the open screens, true while in front (exitApp, isAppTopRunning)
    @Override
    protected void onResume() {
        super.onResume();
        ZensatraApplication.mActivitys.put(this, true);
    }

    @Override
    protected void onPause() {
        ZensatraApplication.mActivitys.put(this, false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ZensatraApplication.mActivitys.remove(this);
        closeBaseProgressDialog();
        if (shouldBindEvent()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            homeAsUpBackPress();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        return swipeBackHelper.onTouch(ev) || super.dispatchTouchEvent(ev);
    }

    public void showBaseProgressDialog(String message) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void closeBaseProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Height in px of the system navigation bar, 0 when the system names none. */
    public int getNavigationBarHeight() {
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** True when a navigation bar takes part of the display: the real size exceeds the usable size. */
    public boolean checkNavigationBarShow() {
        Point size = new Point();
        Point real = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        getWindowManager().getDefaultDisplay().getRealSize(real);
        return real.y > size.y || real.x > size.x;
    }
}
