package com.zensatra.superplan.bean.model;

/**
 * WeChat pre-pay order from the server; the client signs it itself.
 */
public class WxPrePayBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String outTradeNo;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }
}
