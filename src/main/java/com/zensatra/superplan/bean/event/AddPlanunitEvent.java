/*
 * Carries a single PlanDetailUnit through a setter and getter; the field stays null until
 * setPlanDetailUnit is called.
 */
package com.zensatra.superplan.bean.event;

import com.zensatra.superplan.db.model.PlanDetailUnit;

public class AddPlanunitEvent {
    private PlanDetailUnit planDetailUnit;

    public PlanDetailUnit getPlanDetailUnit() {
        return planDetailUnit;
    }

    public void setPlanDetailUnit(PlanDetailUnit planDetailUnit) {
        this.planDetailUnit = planDetailUnit;
    }
}
