/*
 * Carries an SMS code, a new password and a phone number, all as strings that start null; setters
 * store them as given, and no format or length is checked.
 */
package com.zensatra.superplan.bean.requestbean;

public class ResetPwdRqBean {
    private String smscode;
    private String newpwd;
    private String phonenumber;

    public String getNewpwd() {
        return newpwd;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getSmscode() {
        return smscode;
    }

    public void setNewpwd(String newpwd) {
        this.newpwd = newpwd;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }
}
