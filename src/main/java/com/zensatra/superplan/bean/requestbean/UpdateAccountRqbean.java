/*
 * Mutable holder for one account String, stored as given without any checks.
 */
package com.zensatra.superplan.bean.requestbean;

public class UpdateAccountRqbean {
    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
