/*
 * Holds a groupId and a lastPlanId, both boxed Long, so either can be left null when unset.
 */
package com.zensatra.superplan.bean.requestbean;

public class FindGroupPlanListRqbean {
    private Long groupId;
    private Long lastPlanId;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getLastPlanId() {
        return lastPlanId;
    }

    public void setLastPlanId(Long lastPlanId) {
        this.lastPlanId = lastPlanId;
    }
}
