/*
 * Holds a primitive last plan-unit id; left unset, it reads as 0 rather than null.
 */
package com.zensatra.superplan.bean.requestbean;

public class FindRecommendPlanunitRqbean {

    private long lastPlanunitId;

    public long getLastPlanunitId() {
        return lastPlanunitId;
    }

    public void setLastPlanunitId(long lastPlanunitId) {
        this.lastPlanunitId = lastPlanunitId;
    }
}
