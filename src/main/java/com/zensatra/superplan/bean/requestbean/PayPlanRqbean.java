/*
 * Pairs a boxed plan id, null until set, with a primitive int pay type that defaults to 0.
 */
package com.zensatra.superplan.bean.requestbean;

public class PayPlanRqbean {
    private Long planId;
    private int payType;

    public int getPayType() {
        return payType;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }
}
