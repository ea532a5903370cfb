/*
 * Describes one session entry: id, icon, title, extra text, update time, user id and session type
 * as strings, plus an int new-message count. It implements Serializable without a
 * serialVersionUID, so the JVM computes one from the fields; changing any field alters that value,
 * and copies serialized earlier then fail to load.
 */
package com.zensatra.superplan.bean.model;

import java.io.Serializable;

public class SessionBean implements Serializable {
    private String sessionid ;//会话Id
    private String icon;
    private String title;
    private String additional;//附加信息，例如:子标题
    private String updateTime;
    private String userid;
    /**
     * Starts at 0, and setNewMsgnumber overwrites it, so increasing the count means reading it,
     * adding to it and setting it back.
     */
    private int newMsgnumber;//新的消息数量
    /**
     * A String rather than an int code, so comparisons against it need equals, not ==.
     */
    private String sessionType;//会话消息类型

    public SessionBean() {
    }

    public String getAdditional() {
        return additional;
    }

    public String getIcon() {
        return icon;
    }

    public int getNewMsgnumber() {
        return newMsgnumber;
    }

    public String getSessionType() {
        return sessionType;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUserid() {
        return userid;
    }

    public void setAdditional(String additional) {
        this.additional = additional;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNewMsgnumber(int newMsgnumber) {
        this.newMsgnumber = newMsgnumber;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
