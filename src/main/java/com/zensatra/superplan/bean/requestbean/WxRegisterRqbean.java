/*
 * Carries registration input of a user name, a wxUnionid, a user icon string and a device id. All
 * four fields are strings that start null, and each setter stores its value as given.
 */
package com.zensatra.superplan.bean.requestbean;

public class WxRegisterRqbean {

    private String userName;
    private String wxUnionid;
    private String userIcon;
    private String deviceid;

    public String getDeviceid() {
        return deviceid;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public String getWxUnionid() {
        return wxUnionid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWxUnionid(String wxUnionid) {
        this.wxUnionid = wxUnionid;
    }
}
