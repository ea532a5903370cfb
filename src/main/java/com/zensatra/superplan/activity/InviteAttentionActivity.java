package com.zensatra.superplan.activity;

import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.constant.IntentKey;
import com.zensatra.superplan.db.model.PlanDetail;

import app.util.WeChatShare;

/**
 * Invites friends to follow a plan (IntentUtil.toSelectFriendActivity): the app's link goes to a
 * WeChat chat with the plan's title, or to Moments.
 */
public class InviteAttentionActivity extends BaseActivity {
    private PlanDetail planDetail;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_invite_attention);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        planDetail = (PlanDetail) getIntent().getSerializableExtra(IntentKey.INTENT_PLAN_DETAIL);
        ((TextView) findViewById(R.id.invite_plan_title)).setText(planDetail.getTitle());
    }

    @Override
    protected void setListener() {
        findViewById(R.id.invite_session).setOnClickListener(v -> WeChatShare.shareAppToSession(this, planDetail.getTitle()));
        findViewById(R.id.invite_timeline).setOnClickListener(v -> WeChatShare.shareAppLink(this));
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
