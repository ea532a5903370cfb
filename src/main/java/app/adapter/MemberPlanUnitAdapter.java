/*
 * Binds a plan unit row that shows whose unit it is, for plan members. It adds the author's avatar
 * and name on top of the base row. Tapping the avatar opens the author's profile, and a closing
 * view appears only under the last row. Deletion sends the member-specific request and hands the
 * result to the base class's listener.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.CalendarDay;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;

import app.util.Navigator;

public class MemberPlanUnitAdapter extends PlanUnitAdapter2{
    public MemberPlanUnitAdapter(Context context,  PlanDetail planDetail, boolean isMyPlan, CalendarDay day) {
        super(context, R.layout.plan_unit_member_item, planDetail,isMyPlan,day);


    }

    /**
     * Matches on plan unit id against the last item in the adapter data, and returns false when
     * the data is empty. For example, with ids 5, 7, 9 the last index is 2, so only the unit with
     * id 9 passes. An earlier unit that shares that id would pass too.
     */
    private boolean isLastUnit(PlanDetailUnit unit) {
        int lastUnitIndex = -1;
        if (this.getData()!=null&&this.getData().size()>0) {
            lastUnitIndex = this.getData().size()-1;
        }
        return lastUnitIndex>=0
                && unit.getPlanUnitId().equals(this.getData().get(lastUnitIndex).getPlanUnitId());
    }

    @Override
    protected void convert(BaseViewHolder helper, final PlanDetailUnit unit) {
        // The base binding runs first so the shared views are filled before the member fields are
        // added.
        super.convert(helper, unit);
        ImageView ivPlanUnitUserIcon = helper.getView(R.id.iv_plan_unit_user_icon);
        TextView tvPlanUnitUserName  = helper.getView(R.id.tv_plan_unit_user_name);
        View viewLast  = helper.getView(R.id.v_last);
        CommonUtils.loadCircleImage(context, unit.getUserIcon(), ivPlanUnitUserIcon);
        tvPlanUnitUserName.setText(unit.getUsername());
        helper.getView(R.id.iv_plan_unit_user_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userid  = unit.getUserid();
                Navigator.openUserInfoDetail(context, userid);

            }
        });

        // This is set on every bind because holders are recycled, so a row that is no longer last
        // gets its closing view hidden again.
        viewLast.setVisibility(isLastUnit(unit)?View.VISIBLE:View.GONE);
    }

    @Override
    protected void deleteUnit(PlanDetailUnit unit) {
        // The listener removes the row by id when the response code is "1".
        NetDao.deleteMembersPlanUnit(context,unit.getUserid(),unit.getPlanUnitId(), createDeleteListener(unit));
    }

}
