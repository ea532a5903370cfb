/*
 * Holds a boxed last plan id, which stays null unless the setter is called.
 */
package com.zensatra.superplan.bean.requestbean;

public class FindSquarePlansRqbean {

    private Long lastPlanId;

    public Long getLastPlanId() {
        return lastPlanId;
    }

    public void setLastPlanId(Long lastPlanId) {
        this.lastPlanId = lastPlanId;
    }
}
