/*
 * Wraps one PlanGroup, which stays null until setPlanGroup is called.
 */
package com.zensatra.superplan.bean.event;

import com.zensatra.superplan.bean.model.PlanGroup;

public class MovePlanGreateGroupEvent {
    private PlanGroup planGroup;

    public PlanGroup getPlanGroup() {
        return planGroup;
    }

    public void setPlanGroup(PlanGroup planGroup) {
        this.planGroup = planGroup;
    }
}
