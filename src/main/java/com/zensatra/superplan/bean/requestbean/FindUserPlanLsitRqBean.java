/*
 * Pairs a boxed last plan id with a user id string; both fields stay null until their setters run.
 */
package com.zensatra.superplan.bean.requestbean;

public class FindUserPlanLsitRqBean {
    private Long lastPlanId;
    private String userid;

    public Long getLastPlanId() {
        return lastPlanId;
    }

    public String getUserid() {
        return userid;
    }

    public void setLastPlanId(Long lastPlanId) {
        this.lastPlanId = lastPlanId;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
