package com.zensatra.superplan.bean.event;

import com.zensatra.superplan.db.model.PlanDetail;

/**
 * Posted after a plan is created; carries the new plan.
 */
public class AddPlanEvent {
    private PlanDetail planDetail;

    public PlanDetail getPlanDetail() {
        return planDetail;
    }

    public void setPlanDetail(PlanDetail planDetail) {
        this.planDetail = planDetail;
    }
}
