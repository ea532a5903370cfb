/*
 * Bundles a plan id with a charge type and an amount for one change; planId is a boxed Long and
 * stays null until set, while chargeType and amountMoney default to 0 when their setters are never
 * called.
 */
package com.zensatra.superplan.bean.event;

public class ChangePlanChargeTypeEvent {
    private Long planId;
    private int chargeType;
    private double amountMoney;

    public double getAmountMoney() {
        return amountMoney;
    }

    public int getChargeType() {
        return chargeType;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setAmountMoney(double amountMoney) {
        this.amountMoney = amountMoney;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }
}
