/*
 * Records one watch relation between two users: userid and userName on one side, watchUserid and
 * watchUserName on the other, plus a small icon path and a time string. All six fields are public
 * Strings with matching getters and setters, so each can be null and nothing checks that the two
 * ids differ.
 */
package com.zensatra.superplan.db.model;

public class WatchUser {

    public String userName;
    public String siconpath;
    public String userid;
    public String watchUserName;
    public String watchUserid;
    public String time;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSiconpath() {
        return siconpath;
    }

    public void setSiconpath(String siconpath) {
        this.siconpath = siconpath;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getWatchUserName() {
        return watchUserName;
    }

    public void setWatchUserName(String watchUserName) {
        this.watchUserName = watchUserName;
    }

    public String getWatchUserid() {
        return watchUserid;
    }

    public void setWatchUserid(String watchUserid) {
        this.watchUserid = watchUserid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
