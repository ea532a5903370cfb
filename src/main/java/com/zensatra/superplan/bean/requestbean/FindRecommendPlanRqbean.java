/*
 * Holds a primitive last plan id that reads as 0, never null, when unset.
 */
package com.zensatra.superplan.bean.requestbean;

public class FindRecommendPlanRqbean {

    private long lastPlanId;

    public long getLastPlanId() {
        return lastPlanId;
    }

    public void setLastPlanId(long lastPlanId) {
        this.lastPlanId = lastPlanId;
    }
}
