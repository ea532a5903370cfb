/*
 * Mutable holder for one page index, which reads 0 until set.
 */
package com.zensatra.superplan.bean.requestbean;

public class FindRechargeDetailRqbean {
    private int pageIndex;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
