/*
 * Mutable holder for one outTradeNo String, with no tradeNo field beside it.
 */
package com.zensatra.superplan.bean.requestbean;

public class VerifyWxPayRqbean {
    private String outTradeNo;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
}
