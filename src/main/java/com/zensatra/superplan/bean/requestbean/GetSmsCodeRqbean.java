/*
 * Carries a phone number string and an int type; the type is primitive, so it is 0 when never set.
 */
package com.zensatra.superplan.bean.requestbean;

public class GetSmsCodeRqbean {

    private String phonenumber;
    private int type;

    public String getPhonenumber() {
        return phonenumber;
    }

    public int getType() {
        return type;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setType(int type) {
        this.type = type;
    }
}
