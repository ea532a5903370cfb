/*
 * Carries registration input: user id, password, device id and an int isPhone value, each stored
 * by its setter as given with no checks.
 */
package com.zensatra.superplan.bean.requestbean;

public class RegisterRqbean {
    private String userId;
    private String password;
    private String deviceid;
    /**
     * Primitive int, so it reads 0 when never set.
     */
    private int isPhone;

    public String getDeviceid() {
        return deviceid;
    }

    public int getIsPhone() {
        return isPhone;
    }

    public String getPassword() {
        return password;
    }

    public String getUserId() {
        return userId;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setIsPhone(int isPhone) {
        this.isPhone = isPhone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
