/*
 * Holds a boxed withdraw id, null until set, with a plain getter and setter.
 */
package com.zensatra.superplan.bean.requestbean;

public class FindWithDrawByIdRqbean {
    private Long withDrawId;

    public Long getWithDrawId() {
        return withDrawId;
    }

    public void setWithDrawId(Long withDrawId) {
        this.withDrawId = withDrawId;
    }
}
