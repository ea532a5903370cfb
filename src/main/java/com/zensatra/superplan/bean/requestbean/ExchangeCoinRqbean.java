/*
 * Holds one long excCoinCount, which defaults to 0, with a plain getter and setter.
 */
package com.zensatra.superplan.bean.requestbean;

public class ExchangeCoinRqbean {
    private long excCoinCount;

    public long getExcCoinCount() {
        return excCoinCount;
    }

    public void setExcCoinCount(long excCoinCount) {
        this.excCoinCount = excCoinCount;
    }
}
