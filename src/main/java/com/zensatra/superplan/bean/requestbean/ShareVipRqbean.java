/*
 * Mutable holder for one long request time, 0 until set, with no unit checked.
 */
package com.zensatra.superplan.bean.requestbean;

public class ShareVipRqbean {
    private long requestTime;

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }
}
