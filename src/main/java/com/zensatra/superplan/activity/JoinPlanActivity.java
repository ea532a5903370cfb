/*
 * Lists the plans the user has joined, paging by cursor rather than by page number. Each request
 * sends the id of the last plan already shown, and 0 means the first page. initData and onIRefresh
 * start from 0, while onLoadMore sends the stored cursor. loadJoinPlans replaces or appends rows
 * and advances the cursor from the last plan received.
 */
package com.zensatra.superplan.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.PlanListRspBean;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.widget.LoadMoreView;

import app.adapter.PlanAdapter;

import java.util.ArrayList;
import java.util.List;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

public class JoinPlanActivity extends BaseActivity implements OnLoadMoreListener {

    private LinearLayout emptyLayout;
    /**
     * Cursor for the next request; 0 marks a fresh load, and after a page ending with plan 57 it
     * holds 57.
     */
    private Long lastPlanId = 0L;
    private PlanAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlanAdapter(this);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        loadJoinPlans(lastPlanId);
    }

    /**
     * The parameter shadows the field, so this call's cursor decides replace versus append, while
     * the field is updated separately below.
     */
    private void loadJoinPlans(final Long lastPlanId) {
        NetDao2.findJoinPlanList(this, lastPlanId, new NetDao.OnFindPlanListListener() {
            @Override
            public void onSuccess(PlanListRspBean rspBean) {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                adapter.getLoadMoreModule().loadMoreComplete();
                List<PlanDetail> planDetailList = rspBean.getBody().getPlanlist();
                if(planDetailList==null || planDetailList.size()<=0) {
                    // An empty first page clears the list and shows the empty_planlist layout
                    // inside the adapter; an empty later page only ends load-more.
                    if(lastPlanId==0) {
                        adapter.setList(new ArrayList<PlanDetail>());
                        adapter.setEmptyView(R.layout.empty_planlist);
                    }
                    adapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    if (lastPlanId == 0)
                        adapter.setList(planDetailList);
                    else
                        adapter.addData(planDetailList);
                    // Qualified with the class name to reach the field past the parameter; the new
                    // cursor is the planid of the last row of this page.
                    JoinPlanActivity.this.lastPlanId = planDetailList.get(planDetailList.size() - 1).getPlanid();
                }
            }

            @Override
            public void onFailed(int code, String errMsg) {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                adapter.getLoadMoreModule().loadMoreEnd();
            }
        });
    }

    @Override
    protected void initView() {
        emptyLayout = findViewById(R.id.empty_layout);
        recyclerView = findViewById(R.id.recycler);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.template_refresh_only_layout);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("加入的计划");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onIRefresh() {
        // Resetting the cursor to 0 makes the next response replace the list rather than append to
        // it.
        this.lastPlanId = 0L;
        loadJoinPlans(lastPlanId);
    }

    @Override
    public void onLoadMore() {
        loadJoinPlans(lastPlanId);
    }

}
