/*
 * Holds one order line for a user: the user id, an order id string, the price as a double and the
 * creation time as a string, each read and set through plain accessors with no checks. Because the
 * price is a double, exact money comparisons need rounding first.
 */
package com.zensatra.superplan.bean.model;

public class RechargeDetailBean {
    private String userid;
    private String orderId;
    private double orderPrice;
    private String createtime;

    public String getCreatetime() {
        return createtime;
    }

    public String getOrderId() {
        return orderId;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public String getUserid() {
        return userid;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
