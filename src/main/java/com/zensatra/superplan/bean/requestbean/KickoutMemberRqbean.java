/*
 * Pairs a boxed plan id with a target user id string; both fields stay null until their setters
 * run.
 */
package com.zensatra.superplan.bean.requestbean;

public class KickoutMemberRqbean {

    private Long planId;
    private String tarUserId;

    public Long getPlanId() {
        return planId;
    }

    public String getTarUserId() {
        return tarUserId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public void setTarUserId(String tarUserId) {
        this.tarUserId = tarUserId;
    }
}
