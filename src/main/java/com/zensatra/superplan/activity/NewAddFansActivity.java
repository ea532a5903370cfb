/*
 * Shows a paged list of fans of the user whose id comes in the intent. initData fetches page 1,
 * and onLoadMore and onIRefresh move the page counter and call loadFans. Each successful response
 * first zeroes the stored unread count for the fans session and posts a NewFansAddEvent, then
 * replaces or extends the list. Tapping a row opens that user's detail screen.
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
import com.zensatra.superplan.bean.event.NewFansAddEvent;
import com.zensatra.superplan.bean.model.SessionBean;
import com.zensatra.superplan.bean.response.FindFollowUsersRspbean;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.widget.LoadMoreView;

import api.constants.IntentExtras;

import app.db.SessionDao;

import app.util.Navigator;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

/**
 * 新增fans
 */
public class NewAddFansActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener {

    private RecyclerView recyclerView;
    private FanAdapter adapter;
    private String userId;
    private TextView emptyText;
    private SessionDao sessionManager;
    /**
     * Next page to request, counted from 1; after the first load and one scroll it holds 2.
     */
    private int page = 1;

    @Override
    protected void initData() {
        // Read before the first request, since each page request sends this id.
        userId = getIntent().getStringExtra(IntentExtras.userId);
        adapter = new FanAdapter();
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadFans(page);
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recycler);
        emptyText = findViewById(R.id.emptyText);
        // The load callback reads and writes this store on every success.
        sessionManager = new SessionDao(this);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_fans);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("我的粉丝");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }

    @Override
    protected void onIRefresh() {
         // Resetting to 1 makes the next response replace the list.
         page = 1;
        loadFans(page);
    }

    @Override
    public void onLoadMore() {
        page++;
        loadFans(page);
    }

    private void loadFans(int page) {
        NetDao.findFansUserList(this, userId, page, new NetDao.OnFindFollowUserListener() {

            @Override
            public void onSuccess(FindFollowUsersRspbean rspbean) {
                // Both indicators are cleared before anything else so they stop on empty and
                // non-empty pages alike.
                adapter.getLoadMoreModule().loadMoreComplete();
                refreshLayout.setRefreshing(false);
                SessionBean fansSession = sessionManager.getSession("id_session_fans");//设置未读消息数量为0
                fansSession.setNewMsgnumber(0);
                sessionManager.updateSession(fansSession);

                // Posted on every successful page, not only the first, right after the session
                // count is zeroed.
                org.greenrobot.eventbus.EventBus.getDefault().post(new NewFansAddEvent());

                FindFollowUsersRspbean.BodyEntity body =  rspbean.getBody();
                List<UserInfo> users = body.getUsers();

                // An empty page 1 shows the empty text in place of the refresh layout; an empty
                // result on any page ends load-more.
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
                        // Page 1 replaces all rows, so a refresh drops any later pages already
                        // shown.
                        adapter.setList(users);
                    } else
                        adapter.addData(users);

                }

            }

            @Override
            public void onFailed(int code, String errMsg) {
                refreshLayout.setRefreshing(false);
                // On failure the footer goes to its no-more-data state, just as for an empty page.
                adapter.getLoadMoreModule().loadMoreEnd();
            }

        });
    }

    /**
     * Binds each fan to item_fans with a circular avatar and the user name; it starts with no
     * rows.
     */
    private class FanAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> implements com.chad.library.adapter.base.module.LoadMoreModule {

        public FanAdapter() {
            super(R.layout.item_fans, null);
        }


        @Override
        protected void convert(BaseViewHolder helper, final UserInfo item) {
            CommonUtils.loadCircleImage(NewAddFansActivity.this, item.getSiconpath(), (ImageView) helper.getView(R.id.fans_icon_iv));
            helper.setText(R.id.fans_name_tv, item.getUsername());

            // Set on each bind because rows are recycled; the captured item ties the tap to the
            // fan currently shown.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openUserInfoDetail(NewAddFansActivity.this, item.getUserid());
                }
            });
        }
    }

}
