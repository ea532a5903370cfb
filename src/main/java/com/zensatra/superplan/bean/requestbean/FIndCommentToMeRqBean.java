/*
 * Holds a page index as a string, so parsing it into a number is left to the caller.
 */
package com.zensatra.superplan.bean.requestbean;

public class FIndCommentToMeRqBean {
    private String pageindex;

    public String getPageindex() {
        return pageindex;
    }

    public void setPageindex(String pageindex) {
        this.pageindex = pageindex;
    }
}
