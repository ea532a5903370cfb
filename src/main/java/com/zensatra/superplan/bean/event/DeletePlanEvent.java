package com.zensatra.superplan.bean.event;

/**
 * Posted when a plan was deleted.
 */
public class DeletePlanEvent {
    private Long planId;

    public DeletePlanEvent(Long planId) {
        this.planId = planId;
    }

    public Long getPlanId() {
        return planId;
    }
}
