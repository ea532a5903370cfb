/*
 * Lists the plans of one plan group from the local PlanDetailDao, one page at a time, and keeps
 * the shown list in step with plan-change events. loadPlans queries on an io thread, keyed by the
 * last plan id of the previous page with 0 meaning the first page, and on the main thread replaces
 * or appends the rows and records the new cursor. Pull-to-refresh resets the cursor to 0, and the
 * load-more listener reuses the stored cursor. Each event handler finds a plan by id in the
 * adapter's data, changes its fields in place and redraws the list; an add event inserts at the
 * top when the group matches.
 */
package com.zensatra.superplan.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.constants.IntentExtras;

import app.adapter.PlanAdapter;
import app.db.PlanDetailDao;
import app.util.AppPrefs2;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.AddPlanEvent;
import com.zensatra.superplan.bean.event.ChangePlanChargeTypeEvent;
import com.zensatra.superplan.bean.event.DeletePlanEvent;
import com.zensatra.superplan.bean.event.EditPlancontentEvent;
import com.zensatra.superplan.bean.event.UpdatePermissionEvent;
import com.zensatra.superplan.bean.event.UpdatePlanEndtimeEvent;
import com.zensatra.superplan.bean.event.UpdateSurfaceEvent;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.widget.LoadMoreView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 计划本的计划列表
 *
 */
public class PlanGroupActivity extends BaseActivity implements com.chad.library.adapter.base.listener.OnLoadMoreListener {
    private RecyclerView recyclerView;
    private LinearLayout loadingView;
    private Long planGroupId;
    private String groupTitle;
    private PlanDetailDao planDao;
    private PlanAdapter adapter;
    /**
     * Paging cursor: the plan id of the last row loaded, or 0 to start again from the first page.
     */
    private Long lastPlanId = Long.valueOf(0);

    @SuppressLint("CheckResult")
    private void loadPlans(final Long lastId) {
        // The emitter sends one list and never calls onComplete; the Disposable returned by
        // subscribe is not kept.
        Observable.create(new ObservableOnSubscribe<List<PlanDetail>>() {
            @Override
            public void subscribe(ObservableEmitter<List<PlanDetail>> e) throws Exception {
                // User id, group id and cursor are passed to the DAO as strings; how a page is cut
                // from the cursor is decided in queryByGroupPage.
                List<PlanDetail> planList = planDao.queryByGroupPage(AppPrefs2.getUserId(),String.valueOf(planGroupId),String.valueOf(lastId));
                e.onNext(planList);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<PlanDetail>>() {
                    @Override
                    public void accept(List<PlanDetail> planDetails) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        // Each result first completes the load-more state, and an empty page then
                        // ends it below.
                        adapter.getLoadMoreModule().loadMoreComplete();
                        if(planDetails!=null && planDetails.size()>0) {
                            // The Long cursor is unboxed for this comparison. A first page
                            // replaces the list and later pages append; if a page ends with plan
                            // 42, lastPlanId becomes 42 and the next onLoadMore passes 42.
                            if(lastId == 0) {
                                adapter.setNewInstance(planDetails);
                            }else {
                                adapter.addData(planDetails);
                            }
                            lastPlanId = planDetails.get(planDetails.size()-1).getPlanid();
                        }else {
                            // An empty first page shows the empty layout, while an empty later
                            // page only ends load-more so scrolling stops asking for pages.
                            if(lastId == 0) {
                                adapter.setEmptyView(R.layout.layout_empty_default);
                            }
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a query error the loading state is cleared and load-more is ended, as
                        // for an empty page.
                        loadingView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        adapter.getLoadMoreModule().loadMoreEnd();
                    }
                });
    }

    @Subscribe
    public void OnEditPlancontentEvent(EditPlancontentEvent event) {
        List<PlanDetail> planDetails = adapter.getData();
        for(PlanDetail planDetail:planDetails) {
            // Only the first row with the matching id is changed, and the whole list is redrawn
            // even when no row matches; the event's plan id must be non-null because equals is
            // called on it.
            if(event.getPlanId().equals(planDetail.getPlanid())) {
                planDetail.setContentdescribe(event.getContent());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        // The group id defaults to 0 when the extra is absent, so the query then receives "0".
        planGroupId = getIntent().getLongExtra(IntentExtras.planGroupId,0);
        groupTitle = getIntent().getStringExtra(IntentExtras.planGroupName);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Load-more is enabled with a custom footer view, and this activity is the listener that
        // fetches the next page.
        adapter = new PlanAdapter(this);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        planDao = new PlanDetailDao(this);
        // The first page is loaded here, after recyclerView has been found in initView.
        loadPlans(lastPlanId);
    }

    @Override
    protected void initView() {
        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void setListener() {}

    @Subscribe
    public void onAddPlanEvent(AddPlanEvent event) {
        PlanDetail planDetail = event.getPlanDetail();
        // Plans from other groups are ignored; a matching plan is put at index 0 and does not move
        // the paging cursor.
        if(planDetail.getPlanGroupId().equals(planGroupId)) {
            adapter.addData(0,planDetail);
        }
    }

    @Subscribe
    public void onChangePlanChargeTypeEvent(ChangePlanChargeTypeEvent event) {
        Long planId = event.getPlanId();
        int chargeType = event.getChargeType();
        double amountMoney = event.getAmountMoney();
        List<PlanDetail> planDetails = adapter.getData();
        for(PlanDetail planDetail:planDetails) {
            if(planId.equals(planDetail.getPlanid())) {
                planDetail.setChargeType(chargeType);
                planDetail.setAmountMoney(amountMoney);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onDeletePlanEvent(DeletePlanEvent event) {
        removePlan(event.getPlanId());
        // After the removal, an empty list shows the empty layout.
        if(adapter.getData().size()<=0) {
            adapter.setEmptyView(R.layout.layout_empty_default);
        }
    }

    @SuppressLint("Range")
    public void removePlan(Long planId) {
        List<PlanDetail> planDetails = adapter.getData();
        for(int i=0  ;i<adapter.getData().size() ;i++) {
            PlanDetail planDetail = planDetails.get(i);
            if(planId.equals(planDetail.getPlanid())) {
                adapter.removeAt(i);
                break;
            }
        }
    }

    @Subscribe
    public void onUpdatePermissionEvent(UpdatePermissionEvent event) {
        Long planId = event.getPlanId();
        int permission = event.getPermission();
        List<PlanDetail> planDetails = adapter.getData();
        for(PlanDetail planDetail:planDetails) {
            if(planId.equals(planDetail.getPlanid())) {
                planDetail.setPermission(permission);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onUpdatePlanEndtimeEvent(UpdatePlanEndtimeEvent event) {
        Long planId = event.getPlanId();
        String endTime = event.getEndTime();
        List<PlanDetail> planDetails = adapter.getData();
        for(PlanDetail planDetail:planDetails) {
            if(planId.equals(planDetail.getPlanid())) {
                planDetail.setEndtime(endTime);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onUpdateSurfaceEvent(UpdateSurfaceEvent event) {
        Long planId = event.getPlanId();
        String surface = event.getSurface();
        String surfaceThumb = event.getSurfaceThumb();
        List<PlanDetail> planDetails = adapter.getData();
        for(PlanDetail planDetail:planDetails) {
            if(planId.equals(planDetail.getPlanid())) {
                planDetail.setSurfaceplot(surface);
                planDetail.setSurfaceicon(surfaceThumb);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onIRefresh() {
        // Resetting the cursor to 0 makes loadPlans replace the list instead of appending.
        lastPlanId = Long.valueOf(0);
        loadPlans(lastPlanId);
    }

    @Override
    public void onLoadMore() {
        loadPlans(lastPlanId);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_plan_groups);
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        // The title is the group name read from the intent in initData.
        actionBar.setTitle(groupTitle);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected boolean shouldBindEvent() {
        return true;
    }
}
