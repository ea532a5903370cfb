/*
 * Lists the users who follow a given user, fetched page by page from the server. initData reads
 * the user id, builds the adapter and loads page 1, using the recyclerView that initView found.
 * onIRefresh resets page to 1 and onLoadMore increments it, and loadFans serves both. On failure,
 * loadFans rolls the counter back so a failed later page is requested again. Each row opens that
 * user's detail page.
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

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import api.constants.IntentExtras;
import app.util.Navigator;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

import com.chad.library.adapter.base.module.LoadMoreModule;

public class UserFansActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener {

    private RecyclerView recyclerView;
    private FansAdapter adapter;
    private TextView emptyView;

    /**
     * getStringExtra gives null when the extra is missing; the value is passed to every request
     * unchanged.
     */
    private String userId;

    /**
     * Page last requested; onIRefresh, onLoadMore and the failure rollback in loadFans all change
     * it.
     */
    private int page = 1;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_fans);
    }

    @Override
    protected void initData() {
        userId=getIntent().getStringExtra(IntentExtras.userId);

        // The adapter starts empty, and load-more is tied to onLoadMore before the first request.
        adapter = new FansAdapter();
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadFans(page);
    }

    /**
     * Page 1 replaces the list and hides the empty text; later pages append. An empty page ends
     * load-more, and on page 1 it shows the empty text in place of refreshLayout. A failure ends
     * load-more on page 1; on a later page it can be retried.
     */
    private void loadFans(final int page){
        NetDao.findFansUserList(this, userId, page, new NetDao.OnFindFollowUserListener() {
            @Override
            public void onSuccess(FindFollowUsersRspbean result) {
                // Both indicators are stopped on success, whichever action started the load.
                adapter.getLoadMoreModule().loadMoreComplete();
                refreshLayout.setRefreshing(false);
                List<UserInfo> users = result.getBody().getUsers();
                if(users!= null&&users.size()!=0) {
                    if(page==1){
                        emptyView.setVisibility(View.GONE);
                        // Page 1 makes refreshLayout visible again in case an earlier empty result
                        // hid it.
                        refreshLayout.setVisibility(View.VISIBLE);
                        adapter.setList(users);
                    }else{
                        adapter.addData(users);
                    }
                }else{
                    if(page==1){
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                    adapter.getLoadMoreModule().loadMoreEnd();
                }
            }

            @Override
            public void onFailed(int error, String msg) {
                refreshLayout.setRefreshing(false);
                if (page > 1) {
                    // The rollback applies only if no other request changed the counter. If page 3
                    // fails while the field is 3, the field becomes 2 and the next load-more asks
                    // for 3 again; if a refresh has already set it to 1, it stays 1.
                    if (UserFansActivity.this.page == page) {
                        UserFansActivity.this.page = page - 1;
                    }
                    adapter.getLoadMoreModule().loadMoreFail();
                } else {
                    adapter.getLoadMoreModule().loadMoreEnd();
                }
            }
        });
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        emptyView=(TextView)findViewById(R.id.text_empty);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("关注者");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onIRefresh() {

        page = 1;
        loadFans(page);
    }

    @Override
    public void onLoadMore() {
        page++;
        loadFans(page);
    }

    private class FansAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> implements LoadMoreModule {

        public FansAdapter() {
            super(R.layout.layout_user_item, null);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, final UserInfo user) {


            ImageView imageHead=(ImageView)viewHolder.getView(R.id.image_user_head);
            TextView name=(TextView)viewHolder.getView(R.id.text_user_name);

            // The avatar is drawn as a circle through CommonUtils, and a row click opens the
            // detail page for that user's id.
            CommonUtils.loadCircleImage(UserFansActivity.this,user.getSiconpath(),imageHead);
            name.setText(user.getUsername());


            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openUserInfoDetail(UserFansActivity.this,user.getUserid());
                }
            });
        }
    }

}
