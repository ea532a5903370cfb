/*
 * Mutable holder for a password and a device id, both plain Strings; nothing here hashes, trims or
 * checks either value.
 */
package com.zensatra.superplan.bean.requestbean;

public class LoginRequestBean {
    private String password;
    private String deviceid;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }
}
