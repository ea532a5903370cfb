/*
 * Shows the plans a user supervises, fetched from the server for the user id passed in the intent,
 * with an unread count per plan kept in a local SupervisionPlan table. setContentView reads the
 * user id and creates the DAO, initView finds the views and starts the request, and initData
 * creates the adapter. On success the list is shown, counts are reread from the table, and when
 * the user id is the logged-in user's id the table is rebuilt from the fetched plan ids. A
 * SupervisePlanRemindEvent rereads the counts from the table without refetching.
 */
package com.zensatra.superplan.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.constants.IntentExtras;

import app.adapter.PlanAdapter;
import app.db.SupervisionPlanDao;
import app.util.AppPrefs2;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.SupervisePlanRemindEvent;
import com.zensatra.superplan.bean.response.UserSupervisionPlansRspBean;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.SupervisionPlan;
import com.zensatra.superplan.netdao.NetDao;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 监督的计划本
 *
 */
public class PersonSupervisePlanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent in setContentView and passed to loadPlans; comparing it with the
     * logged-in id decides whether the local table is rewritten.
     */
    private String userId;
    private TextView emptyView;
    private RelativeLayout contentLayout;
    private RecyclerView recyclerView;
    private PlanAdapter adapter;
    private SupervisionPlanDao supervisePlanDao;
    /**
     * Plan id to unread count, rebuilt from the local table on each refresh; null until the first
     * refresh.
     */
    private HashMap<Long, Integer> unreadCounts;

    private void loadPlans(String userId) {
        NetDao.findSupervisePlanList(this, userId, new NetDao.OnUserSupersivePlansListener() {
            @Override
            public void onSuccess(UserSupervisionPlansRspBean bean) {
                // The list may be null or empty; the empty view is shown then, and the save loop
                // below treats null as an empty list.
                List<PlanDetail> planList = bean.getBody().getPlanList();
                if(planList != null && planList.size()>0) {
                    adapter.setNewInstance(planList);
                }else {
                    emptyView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
                // The counts are read before the table is rewritten below, so counts saved earlier
                // carry over to the new rows by plan id.
                refreshUnreadCounts();
                //将加载到的计划id保存到本地
                if(userId.equals(AppPrefs2.getUserId())) {
                    // After this clear and reinsert, the table holds exactly the fetched ids: with
                    // rows {1:3, 2:4} and a response of plans [2, 5], the rows become {2:4, 5:0},
                    // and plan 1 loses its row.
                    supervisePlanDao.deleteAll();
                    for(PlanDetail planDetail:planList != null ? planList : Collections.<PlanDetail>emptyList()) {
                        SupervisionPlan supervisionPlan = new SupervisionPlan();
                        if(unreadCounts!=null) {
                            // A plan with no row in the table gets an unread count of 0.
                            Integer unreadCount = unreadCounts.get(planDetail.getPlanid());
                            supervisionPlan.setUnreadNum(unreadCount!=null?unreadCount:0);
                        }else {
                            supervisionPlan.setUnreadNum(0);
                        }
                        supervisionPlan.setPlanid(planDetail.getPlanid());
                        supervisePlanDao.insert(supervisionPlan);
                    }
                }
            }

            // Failures are ignored: the list stays as it was and no empty view is shown.
            @Override
            public void onFailed(int code, String msg) {}
        });
    }

    /**
     * Builds a new map from every row in the table and hands it to the adapter, which is
     * null-checked because it is only created in initData.
     */
    private void refreshUnreadCounts() {
        List<SupervisionPlan> supervisionPlans = supervisePlanDao.queryAll();
        unreadCounts = new HashMap<>();
        for(SupervisionPlan supervisionPlan:supervisionPlans){
            unreadCounts.put(supervisionPlan.getPlanid(),supervisionPlan.getUnreadNum());
        }
        if(adapter!=null) {
            adapter.setCounts(unreadCounts);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initData() {
        adapter = new PlanAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initView() {
        emptyView = findViewById(R.id.emptyView);
        contentLayout = findViewById(R.id.contentLayout);
        recyclerView = findViewById(R.id.recyclerView);
        loadPlans(userId);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Only rereads counts from the local table; the plan list is not fetched again.
     */
    @Subscribe
    public void onSupervisePlanUpdateEvent(SupervisePlanRemindEvent event) {
        refreshUnreadCounts();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_person_supervise_plan);
        supervisePlanDao = new SupervisionPlanDao(this);
        userId = getIntent().getStringExtra(IntentExtras.userId);
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("监督的计划本");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected boolean shouldBindEvent() {
        return true;
    }

    /**
     * Pull-to-refresh only stops the indicator; nothing is reloaded.
     */
    @Override
    protected void onIRefresh() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
