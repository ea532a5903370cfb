/*
 * Pairs an int page index, 0 when unset, with a boxed plan id that stays null until set.
 */
package com.zensatra.superplan.bean.requestbean;

public class SupervisePlanUsersRqbean {

    private int pageIndex;
    private Long planId;

    public int getPageIndex() {
        return pageIndex;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }
}
