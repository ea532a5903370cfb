package com.zensatra.superplan.bean.response;

public class WechatLoginRspBean {
    private String unionid;
    private String access_token;
    private String openid;

    public String getUnionid() {
        return unionid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
