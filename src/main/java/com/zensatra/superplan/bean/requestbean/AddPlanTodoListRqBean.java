/*
 * Holds a plan id, a date string and a to-do content string, each with a plain getter and setter;
 * nothing is checked or formatted here.
 */
package com.zensatra.superplan.bean.requestbean;

public class AddPlanTodoListRqBean {
    /**
     * A boxed Long, so an unset plan id reads as null, not zero.
     */
    private Long planId;
    private String date;
    private String content;

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
