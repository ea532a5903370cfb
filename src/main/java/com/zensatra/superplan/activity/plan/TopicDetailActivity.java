/*
 * Detail screen for one topic, whose id comes from the "intent_topicId" extra. initData builds a
 * two-tab pager, plan fragment then post fragment, both for that id, and loadTopic fills the
 * header with the cover, a blurred copy of it, the title, counts and description. As the app bar
 * collapses, the toolbar title shows once half the scroll range has been passed. The "more" menu
 * item opens a bottom dialog whose buttons, handled in onClick, open the add-plan or add-post
 * screen. Those buttons work only after loadTopic has stored topic.
 */
package com.zensatra.superplan.activity.plan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.umeng.analytics.MobclickAgent;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.model.TopicBean;
import com.zensatra.superplan.bean.response.CreatTopicRspBean;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.utils.CommonUtils;

import api.constants.MessageKeys;

import app.fragment.TopicPlanFragment;
import app.fragment.TopicUnitFragment;
import app.util.Navigator;
import app.util.UiHelper;

import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class TopicDetailActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    /**
     * fragments and tabTitles are both read by pager position, so their order must match: plans at
     * 0, posts at 1. A new fragment also needs a title, or getPageTitle goes out of bounds.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TopicPagerAdapter pagerAdapter;
    private final String[] tabTitles = {
            "计划",
            "帖子"};
    private AppBarLayout appBarLayout;
    private TextView titleView;

    /**
     * Stays null until showBottomDialog first runs, which is why onClick checks it before
     * dismissing.
     */
    private me.shaohui.bottomdialog.BottomDialog bottomDialog;

    private TextView topicTitleView;
    private ExpandableTextView descView;
    private ImageView coverView;
    private ImageView blurredCoverView;
    private Long topicId;
    /**
     * Null until loadTopic succeeds with code "1". Until then the add-plan and add-post buttons
     * only dismiss the dialog.
     */
    private TopicBean topic;
    private TextView countView;


    /**
     * Offset callbacks that arrive before the first global layout are ignored, since the scroll
     * range may not be known yet.
     */
    private boolean layoutReady = false;

    @Override
    protected void initData() {
        // If the extra is missing, the id defaults to 0.
        topicId = getIntent().getLongExtra("intent_topicId", 0);
        fragments.add(TopicPlanFragment.newInstance(topicId));
        fragments.add(TopicUnitFragment.newInstance(topicId));
        pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setViewPager builds the tabs from the pager's adapter, so it runs after setAdapter.
        tabLayout.setViewPager(viewPager);
        loadTopic(topicId);
    }

    @Override
    protected void initView() {
        viewPager = ((ViewPager) findViewById(R.id.id_viewPager));
        tabLayout = ((SlidingTabLayout) findViewById(R.id.id_tabLayout));
        titleView = findViewById(R.id.id_tv_title);
        topicTitleView = findViewById(R.id.id_tv_topic_title);
        appBarLayout = findViewById(R.id.id_appbarLayout);
        coverView = findViewById(R.id.id_iv_cover);
        blurredCoverView = findViewById(R.id.id_iv_cover_blurred);
        countView = findViewById(R.id.id_tv_count);
        descView = findViewById(R.id.id_tv_desc);

    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_topic_detail);
    }

    @Override
    protected void setListener() {
        // The listener is never removed, so it runs on every layout pass; it only ever sets the
        // flag to true.
        appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutReady = true;
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // For example, with a total range of 600, an offset of -300 gives 300 >= 300 and
                // the title shows, while -299 hides it.
                if(layoutReady){
                    // 总滚动的距离
                    int totalScrollDistance = appBarLayout.getTotalScrollRange();
                    // 获取当前滚动距离
                    int currentDistance = Math.abs(verticalOffset);
                    // 当滚动过半时 显示文字
                    if (currentDistance >= totalScrollDistance / 2) {
                        titleView.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE keeps the title's space in the layout, so the toolbar contents
                        // do not shift when it toggles.
                        titleView.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("话题详情");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Hands back the prebuilt fragments from the list rather than creating new ones per position.
     */
    private class TopicPagerAdapter extends FragmentPagerAdapter {

        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // page count
        @Override
        public int getCount() {
            return fragments.size();
        }

        // tab title
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        // page fragment
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


    }

    private void loadTopic(Long topicId) {
        NetDao2.findTopicDetail(this, topicId, new NetDao2.onCreateTopicListener() {
            @Override
            public void onSuccess(CreatTopicRspBean bean) {
                // Code "1" means the topic was found. titleView gets the title for the collapsed
                // toolbar, and topicTitleView gets it for the expanded header.
                if ("1".equals(bean.getBody().getCode())) {
                    topic = bean.getBody().getTopicBean();
                    loadCover(topic.getTopicCover());
                    titleView.setText(topic.getTopicTitle());
                    topicTitleView.setText(topic.getTopicTitle());
                    countView.setText(topic.getPlanCount() + "个计划 | " + topic.getNoteCount() + "个帖子");
                    descView.setContent(topic.getTopicDesc());

                } else {
                    UiHelper.showToast("话题不存在");
                }
            }

            // On failure the header stays empty and topic stays null.
            @Override
            public void onFailed(int code, String ex) {

            }
        });
    }

    /**
     * An empty URL sets the placeholder on the main cover only, leaving the blurred view blank.
     * Otherwise the image loads as a bitmap so the same pixels can feed both views. On failure,
     * the error drawable set in the request options goes on the main cover.
     */
    private void loadCover(String coverUrl) {
        if (TextUtils.isEmpty(coverUrl)) {
            coverView.setImageResource(R.mipmap.pictures_no);
        } else {
            Glide.with(this).setDefaultRequestOptions(new RequestOptions().error(R.mipmap.pictures_no)).asBitmap().load(coverUrl).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    coverView.setImageBitmap(resource);
                    Bitmap bitmap = CommonUtils.blurBitmap(TopicDetailActivity.this, resource);
                    blurredCoverView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(android.graphics.drawable.Drawable errorDrawable) {
                    coverView.setImageDrawable(errorDrawable);
                }
            });
        }
    }

    /**
     * Handles the buttons inside the bottom dialog, which bindBottomView wires to this activity.
     * Each branch dismisses the dialog, whether or not topic has loaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_cancel:
                if (bottomDialog != null) {
                    bottomDialog.dismiss();
                }
                break;
            case R.id.id_tv_addplan:
                // The analytics event is recorded even when topic is still null and nothing opens.
                MobclickAgent.onEvent(this, MessageKeys.addPlanFromTab);
                if (topic != null) {
                    Navigator.openAddNewPlanForTopic(this, topic.getTopicId(), topic.getTopicTitle());
                }
                if (bottomDialog != null) {
                    bottomDialog.dismiss();
                }
                break;
            case R.id.id_tv_addpost:
                if (topic != null) {
                    Navigator.openAddPostForTopic(this, topic.getTopicId(), topic.getTopicTitle());
                }
                if (bottomDialog != null) {
                    bottomDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Called through the dialog's ViewListener once its layout is inflated, so the three views
     * exist in that layout rather than the activity's.
     */
    private void bindBottomView(View view) {
        TextView addPlant = view.findViewById(R.id.id_tv_addplan);
        TextView addPost = view.findViewById(R.id.id_tv_addpost);
        ImageView cancel = view.findViewById(R.id.id_cancel);
        addPlant.setOnClickListener(this);
        addPost.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    /**
     * Each call creates a new dialog and overwrites the field, so onClick dismisses only the
     * latest one.
     */
    private void showBottomDialog() {
        bottomDialog = me.shaohui.bottomdialog.BottomDialog.create(getSupportFragmentManager())
                .setViewListener(new me.shaohui.bottomdialog.BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        bindBottomView(v);
                    }
                })
                .setLayoutRes(R.layout.dialog_bottom_addmore)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_topic_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_more) {
            showBottomDialog();
            return true;
        }
        // Menu items other than action_more fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        statusbar.StatusBarUtils.setTranslucentForImageView(this, 0, findViewById(R.id.id_toolbar_line));
    }
}
