/*
 * Holds a boxed Long planId, which stays null until set, and two int values, currentLikeCount and
 * updateUnit, that default to 0; all are read and written through plain accessors.
 */
package com.zensatra.superplan.bean.requestbean;

public class AddSquarePlanRqbean {
    private Long planId;
    private int currentLikeCount;
    private int updateUnit;

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public int getCurrentLikeCount() {
        return currentLikeCount;
    }

    public void setCurrentLikeCount(int currentLikeCount) {
        this.currentLikeCount = currentLikeCount;
    }

    public int getUpdateUnit() {
        return updateUnit;
    }

    public void setUpdateUnit(int updateUnit) {
        this.updateUnit = updateUnit;
    }
}
