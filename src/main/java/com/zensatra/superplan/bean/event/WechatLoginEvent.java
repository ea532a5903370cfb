package com.zensatra.superplan.bean.event;

/**
 * WeChat sign-in reply: BaseResp error code and the auth code.
 */
public class WechatLoginEvent {
    private int status;
    private String code;

    public WechatLoginEvent(int status, String code) {
        this.status = status;
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }
}
