/*
 * Pairs a boxed plan id with an int permission; any int is accepted, and it reads 0 when never
 * set.
 */
package com.zensatra.superplan.bean.requestbean;

public class UpdatePlanPermissionRqbean {
    private Long planId;
    private int permission;

    public int getPermission() {
        return permission;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }
}
