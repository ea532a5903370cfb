/*
 * Holds an int page index, which defaults to 0, and a tarUserId string; FIndCommentToMeRqBean
 * keeps its page index as a string instead.
 */
package com.zensatra.superplan.bean.requestbean;

public class FindFollowUsersRqBean {

    private int pageindex;
    private String tarUserId;

    public int getPageindex() {
        return pageindex;
    }

    public void setPageindex(int pageindex) {
        this.pageindex = pageindex;
    }

    public String getTarUserId() {
        return tarUserId;
    }

    public void setTarUserId(String tarUserId) {
        this.tarUserId = tarUserId;
    }
}
