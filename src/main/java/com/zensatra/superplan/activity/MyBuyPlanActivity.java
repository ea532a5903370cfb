/*
 * Shows the plans the user has bought, fetched in one request with no paging. initView turns on
 * the refresh spinner and starts the load, and onIRefresh repeats it. The callback either replaces
 * the adapter's list or sets the empty_buy_planlist layout.
 */
package com.zensatra.superplan.activity;

import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.PlanListRspBean;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetDao;

import app.adapter.PlanAdapter;

import java.util.List;

public class MyBuyPlanActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private PlanAdapter adapter;

    @Override
    protected void initData() {
        adapter = new PlanAdapter(this);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recycler);
        // The spinner is turned on before the request and turned off by both callbacks.
        refreshLayout.setRefreshing(true);
        loadBoughtPlans();
    }

    private void loadBoughtPlans() {
        NetDao.findMyBuyPlan(this, new NetDao.OnFindPlanListListener() {
            @Override
            public void onSuccess(PlanListRspBean rspBean) {
                refreshLayout.setRefreshing(false);
                PlanListRspBean.BodyEntity body = rspBean.getBody();
                List<PlanDetail> planDetailList = body.getPlanlist();
                // Null and empty both choose the empty layout; rows are replaced only when the
                // list has entries.
                if(planDetailList==null || planDetailList.size()<=0) {
                    adapter.setEmptyView(R.layout.empty_buy_planlist);
                } else {
                    adapter.setList(planDetailList);
                }
            }
            @Override
            public void onFailed(int code, String errMsg) {
                // A failure only stops the spinner and keeps whatever rows were shown.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_my_buy_plan);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected boolean shouldBindEvent() {
        // Returns false, unlike MyPostListActivity, which handles events; this screen has no
        // @Subscribe methods.
        return false;
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("已购计划本");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }


    @Override
    protected void onIRefresh() {
        loadBoughtPlans();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
