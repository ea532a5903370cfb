/*
 * Holds a boxed Long planUnitId, which is null until set, and a page index kept as a string, each
 * with a plain getter and setter.
 */
package com.zensatra.superplan.bean.requestbean;

public class FindPlanUnitCommentsRqBean {
    private Long planUnitId;
    private String pageindex;

    public Long getPlanUnitId() {
        return planUnitId;
    }

    public void setPlanUnitId(Long planUnitId) {
        this.planUnitId = planUnitId;
    }

    public String getPageindex() {
        return pageindex;
    }

    public void setPageindex(String pageindex) {
        this.pageindex = pageindex;
    }
}
