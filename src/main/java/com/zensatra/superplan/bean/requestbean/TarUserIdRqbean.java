/*
 * Holds one target user id string, null until the setter runs.
 */
package com.zensatra.superplan.bean.requestbean;

public class TarUserIdRqbean {
    private String tarUserId;

    public String getTarUserId() {
        return tarUserId;
    }

    public void setTarUserId(String tarUserId) {
        this.tarUserId = tarUserId;
    }
}
