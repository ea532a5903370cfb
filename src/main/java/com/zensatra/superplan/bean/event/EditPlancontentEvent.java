/*
 * Pairs a boxed Long plan id with a content string; both start null until their setters run.
 */
package com.zensatra.superplan.bean.event;

public class EditPlancontentEvent {
    private Long planId;
    private String content;

    public String getContent() {
        return content;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }
}
