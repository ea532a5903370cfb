/*
 * Shows square plans in a list paged by the id of the last plan received, with pull-to-refresh and
 * load-more both feeding loadSquarePlans. A cursor of 0 fetches the first page and replaces the
 * adapter data; any other value appends. An empty page ends load-more, and an empty first page
 * also shows the empty layout.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.PlanListRspBean;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.widget.LoadMoreView;

import java.util.List;

import app.adapter.PlanAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;

public class SquarePlanFragment extends BaseFragment implements OnLoadMoreListener {

    private RecyclerView planRecycler;
    private PlanAdapter planAdapter;
    /**
     * Paging cursor: 0 means no page loaded yet or a refresh in progress.
     */
    private Long lastPlanId = 0L;

    /**
     * The parameter shadows the field and fixes which page this reply belongs to; the field is
     * updated separately on success.
     */
    private void loadSquarePlans(final Long lastPlanId) {
        NetDao.findSquarePlanList(getActivity(), lastPlanId, new NetDao.OnFindPlanListListener() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                // A failed request stops the refresh spinner and marks load-more as ended.
                refreshLayout.setRefreshing(false);
                planAdapter.getLoadMoreModule().loadMoreEnd();
            }

            @Override
            public void onSuccess(PlanListRspBean rspBean) {
                // Load-more and refresh indicators stop on every reply, before the code is
                // checked.
                planAdapter.getLoadMoreModule().loadMoreComplete();
                refreshLayout.setRefreshing(false);
                if ("1".equals(rspBean.getBody().getCode())) {
                    List<PlanDetail> dataList = rspBean.getBody().getPlanlist();
                    if (lastPlanId.equals(0L)) {
                        planAdapter.setNewInstance(dataList);
                    } else {
                        planAdapter.addData(dataList);
                    }
                    if (dataList != null && dataList.size() > 0) {
                        // The field, not the captured parameter, advances to the last plan's id,
                        // so the next load-more continues after it.
                        SquarePlanFragment.this.lastPlanId = dataList.get(dataList.size() - 1).getPlanid();
                    } else {
                        if (lastPlanId.equals(0L)) {
                            planAdapter.setEmptyView(R.layout.layout_square_empty);
                        }
                        // An empty or null page marks load-more as ended.
                        planAdapter.getLoadMoreModule().loadMoreEnd();
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        loadSquarePlans(lastPlanId);
    }

    /**
     * Resets the cursor so the next reply replaces the list instead of appending.
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();
        lastPlanId = 0L;
        loadSquarePlans(lastPlanId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_square_plan, container, false);
        planRecycler = rootView.findViewById(R.id.plan_recycler);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        planAdapter = new PlanAdapter(getActivity());
        planAdapter.getLoadMoreModule().setEnableLoadMore(true);
        planAdapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        planAdapter.getLoadMoreModule().setOnLoadMoreListener(this);
        planRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        planRecycler.setAdapter(planAdapter);
        // First page is requested once the adapter and its load-more module are in place.
        loadSquarePlans(lastPlanId);
    }
}
