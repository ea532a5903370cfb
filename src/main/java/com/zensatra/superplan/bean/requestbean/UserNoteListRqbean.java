/*
 * Pairs an int page index, 0 when unset, with a target user id string; setters store values
 * without range or null checks.
 */
package com.zensatra.superplan.bean.requestbean;

public class UserNoteListRqbean {
    private int pageIndex;
    private String tarUserId;

    public int getPageIndex() {
        return pageIndex;
    }

    public String getTarUserId() {
        return tarUserId;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setTarUserId(String tarUserId) {
        this.tarUserId = tarUserId;
    }
}
