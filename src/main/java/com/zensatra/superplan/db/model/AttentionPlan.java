package com.zensatra.superplan.db.model;

/**
 * A plan the user follows (table myattentionplan).
 */
public class AttentionPlan {
    private String userid;
    private String username;
    private String planid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPlanid() {
        return planid;
    }

    public void setPlanid(String planid) {
        this.planid = planid;
    }
}
