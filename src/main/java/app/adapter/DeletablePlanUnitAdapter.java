/*
 * Plan unit list adapter that keeps the parent's row binding (convert only calls super) and fixes
 * the row layout to plan_activity_list_item. Deleting a unit sends a NetDao delete request for its
 * plan unit id, with the listener createDeleteListener builds for that unit.
 */
package app.adapter;

import android.content.Context;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.CalendarDay;
import com.zensatra.superplan.netdao.NetDao;

public class DeletablePlanUnitAdapter extends PlanUnitAdapter2 {

    public DeletablePlanUnitAdapter(Context context, PlanDetail planDetail, boolean z, CalendarDay calendarDay) {
        super(context, R.layout.plan_activity_list_item, planDetail, z, calendarDay);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, PlanDetailUnit planDetailUnit) {
        super.convert(baseViewHolder, planDetailUnit);
    }

    @Override
    protected void deleteUnit(PlanDetailUnit unit) {
        NetDao.deletePlanUnit(context, unit.getPlanUnitId(), createDeleteListener(unit));
    }
}
