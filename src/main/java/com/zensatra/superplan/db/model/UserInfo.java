/*
 * Holds one user's profile data: id, name, gender, two icon paths, maxim text, follow and
 * supervise counts, status, epvalue, token, device id, phone number, banner, vip, level, account,
 * vip end time and a followed flag. It is Serializable, so the whole object can be passed or
 * stored. The first fourteen fields are public and can be set directly or through setters. The
 * last six are private and reachable only through their accessors.
 */
package com.zensatra.superplan.db.model;

import java.io.Serializable;

public class UserInfo implements Serializable{
    public String userid;
    public String username;
    public String gender;
    public String siconpath;
    public String iconpath;
    public String maxim;
    /**
     * The counts are primitive ints, so a missing value reads as 0 rather than null, and nothing
     * rejects negative values.
     */
    public int befollownum;
    public int follownum;
    public int supervisenum;
    public int status;
    public int epvalue;
    /**
     * token, deviceid and phonenumber are public Strings, so any holder of the object can read or
     * replace them without going through a setter.
     */
    public String token;
    public String deviceid;
    public String phonenumber;
    private String headerbanner;
    /**
     * vip and level default to 0. vipendtime is a String, so any date comparison must parse it
     * first.
     */
    private int vip;
    private int level;
    /**
     * userAccount is kept apart from userid and username and has no public field, only its getter
     * and setter.
     */
    private String userAccount;
    private String vipendtime;
    /**
     * followed defaults to false. Its getter uses the boolean "is" naming, isFollowed, not
     * getFollowed.
     */
    private boolean followed;

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getVipendtime() {
        return vipendtime;
    }

    public void setVipendtime(String vipendtime) {
        this.vipendtime = vipendtime;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getHeaderbanner() {
        return headerbanner;
    }

    public void setHeaderbanner(String headerbanner) {
        this.headerbanner = headerbanner;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public int getEpvalue() {
        return epvalue;
    }

    public void setEpvalue(int epvalue) {
        this.epvalue = epvalue;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSiconpath() {
        return siconpath;
    }

    public void setSiconpath(String siconpath) {
        this.siconpath = siconpath;
    }

    public String getIconpath() {
        return iconpath;
    }

    public void setIconpath(String iconpath) {
        this.iconpath = iconpath;
    }

    public String getMaxim() {
        return maxim;
    }

    public void setMaxim(String maxim) {
        this.maxim = maxim;
    }

    public int getBefollownum() {
        return befollownum;
    }

    public void setBefollownum(int befollownum) {
        this.befollownum = befollownum;
    }

    public int getFollownum() {
        return follownum;
    }

    public void setFollownum(int follownum) {
        this.follownum = follownum;
    }

    public int getSupervisenum() {
        return supervisenum;
    }

    public void setSupervisenum(int supervisenum) {
        this.supervisenum = supervisenum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
