/*
 * Holds a plan unit id as a primitive long and an int named free; both default to 0 and have plain
 * accessors.
 */
package com.zensatra.superplan.bean.requestbean;

public class ChangeUnitChargeTypeRqbean {
    private long planUnitId;
    private int free;

    public long getPlanUnitId() {
        return planUnitId;
    }

    public void setPlanUnitId(long planUnitId) {
        this.planUnitId = planUnitId;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }
}
