package com.zensatra.superplan.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.FindFollowUsersRspbean;
import com.zensatra.superplan.constant.IntentKey;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;

import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.UiHelper;

/**
 * Invites a friend to a plan (PlanDetail under IntentKey.INTENT_PLAN_DETAIL): lists the users I
 * follow; choosing one opens a chat with them to send the invitation.
 */
public class InviteAttentionActivity extends BaseActivity {
    private LinearLayout userList;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_invite_attention);
    }

    @Override
    protected void initView() {
        userList = findViewById(R.id.invite_users);
    }

    @Override
    protected void initData() {
        NetDao.findFollowUserList(this, AppPrefs2.getNickname(), 1, new NetDao.OnFindFollowUserListener() {
            @Override
            public void onSuccess(FindFollowUsersRspbean data) {
                if (data.getBody().getUsers() == null) {
                    return;
                }
                for (UserInfo user : data.getBody().getUsers()) {
                    TextView row = new TextView(InviteAttentionActivity.this);
                    row.setPadding(32, 24, 32, 24);
                    row.setText(user.getUsername());
                    row.setOnClickListener(v -> Navigator.openChatDetail(InviteAttentionActivity.this, user.getUserid(), user.getUsername(), user.getSiconpath()));
                    userList.addView(row);
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                UiHelper.showToast(msg);
            }
        });
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        PlanDetail plan = (PlanDetail) getIntent().getSerializableExtra(IntentKey.INTENT_PLAN_DETAIL);
        actionBar.setTitle(plan == null ? "邀请好友" : "邀请好友：" + plan.getTitle());
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
