/*
 * Mutable holder for a page index; negative values are not rejected here.
 */
package com.zensatra.superplan.bean.requestbean;

public class FindRewardListRqbean {
    private int pageIndex;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
