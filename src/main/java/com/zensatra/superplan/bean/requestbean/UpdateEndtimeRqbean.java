/*
 * Pairs a primitive long plan id, 0 when unset, with an end time string that nothing here parses.
 */
package com.zensatra.superplan.bean.requestbean;

public class UpdateEndtimeRqbean {
    private long planId;
    private String endtime;

    public String getEndtime() {
        return endtime;
    }

    public long getPlanId() {
        return planId;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }
}
