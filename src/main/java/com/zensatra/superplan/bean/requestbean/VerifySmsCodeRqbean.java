/*
 * Carries a phone number and an SMS code, both strings held as given; nothing here compares the
 * code or checks its length.
 */
package com.zensatra.superplan.bean.requestbean;

public class VerifySmsCodeRqbean {
    private String phonenumber;
    private String smscode;

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getSmscode() {
        return smscode;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }
}
