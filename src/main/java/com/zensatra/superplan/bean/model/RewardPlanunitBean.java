/*
 * Records one coin entry on a plan unit: a long planunitid, a user's id, name and icon, a creation
 * time string and an int coinNum. The primitive planunitid and coinNum read 0 until set, whereas
 * FollowContent's boxed planUnitId reads null, so converting between the two needs a null check.
 */
package com.zensatra.superplan.bean.model;

public class RewardPlanunitBean {
    private long planunitid;
    private String userid;
    private String userName;
    private String userIcon;
    private String createtime;
    /**
     * An int count with no check keeping it positive.
     */
    private int coinNum;

    public int getCoinNum() {
        return coinNum;
    }

    public String getCreatetime() {
        return createtime;
    }

    public long getPlanunitid() {
        return planunitid;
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

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setPlanunitid(long planunitid) {
        this.planunitid = planunitid;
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
