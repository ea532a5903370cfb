/*
 * Carries pre-pay input: an int amountId, a device id, an ipv4 string and an int pay type. Both
 * ints read 0 when never set, and the ipv4 string is not parsed or validated here.
 */
package com.zensatra.superplan.bean.requestbean;

public class WxPrePayRqbean {
    private int amountId;
    private String deviceId;
    private String ipv4;
    private int payType;

    public int getAmountId() {
        return amountId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIpv4() {
        return ipv4;
    }

    public int getPayType() {
        return payType;
    }

    public void setAmountId(int amountId) {
        this.amountId = amountId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
