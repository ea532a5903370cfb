/*
 * Pairs a PlanDetailUnit with a date string; both fields start null and are filled only through
 * their setters.
 */
package com.zensatra.superplan.bean.event;

import com.zensatra.superplan.db.model.PlanDetailUnit;

public class EditPlanUnitContentEvent {
    private PlanDetailUnit planDetailUnit;
    /**
     * Stored as a plain string; nothing here parses or checks its format.
     */
    private String date;

    public String getDate() {
        return date;
    }

    public PlanDetailUnit getPlanDetailUnit() {
        return planDetailUnit;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPlanDetailUnit(PlanDetailUnit planDetailUnit) {
        this.planDetailUnit = planDetailUnit;
    }
}
