/*
 * Describes one selectable amount entry: an int amountId, a description text, an amount held as a
 * double, and separate month and day counts. Nothing here derives days from months or checks
 * either count, so a caller that needs the total length must combine both fields itself.
 */
package com.zensatra.superplan.bean.model;

/**
 * 充值金额列表
 */
public class RechargeBean {
    private int amountId;
    /**
     * 对应充值项目的说明描述
     */
    private String describetext;
    /**
     * 充值的金额
     */
    private double amount;
    private int months;//充值月数
    private int days;//充值天数

    public double getAmount() {
        return amount;
    }

    public int getAmountId() {
        return amountId;
    }

    public int getDays() {
        return days;
    }

    public String getDescribetext() {
        return describetext;
    }

    public int getMonths() {
        return months;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAmountId(int amountId) {
        this.amountId = amountId;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setDescribetext(String describetext) {
        this.describetext = describetext;
    }

    public void setMonths(int months) {
        this.months = months;
    }
}
