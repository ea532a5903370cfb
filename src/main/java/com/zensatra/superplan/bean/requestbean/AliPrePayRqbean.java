/*
 * Holds two int codes, amountId and payType, which both default to 0 and are exposed through plain
 * getters and setters.
 */
package com.zensatra.superplan.bean.requestbean;

public class AliPrePayRqbean {
    private int amountId;
    private int payType;

    public int getAmountId() {
        return amountId;
    }

    public void setAmountId(int amountId) {
        this.amountId = amountId;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
