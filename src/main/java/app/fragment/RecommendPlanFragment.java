/*
 * Supplies RecommendListFragment with a plan adapter and a loader that asks the server for
 * recommended plans after a given plan id; each reply's plan list goes to showPage and each
 * failure to pageFailed.
 */
package app.fragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zensatra.superplan.bean.response.PlanListRspBean;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetDao;

import app.adapter.PlanAdapter;

/**
 * Recommended plans, paged by the id of the last plan shown.
 */
public class RecommendPlanFragment extends RecommendListFragment<PlanDetail> {

    @Override
    protected BaseQuickAdapter<PlanDetail, ?> createAdapter() {
        return new PlanAdapter(getActivity());
    }

    @Override
    protected void loadPage(PlanDetail last) {
        // A first page is asked for with id 0; a later page passes the id of the last plan the
        // adapter holds.
        NetDao.findRecommendPlanList(getActivity(), last == null ? 0L : last.getPlanid(), new NetDao.OnFindPlanListListener() {
            @Override
            public void onSuccess(PlanListRspBean data) {
                // A null last marks the reply as a first page, which replaces the list instead of
                // being appended to it.
                showPage(last == null, data.getBody().getPlanlist());
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                pageFailed();
            }
        });
    }
}
