/*
 * Shows the users followed by the user whose id arrives in the intent, as a list that grows one
 * page at a time. initData sets up the adapter's load-more module and fetches page 1. onLoadMore
 * increments the page and onIRefresh resets it to 1, and both go through loadFollowUsers. Its
 * callback replaces the list on page 1 and appends on later pages, and shows an empty message in
 * place of the refresh layout when page 1 comes back empty. Tapping a row opens that user's detail
 * screen.
 */
package com.zensatra.superplan.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.FindFollowUsersRspbean;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.widget.LoadMoreView;

import api.constants.IntentExtras;

import app.util.Navigator;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

/**
 * 关注的人
 */
public class FollowActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener {

    private RecyclerView recyclerView;
    private FollowUserAdapter adapter;
    private String userId;
    /**
     * Next page to request, counted from 1; onLoadMore increments it before the request, so after
     * the first load and two scrolls it holds 3.
     */
    private int page=1;
    private TextView emptyText;

    @Override
    protected void initData() {
        // Read before the first request because every page request passes this id; a missing extra
        // leaves it null.
        userId = getIntent().getStringExtra(IntentExtras.userId);
        adapter = new FollowUserAdapter();
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        // The activity itself receives load-more callbacks, which drive onLoadMore below.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.gold_FFAD01), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.color_55D655));
        loadFollowUsers(page);
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recycler);
        emptyText = findViewById(R.id.emptyText);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_follow);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("关注的人");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onIRefresh() {
        // Resetting to 1 makes the callback replace the list instead of appending to the rows
        // already shown.
        page = 1;
        loadFollowUsers(page);
    }

    @Override
    public void onLoadMore() {
        page++;
        loadFollowUsers(page);
    }

    private void loadFollowUsers(int page) {
        NetDao.findFollowUserList(this, userId, page, new NetDao.OnFindFollowUserListener() {

            @Override
            public void onSuccess(FindFollowUsersRspbean rspbean) {
                // Both progress indicators are cleared first so they stop whether the page turns
                // out empty or not.
                adapter.getLoadMoreModule().loadMoreComplete();
                refreshLayout.setRefreshing(false);
                FindFollowUsersRspbean.BodyEntity body =  rspbean.getBody();
                List<UserInfo> users = body.getUsers();

                // Null and empty lists are treated alike. On page 1 the empty text replaces the
                // whole list, and on any page the load-more footer is told there is no more data.
                if(users==null ||users.size()==0) {
                    if(page==1) {
                        emptyText.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                    adapter.getLoadMoreModule().loadMoreEnd();

                } else {
                    if(page==1) {
                        emptyText.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // Page 1 replaces whatever was shown, so a refresh after scrolling to page
                        // 3 drops pages 2 and 3.
                        adapter.setList(users);
                    } else
                        adapter.addData(users);

                }
            }

            @Override
            public void onFailed(int code, String errMsg) {
                refreshLayout.setRefreshing(false);
                // On failure the footer is put into its no-more-data state, just as for an empty
                // page.
                adapter.getLoadMoreModule().loadMoreEnd();
            }

        });
    }

    /**
     * Binds each followed user to item_followuser with a circular avatar and the user name; the
     * null passed to super starts it with no rows until setList runs.
     */
    private class FollowUserAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> implements com.chad.library.adapter.base.module.LoadMoreModule {

        public FollowUserAdapter() {
            super(R.layout.item_followuser, null);
        }


        @Override
        protected void convert(BaseViewHolder helper, final UserInfo item) {
            CommonUtils.loadCircleImage(FollowActivity.this, item.getSiconpath(), (ImageView) helper.getView(R.id.icon_iv));
            helper.setText(R.id.name_tv, item.getUsername());

            // The listener is set on every bind because rows are recycled; capturing item ties
            // each tap to the user currently shown.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openUserInfoDetail(FollowActivity.this, item.getUserid());
                }
            });
        }
    }

}
