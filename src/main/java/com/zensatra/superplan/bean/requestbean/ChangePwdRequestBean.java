/*
 * Mutable holder for an old and a new password as plain Strings; nothing here compares them or
 * checks either one.
 */
package com.zensatra.superplan.bean.requestbean;

public class ChangePwdRequestBean {
    private String oldpwd;
    private String newpwd;

    public String getOldpwd() {
        return oldpwd;
    }

    public void setOldpwd(String oldpwd) {
        this.oldpwd = oldpwd;
    }

    public String getNewpwd() {
        return newpwd;
    }

    public void setNewpwd(String newpwd) {
        this.newpwd = newpwd;
    }
}
