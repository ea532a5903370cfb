/*
 * Builds the profile screen in two halves: the tab pager is set up at once from the user id in the
 * intent, and the header fields and follow state arrive later from NetDao.getUserInfo. Comparing
 * that id with AppPrefs2.getUserId() decides whether the profile is one's own, which turns the
 * follow button into an edit-profile button and hides chat. The followed flag is shared between
 * the load reply and the click handler. It picks which request a tap sends, and it flips only when
 * the server answers with code "1".
 */
package com.zensatra.superplan.activity;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.bean.response.UserInfoData;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;

import api.constants.IntentExtras;
import app.fragment.PlanListFragment2;
import app.fragment.PlanUnitListFragment;
import app.fragment.SupervisePlanFragment;
import app.ui.wallet.UserNoteListFragment;
import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.UiHelper;

/**
 * A user's profile (user id under IntentExtras.f): avatar, name, motto and counts (leading to the
 * follow and fans lists); follow or unfollow, and start a chat; tabs of the user's plans, posts,
 * liked posts and supervised plans. Editing is offered on one's own profile.
 */
public class UserInfoDetailActivity extends BaseActivity {
    /**
     * Tab titles by position; their order must match the pages array built in initData, because
     * getPageTitle indexes this array with the same position as getItem.
     */
    private static final String[] PAGE_TITLES = {"计划", "动态", "赞过", "监督"};
    private String userId;
    private UserInfo userInfo;
    /**
     * Starts false, so a tap before the profile has loaded sends a follow request.
     */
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
        // A null id never counts as one's own profile.
        boolean self = userId != null && userId.equals(AppPrefs2.getUserId());
        followButton.setText(self ? "编辑资料" : "关注");
        findViewById(R.id.user_detail_chat).setVisibility(self ? android.view.View.GONE : android.view.View.VISIBLE);
        ViewPager pager = findViewById(R.id.user_detail_pager);
        // All four pages are created up front and kept in this array, so getItem returns these
        // same instances instead of building new ones on each call.
        Fragment[] pages = {PlanListFragment2.newInstance(userId), UserNoteListFragment.newInstance(userId),
                PlanUnitListFragment.newInstance(userId), SupervisePlanFragment.newInstance(userId)};
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible tab reach the resumed state;
        // the others stay started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return PAGE_TITLES[position];
            }
        });
        ((SlidingTabLayout) findViewById(R.id.user_detail_tabs)).setViewPager(pager);
        NetDao.getUserInfo(this, userId, new NetDao.OnUserInfoListener() {
            @Override
            public void onSuccess(UserInfoData data) {
                userInfo = data.getBody().getUserinfo();
                // A reply without user info is treated as an error: its message is shown and the
                // header keeps whatever the layout holds.
                if (userInfo == null) {
                    UiHelper.showToast(data.getBody().getMessage());
                    return;
                }
                ((TextView) findViewById(R.id.user_detail_name)).setText(userInfo.getUsername());
                ((TextView) findViewById(R.id.user_detail_maxim)).setText(userInfo.getMaxim());
                ((TextView) findViewById(R.id.user_detail_follownum)).setText("关注 " + userInfo.getFollownum());
                ((TextView) findViewById(R.id.user_detail_fansnum)).setText("粉丝 " + userInfo.getBefollownum());
                CommonUtils.loadUserAvatar(UserInfoDetailActivity.this, userInfo.getSiconpath(), (ImageView) findViewById(R.id.user_detail_avatar));
                // The follow state is applied only on other users' profiles; on one's own, the
                // button keeps the edit label set above.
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
            // This repeats the own-profile check from initData at tap time, so one's own profile
            // opens the editor and sends no follow request.
            if (userId != null && userId.equals(AppPrefs2.getUserId())) {
                Navigator.openEditPersonalInfo(this);
                return;
            }
            NetDao.OnRequestDataListener listener = new NetDao.OnRequestDataListener() {
                @Override
                public void onSuccess(RequestData data) {
                    // Only code "1" counts as success, and the flag is then inverted. For example,
                    // followed true plus a successful unfollow leaves it false with the label 关注.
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
        findViewById(R.id.user_detail_follownum).setOnClickListener(v -> Navigator.openFollow(this, userId));
        findViewById(R.id.user_detail_fansnum).setOnClickListener(v -> Navigator.openUserFans(this, userId));
        // Chat can be opened before the profile loads; the name and avatar path are then sent as
        // empty strings.
        findViewById(R.id.user_detail_chat).setOnClickListener(v -> Navigator.openChatDetail(this, userId,
                userInfo == null ? "" : userInfo.getUsername(), userInfo == null ? "" : userInfo.getSiconpath()));
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("个人主页");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
