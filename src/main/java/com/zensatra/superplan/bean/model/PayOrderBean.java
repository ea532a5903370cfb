/*
 * Describes one payment order. It holds the order number, the owning user id, int payType and
 * tradeStatus codes, a description, the total amount as a double, the creation time as a string,
 * an int vipAmoutId, and channel and type description strings. Every accessor only copies a value,
 * so no status change or amount check happens here. The int fields default to 0 and the strings to
 * null, so an order never filled in reads as payType 0 and tradeStatus 0.
 */
package com.zensatra.superplan.bean.model;

public class PayOrderBean {
    private String outTradeNo;//订单号
    private String userid;//订单所属用户的id
    private int payType;//支付方式
    private String tradeDesc;//交易概要
    /**
     * Held as a double, so a value such as 0.1 is stored inexactly, and any equality check against
     * a price should allow for rounding.
     */
    private double totalAmount;//支付的总金额
    private String  createTime;//订单创建时间
    private int tradeStatus;//订单的状态
    private int vipAmoutId;//vip金额的id

    private  String payChannel; //支付渠道
    private String payTypeDesc;//交易类型描述

    public String getCreateTime() {
        return createTime;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public int getPayType() {
        return payType;
    }

    public String getPayTypeDesc() {
        return payTypeDesc;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public String getTradeDesc() {
        return tradeDesc;
    }

    public int getTradeStatus() {
        return tradeStatus;
    }

    public String getUserid() {
        return userid;
    }

    public int getVipAmoutId() {
        return vipAmoutId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPayTypeDesc(String payTypeDesc) {
        this.payTypeDesc = payTypeDesc;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTradeDesc(String tradeDesc) {
        this.tradeDesc = tradeDesc;
    }

    public void setTradeStatus(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setVipAmoutId(int vipAmoutId) {
        this.vipAmoutId = vipAmoutId;
    }
}
