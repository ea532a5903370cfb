/*
 * Mutable holder for one client id string, stored as given without checks.
 */
package com.zensatra.superplan.bean.requestbean;

public class BindClientIdRequestBean {
    private String clientid;

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }
}
