/*
 * Holds the user id to follow as a string, stored as given with no checks.
 */
package com.zensatra.superplan.bean.requestbean;

public class FollowUserRqBean {
    private String followUserid;

    public String getFollowUserid() {
        return followUserid;
    }

    public void setFollowUserid(String followUserid) {
        this.followUserid = followUserid;
    }
}
