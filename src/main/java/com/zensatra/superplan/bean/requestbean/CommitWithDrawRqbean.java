/*
 * Holds a withdrawal amount as a double and two strings, zfbAccount and zfbRealName, all set and
 * read through plain accessors; no validation or conversion is done here.
 */
package com.zensatra.superplan.bean.requestbean;

public class CommitWithDrawRqbean {
    private double withDrawAmount;
    private String zfbAccount;
    private String zfbRealName;

    public double getWithDrawAmount() {
        return withDrawAmount;
    }

    public void setWithDrawAmount(double withDrawAmount) {
        this.withDrawAmount = withDrawAmount;
    }

    public String getZfbAccount() {
        return zfbAccount;
    }

    public void setZfbAccount(String zfbAccount) {
        this.zfbAccount = zfbAccount;
    }

    public String getZfbRealName() {
        return zfbRealName;
    }

    public void setZfbRealName(String zfbRealName) {
        this.zfbRealName = zfbRealName;
    }
}
