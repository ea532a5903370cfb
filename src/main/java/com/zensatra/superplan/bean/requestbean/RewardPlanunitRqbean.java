/*
 * Carries a boxed plan-unit id, an int coin count and a target user id; the coin count has no
 * bounds check, so 0 or a negative value is stored as given.
 */
package com.zensatra.superplan.bean.requestbean;

public class RewardPlanunitRqbean {
    private Long planunitId;
    private int coinNum;
    private String tarUserId;

    public int getCoinNum() {
        return coinNum;
    }

    public Long getPlanunitId() {
        return planunitId;
    }

    public String getTarUserId() {
        return tarUserId;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public void setPlanunitId(Long planunitId) {
        this.planunitId = planunitId;
    }

    public void setTarUserId(String tarUserId) {
        this.tarUserId = tarUserId;
    }
}
