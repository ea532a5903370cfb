/*
 * Pairs an integer permission code, default 0, with a boxed Long plan id that stays null until
 * set.
 */
package com.zensatra.superplan.bean.event;

public class UpdatePermissionEvent {
    private int permission;
    private Long planId;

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
