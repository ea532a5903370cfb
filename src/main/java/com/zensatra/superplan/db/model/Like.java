/*
 * Holds one like record as plain data: the user who liked (userid, userName, userIcon), the plan
 * unit that was liked (planid, planunitid, planUnitContent), publictime, level and an unread
 * value. Every field is public and also has a getter and setter, so writing the field directly and
 * calling the setter have the same effect.
 */
package com.zensatra.superplan.db.model;

public class Like {
    public String userid;
    public String planUnitContent;
    public String publictime;
    public int level;
    /**
     * planunitid and planid are boxed Longs, so they start as null, and unboxing an unset one to
     * long throws NullPointerException.
     */
    public Long planunitid;
    public String userIcon;
    /**
     * unread is held as a String rather than a boolean, so readers must compare text values.
     */
    public String unread;
    public String userName;
    public Long planid;

    public String getUserid() {
        return this.userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPlanUnitContent() {
        return this.planUnitContent;
    }

    public void setPlanUnitContent(String planUnitContent) {
        this.planUnitContent = planUnitContent;
    }

    public String getPublictime() {
        return this.publictime;
    }

    public void setPublictime(String publictime) {
        this.publictime = publictime;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Long getPlanunitid() {
        return this.planunitid;
    }

    public void setPlanunitid(Long planunitid) {
        this.planunitid = planunitid;
    }

    public String getUserIcon() {
        return this.userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUnread() {
        return this.unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getPlanid() {
        return this.planid;
    }

    public void setPlanid(Long planid) {
        this.planid = planid;
    }
}
