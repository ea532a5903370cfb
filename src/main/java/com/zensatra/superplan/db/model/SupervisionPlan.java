/*
 * Carries one supervised plan entry: plan and plan unit ids, the user's id, name and small icon
 * path, an isnew flag and an unread count. It is Serializable, so it can be passed whole. Every
 * field except unreadNum is public, so unreadNum can only be changed through its setter.
 */
package com.zensatra.superplan.db.model;

import java.io.Serializable;

public class SupervisionPlan implements Serializable{
    public Long planid;
    public String siconpath;
    public String userid;
    public String username;
    public Long planunitid;
    /**
     * isnew and unreadNum are ints that default to 0, while planid and planunitid are boxed Longs
     * that default to null.
     */
    public int isnew;
    private int unreadNum;

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public int getIsnew() {
        return isnew;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }

    public Long getPlanunitid() {
        return planunitid;
    }

    public void setPlanunitid(Long planunitid) {
        this.planunitid = planunitid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSiconpath() {
        return siconpath;
    }

    public void setSiconpath(String siconpath) {
        this.siconpath = siconpath;
    }

    public Long getPlanid() {
        return planid;
    }

    public void setPlanid(Long planid) {
        this.planid = planid;
    }
}
