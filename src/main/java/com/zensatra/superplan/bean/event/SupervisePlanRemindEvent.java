/*
 * Mutable holder for one plan id; planId is a boxed Long, so it stays null until set.
 */
package com.zensatra.superplan.bean.event;

/**
 * A supervised plan has news.
 */
public class SupervisePlanRemindEvent {
    private Long planId;

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }
}
