/*
 * Holds a boxed plan-unit id, which is null until the setter runs.
 */
package com.zensatra.superplan.bean.requestbean;

public class PlanUnitIdRqBean {
    private Long planUnitId;

    public Long getPlanUnitId() {
        return planUnitId;
    }

    public void setPlanUnitId(Long planUnitId) {
        this.planUnitId = planUnitId;
    }
}
