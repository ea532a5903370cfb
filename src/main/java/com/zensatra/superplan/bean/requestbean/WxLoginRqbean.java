/*
 * Holds one wxUnionid string, null until its setter runs; no format check is made.
 */
package com.zensatra.superplan.bean.requestbean;

public class WxLoginRqbean {
    private String wxUnionid;

    public String getWxUnionid() {
        return wxUnionid;
    }

    public void setWxUnionid(String wxUnionid) {
        this.wxUnionid = wxUnionid;
    }
}
