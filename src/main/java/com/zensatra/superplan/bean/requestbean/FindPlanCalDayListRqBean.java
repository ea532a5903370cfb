/*
 * Mutable holder for one plan id, a boxed Long that stays null until set.
 */
package com.zensatra.superplan.bean.requestbean;

public class FindPlanCalDayListRqBean {
    private Long planId;

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }
}
