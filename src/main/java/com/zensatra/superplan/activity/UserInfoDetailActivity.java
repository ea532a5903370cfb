package com.zensatra.superplan.activity;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.bean.response.UserInfoData;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;

import api.constants.IntentExtras;
import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.UiHelper;

/**
 * A user's profile (user id under IntentExtras.f): avatar, name, motto and counts; follow or
 * unfollow, and start a chat. Editing is offered on one's own profile.
 */
public class UserInfoDetailActivity extends BaseActivity {
    private String userId;
    private UserInfo userInfo;
    private boolean followed;
    private TextView followButton;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_info_detail);
    }

    @Override
    protected void initView() {
        followButton = findViewById(R.id.user_detail_follow);
    }

    @Override
    protected void initData() {
        userId = getIntent().getStringExtra(IntentExtras.f);
        boolean self = userId != null && userId.equals(AppPrefs2.getNickname());
        followButton.setText(self ? "编辑资料" : "关注");
        findViewById(R.id.user_detail_chat).setVisibility(self ? android.view.View.GONE : android.view.View.VISIBLE);
        NetDao.getUserInfo(this, userId, new NetDao.OnUserInfoListener() {
            @Override
            public void onSuccess(UserInfoData data) {
                userInfo = data.getBody().getUserinfo();
                if (userInfo == null) {
                    UiHelper.showToast(data.getBody().getMessage());
                    return;
                }
                ((TextView) findViewById(R.id.user_detail_name)).setText(userInfo.getUsername());
                ((TextView) findViewById(R.id.user_detail_maxim)).setText(userInfo.getMaxim());
                ((TextView) findViewById(R.id.user_detail_counts)).setText("关注 " + userInfo.getFollownum() + "  粉丝 " + userInfo.getBefollownum());
                CommonUtils.loadUserAvatar(UserInfoDetailActivity.this, userInfo.getSiconpath(), (ImageView) findViewById(R.id.user_detail_avatar));
                if (!self) {
                    setFollowed(data.getBody().isHasFollow());
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                UiHelper.showToast(msg);
            }
        });
    }

    private void setFollowed(boolean followed) {
        this.followed = followed;
        followButton.setText(followed ? "已关注" : "关注");
    }

    @Override
    protected void setListener() {
        followButton.setOnClickListener(v -> {
            if (userId != null && userId.equals(AppPrefs2.getNickname())) {
                Navigator.openEditPersonalInfo(this);
                return;
            }
            NetDao.OnRequestDataListener listener = new NetDao.OnRequestDataListener() {
                @Override
                public void onSuccess(RequestData data) {
                    if ("1".equals(data.getBody().getCode())) {
                        setFollowed(!followed);
                    } else {
                        UiHelper.showToast(data.getBody().getMessage());
                    }
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    UiHelper.showToast(msg);
                }
            };
            if (followed) {
                NetDao.unFollowUser(this, userId, listener);
            } else {
                NetDao.followUser(this, userId, listener);
            }
        });
        findViewById(R.id.user_detail_chat).setOnClickListener(v -> Navigator.openChatDetail(this, userId,
                userInfo == null ? "" : userInfo.getUsername(), userInfo == null ? "" : userInfo.getSiconpath()));
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("个人主页");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
