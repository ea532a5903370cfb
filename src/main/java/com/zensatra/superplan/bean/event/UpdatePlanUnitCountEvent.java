/*
 * Carries one boxed Long unit id, null until setPlanunitId is called.
 */
package com.zensatra.superplan.bean.event;

public class UpdatePlanUnitCountEvent {
    private Long planunitId;

    public Long getPlanunitId() {
        return planunitId;
    }

    public void setPlanunitId(Long planunitId) {
        this.planunitId = planunitId;
    }
}
