/*
 * Carries a detail type and a page index, both primitive ints that default to 0 when never set;
 * setters store values unchecked.
 */
package com.zensatra.superplan.bean.requestbean;

public class FindTradeDetailRequestBean {
    private int detailType;
    private int pageIndex;

    public int getDetailType() {
        return detailType;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setDetailType(int detailType) {
        this.detailType = detailType;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
