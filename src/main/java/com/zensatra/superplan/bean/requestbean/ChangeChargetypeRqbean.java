/*
 * Holds a primitive long planId, an int chargeType and two amounts, each with a plain getter and
 * setter.
 */
package com.zensatra.superplan.bean.requestbean;

public class ChangeChargetypeRqbean {
    private long planId;
    private int chargeType;
    /**
     * amountMoney is a double, while amountCoin is a long count; the two are stored independently,
     * and neither is derived from chargeType.
     */
    private double amountMoney;
    private long amountCoin;

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public double getAmountMoney() {
        return amountMoney;
    }

    public void setAmountMoney(double amountMoney) {
        this.amountMoney = amountMoney;
    }

    public long getAmountCoin() {
        return amountCoin;
    }

    public void setAmountCoin(long amountCoin) {
        this.amountCoin = amountCoin;
    }
}
