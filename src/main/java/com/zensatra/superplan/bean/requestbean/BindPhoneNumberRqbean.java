/*
 * Holds a phone number and an SMS code, both as strings, so leading zeros and formatting are kept
 * exactly as set.
 */
package com.zensatra.superplan.bean.requestbean;

public class BindPhoneNumberRqbean {
    private String phonenumber;
    private String smscode;

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getSmscode() {
        return smscode;
    }

    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }
}
