/*
 * Carries one application record: the applicant's id, name and icon, the time as a string, the
 * plan id and name, and an int status. planid is a String here, while other models in this package
 * hold plan ids as Long or long, so matching them needs a conversion.
 */
package com.zensatra.superplan.bean.model;

public class PlanApplyBean {
    private String userid;
    private String userName;
    private String userIcon;
    private String applyTime;
    private String planid;
    private String planName;
    /**
     * Starts at -1 rather than 0, so a record whose status was never set stays distinguishable
     * from one with status 0.
     */
    private int status=-1;//申请状态

    public String getApplyTime() {
        return applyTime;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPlanid() {
        return planid;
    }

    public int getStatus() {
        return status;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserid() {
        return userid;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setPlanid(String planid) {
        this.planid = planid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
