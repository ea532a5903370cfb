/*
 * Lists, page by page from the server, the users who supervise one plan. initView reads the plan
 * id from the intent and builds the adapter, so it must run before initData requests page 1.
 * Pull-to-refresh resets page to 1, and load-more increments page before each request.
 * loadSupervisors replaces the list on page 1, appends on later pages and swaps in an empty text
 * when the first page has no rows. Tapping a row opens that user's detail page.
 */
package com.zensatra.superplan.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.SupervisionPlanRspBean;
import com.zensatra.superplan.db.model.SupervisionPlan;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.widget.LoadMoreView;
import com.zensatra.superplan.widget.RoundCornerImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import api.constants.IntentExtras;
import app.util.Navigator;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

import com.chad.library.adapter.base.module.LoadMoreModule;

/**
 * 监督我的好友列表
 * */
public class SupervisionListActivity extends BaseActivity implements OnLoadMoreListener {

    private RecyclerView recyclerView;
    private TextView emptyView;

    /**
     * 0 when the intent has no such extra; passed unchanged to the request.
     */
    private Long planId;

    /**
     * Next page to request: starts at 1, is reset by onIRefresh and is advanced by onLoadMore
     * before loading.
     */
    private int page = 1;
    private SupervisionAdapter adapter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_supervision_list);
    }

    @Override
    protected void initData() {
        loadSupervisors(page);
    }

    private void loadSupervisors(final int page) {
        // The final parameter shadows the field and is captured by the callback, so each response
        // is handled with the page it asked for even if the field has changed.
        NetDao.findPlanSupervisionUsers(this, planId, page, new NetDao.OnFindPlanSupervisionUsersListener() {
            @Override
            public void onSuccess(SupervisionPlanRspBean supervisionPlanRspBean) {
                // Both the refresh and load-more indicators are stopped, whichever action started
                // the request.
                refreshLayout.setRefreshing(false);
                adapter.getLoadMoreModule().loadMoreComplete();
                List<SupervisionPlan> supervisePlans = supervisionPlanRspBean.getBody().getSupervisePlans();
                if(supervisePlans!=null&&supervisePlans.size()>0){
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (page == 1) {
                        adapter.setList(supervisePlans);
                    } else {
                        adapter.addData(supervisePlans);
                    }
                }else{
                    if(page==1){
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    // A null or empty page of any number stops further load-more; only on page 1
                    // is the list also replaced by the empty text.
                    adapter.getLoadMoreModule().loadMoreEnd();

                }
            }

            @Override
            public void onFailed(int error, String msg) {
                // A failure also ends load-more and leaves page at its incremented value; only a
                // refresh, which sets page back to 1, loads again.
                refreshLayout.setRefreshing(false);
                adapter.getLoadMoreModule().loadMoreEnd();
            }
        });
    }

    @Override
    protected void initView() {

        planId=getIntent().getLongExtra(IntentExtras.planDetailId,0);

        recyclerView = findViewById(R.id.recycler_view);
        emptyView=(TextView)findViewById(R.id.empty_view);

        adapter = new SupervisionAdapter();
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("监督我的朋友");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onIRefresh() {
        page = 1;
        loadSupervisors(page);
    }

    @Override
    public void onLoadMore() {
        page++;
        loadSupervisors(page);
    }


    private class SupervisionAdapter extends BaseQuickAdapter<SupervisionPlan, BaseViewHolder> implements LoadMoreModule {
        public SupervisionAdapter() {
            // Starts with no data; rows arrive through setList and addData.
            super(R.layout.layout_supervision_item, null);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, final SupervisionPlan supervisionPlan) {
            RoundCornerImageView imageHead=(RoundCornerImageView)viewHolder.getView(R.id.image_head);
            TextView textName=(TextView)viewHolder.getView(R.id.text_name);

            // The avatar path is loaded into the rounded image with Glide, and a row click opens
            // the detail page for that row's user id.
            com.bumptech.glide.Glide.with(getContext()).load(supervisionPlan.getSiconpath()).into(imageHead);
            textName.setText(supervisionPlan.getUsername());

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openUserInfoDetail(SupervisionListActivity.this,supervisionPlan.getUserid());
                }
            });

        }
    }
}
