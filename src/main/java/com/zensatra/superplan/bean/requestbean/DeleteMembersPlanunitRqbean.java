/*
 * Holds a tarUserId string and a boxed Long planUnitId, which is null until set, each with a plain
 * getter and setter.
 */
package com.zensatra.superplan.bean.requestbean;

public class DeleteMembersPlanunitRqbean {
    private String tarUserId;
    private Long planUnitId;

    public String getTarUserId() {
        return tarUserId;
    }

    public void setTarUserId(String tarUserId) {
        this.tarUserId = tarUserId;
    }

    public Long getPlanUnitId() {
        return planUnitId;
    }

    public void setPlanUnitId(Long planUnitId) {
        this.planUnitId = planUnitId;
    }
}
