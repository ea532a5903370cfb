/*
 * Carries a page index and a target user id for listing liked plans; the index is a primitive int
 * that starts at 0.
 */
package com.zensatra.superplan.bean.requestbean;

public class LikePlanunitListRqbean {
    //点赞计划列表

    private int pageindex;
    private String tarUserId;

    public int getPageindex() {
        return pageindex;
    }

    public String getTarUserId() {
        return tarUserId;
    }

    public void setPageindex(int pageindex) {
        this.pageindex = pageindex;
    }

    public void setTarUserId(String tarUserId) {
        this.tarUserId = tarUserId;
    }
}
