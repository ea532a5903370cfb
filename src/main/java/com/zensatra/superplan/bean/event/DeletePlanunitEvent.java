/*
 * Carries one boxed Long unit id, null until setPlanUnitId assigns it.
 */
package com.zensatra.superplan.bean.event;

public class DeletePlanunitEvent {

    private Long planUnitId;

    public Long getPlanUnitId() {
        return planUnitId;
    }

    public void setPlanUnitId(Long planUnitId) {
        this.planUnitId = planUnitId;
    }
}
