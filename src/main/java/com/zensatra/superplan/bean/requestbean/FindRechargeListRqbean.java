/*
 * Carries one int recharge type; it is primitive, so an unset value reads as 0.
 */
package com.zensatra.superplan.bean.requestbean;

public class FindRechargeListRqbean {
    private int rechargeType;

    public int getRechargeType() {
        return rechargeType;
    }

    public void setRechargeType(int rechargeType) {
        this.rechargeType = rechargeType;
    }
}
