/*
 * Holds one target user id string, stored and returned as given without checks.
 */
package com.zensatra.superplan.bean.requestbean;

public class FindUserInfoRequestBean {
    private String tarUserId;

    public String getTarUserId() {
        return tarUserId;
    }

    public void setTarUserId(String tarUserId) {
        this.tarUserId = tarUserId;
    }
}
