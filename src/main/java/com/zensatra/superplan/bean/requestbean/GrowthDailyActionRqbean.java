/*
 * Mutable holder for one int action type; no values are defined here, and an unset type reads 0.
 */
package com.zensatra.superplan.bean.requestbean;

public class GrowthDailyActionRqbean {
    private int actionType;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
