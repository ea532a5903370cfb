/*
 * Carries a plan id, a plan-unit id and a read status for a like or unlike request; the boxed ids
 * start null.
 */
package com.zensatra.superplan.bean.requestbean;

public class LikePlanUnitRqbean {
    //点赞/取消点赞 参数
    private Long planId;
    private Long planUnitId;
    /**
     * Read status is a free string, and nothing here limits its values.
     */
    private String readStatus;

    public Long getPlanId() {
        return planId;
    }

    public Long getPlanUnitId() {
        return planUnitId;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public void setPlanUnitId(Long planUnitId) {
        this.planUnitId = planUnitId;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }
}
