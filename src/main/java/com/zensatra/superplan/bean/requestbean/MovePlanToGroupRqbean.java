/*
 * Pairs a plan id with a destination group id; both are boxed Longs and remain null until their
 * setters run.
 */
package com.zensatra.superplan.bean.requestbean;

public class MovePlanToGroupRqbean {
    private Long planId;
    private Long destGroupId;

    public Long getDestGroupId() {
        return destGroupId;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setDestGroupId(Long destGroupId) {
        this.destGroupId = destGroupId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }
}
