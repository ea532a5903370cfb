/*
 * Runs a three-step registration (phone, password, completing info) in a pager that cannot be
 * swiped, so pages change only in code. A RegisterStepEvent from EventBus moves forward to the
 * step it names. The up button and the back key both call goPreviousStep while past the first
 * step. currentStep mirrors the pager index so that back navigation knows where it is.
 */
package com.zensatra.superplan.activity;

import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.RegisterStepEvent;
import com.zensatra.superplan.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import app.adapter.FragmentListPagerAdapter;
import app.register.CompleteInfoFragment;
import app.register.RegisterPasswordFragment;
import register.RegisterPhoneFragment;

public class RegisterPhoneActivity extends BaseActivity implements View.OnClickListener {
    private CustomViewPager stepPager;
    private FragmentListPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Pager index of the visible step: 0 is phone, 1 is password, 2 is completing info.
     */
    private int currentStep = 0;
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_register_phone);
    }

    @Override
    protected void setListener() {

    }
    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("注册");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void initData() {
        // Turns off swiping so the user cannot skip steps; only RegisterStepEvent and back
        // navigation move the pager.
        stepPager.setCanScroll(false);
        fragments.add(new RegisterPhoneFragment());
        fragments.add(new RegisterPasswordFragment());
        fragments.add(new CompleteInfoFragment());
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        stepPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void initView() {
        stepPager = findViewById(R.id.step_pager);
    }

    @Override
    protected boolean shouldBindEvent() {
        return true;
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void homeAsUpBackPress() {
        // On the first step, the up button leaves the screen the normal way.
        if(currentStep>0){
            goPreviousStep();
        }else{
            super.homeAsUpBackPress();
        }
    }

    private void goPreviousStep() {
        int goStep = currentStep;
        // Step 2 is the last page; instead of going back, it asks whether to quit registration,
        // and confirming finishes the activity.
        if(currentStep==2){
            //在注册成功页阻止返回页面跳转，显示提示框
            showExitDialog();
        }else{
            // The pre-decrement keeps currentStep and the pager in agreement; for example, step 1
            // goes to 0.
            goStep = --currentStep;
            stepPager.setCurrentItem(goStep);
        }
    }

    private void showExitDialog() {
        //显示exit Dialog
        new MaterialDialog.Builder(this)
                .content("确定退出注册吗？").negativeText("取消").negativeColorRes(R.color.task_gray_text)
                .positiveText("确定").positiveColorRes(R.color.task_gray_text)
                .onPositive((dialog, which) -> finish())
                .show();
    }

    @Subscribe
    public void onNextStepEvent(RegisterStepEvent event){
        // Updates the field and the pager together, so back navigation starts from the step the
        // event named.
        this.currentStep = event.getStep();
        stepPager.setCurrentItem(event.getStep());
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same rule as the up button; on step 0 the key falls through to the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(currentStep>0){
                goPreviousStep();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
