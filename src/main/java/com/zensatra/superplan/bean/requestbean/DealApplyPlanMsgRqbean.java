/*
 * Holds a target user id string, a planId, a planName and an int status, each with a plain getter
 * and setter.
 */
package com.zensatra.superplan.bean.requestbean;

public class DealApplyPlanMsgRqbean {
    private String tarUserId;
    /**
     * Boxed Long, so planId is null until set, while status defaults to 0.
     */
    private Long planId;
    private String planName;
    private int status;

    public String getTarUserId() {
        return tarUserId;
    }

    public void setTarUserId(String tarUserId) {
        this.tarUserId = tarUserId;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
