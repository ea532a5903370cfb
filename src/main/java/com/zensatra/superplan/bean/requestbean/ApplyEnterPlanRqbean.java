/*
 * Holds a primitive long planId, which reads as 0 when unset, and a userName string, each with a
 * plain getter and setter.
 */
package com.zensatra.superplan.bean.requestbean;

public class ApplyEnterPlanRqbean {
    private long planId;
    private String userName;

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
