/*
 * Holds a plan id and a day string for a request; the id is boxed, so it stays null until set.
 */
package com.zensatra.superplan.bean.requestbean;

public class FindPlanUnitListRqbean {
    private Long planId;
    private String dateDay;

    public String getDateDay() {
        return dateDay;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setDateDay(String dateDay) {
        this.dateDay = dateDay;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }
}
