/*
 * Pairs a boxed plan id with a content string; the content is stored as given without length or
 * format checks.
 */
package com.zensatra.superplan.bean.requestbean;

public class UpdatePlancontentRqbean {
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
