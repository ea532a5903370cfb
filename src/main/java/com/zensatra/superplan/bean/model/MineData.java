package com.zensatra.superplan.bean.model;

/**
 * Holds a per-user account snapshot of experience, uLevel, coin count, a decimal balance and
 * excRatio; every numeric field starts at 0 and userId at null. Nothing here applies excRatio or
 * links the values to each other, and because balance and excRatio are doubles, sums or products
 * of them carry binary rounding.
 */
public class MineData {
    private String userId;
    private long experience=0;//经验值
    private int uLevel=0;//用户等级
    /**
     * A long count, unlike balance, so coin values stay whole numbers.
     */
    private long goldCoin=0;//金币的币值
    private double balance=0;//元的余额
    private double excRatio=0;//兑换金币比例

    public double getBalance() {
        return balance;
    }

    public double getExcRatio() {
        return excRatio;
    }

    public long getExperience() {
        return experience;
    }

    public long getGoldCoin() {
        return goldCoin;
    }

    public String getUserId() {
        return userId;
    }

    public int getuLevel() {
        return uLevel;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setExcRatio(double excRatio) {
        this.excRatio = excRatio;
    }

    public void setExperience(long experience) {
        this.experience = experience;
    }

    public void setGoldCoin(long goldCoin) {
        this.goldCoin = goldCoin;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setuLevel(int uLevel) {
        this.uLevel = uLevel;
    }
}
