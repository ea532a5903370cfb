/*
 * Pairs a boxed Long plan id with an end time kept as an unparsed string.
 */
package com.zensatra.superplan.bean.event;

public class UpdatePlanEndtimeEvent {
    private Long planId;
    private String endTime;

    public String getEndTime() {
        return endTime;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }
}
