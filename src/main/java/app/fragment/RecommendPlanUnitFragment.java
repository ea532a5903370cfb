/*
 * Supplies RecommendListFragment with a plan-unit adapter and a loader that requests recommended
 * plan units after a given unit id; a reply's unit list goes to showPage, and a failure goes to
 * pageFailed, which marks load-more as failed.
 */
package app.fragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zensatra.superplan.bean.response.PlanUnitListRspBean;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.NetDao;

import app.adapter.PlanUnitAdapter3;

/**
 * Recommended posts (plan units), paged by the id of the last one shown.
 */
public class RecommendPlanUnitFragment extends RecommendListFragment<PlanDetailUnit> {

    @Override
    protected BaseQuickAdapter<PlanDetailUnit, ?> createAdapter() {
        return new PlanUnitAdapter3(getActivity());
    }

    @Override
    protected void loadPage(PlanDetailUnit last) {
        // Id 0 asks for the first page; a later request carries the id of the last unit the
        // adapter holds.
        NetDao.findRecommendPlanunitList(getActivity(), last == null ? 0L : last.getPlanUnitId(), new NetDao.OnFindPlanUnitListListener() {
            @Override
            public void onSuccess(PlanUnitListRspBean data) {
                // A null last makes the reply replace the list; an empty unit list ends loading
                // more.
                showPage(last == null, data.getBody().getUnitlist());
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                pageFailed();
            }
        });
    }
}
