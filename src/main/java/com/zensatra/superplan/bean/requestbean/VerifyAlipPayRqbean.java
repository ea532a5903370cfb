/*
 * Mutable holder for two order numbers, outTradeNo and tradeNo, kept as separate Strings; nothing
 * here checks that they belong to the same payment.
 */
package com.zensatra.superplan.bean.requestbean;

public class VerifyAlipPayRqbean {
    private String outTradeNo;
    private String tradeNo;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
