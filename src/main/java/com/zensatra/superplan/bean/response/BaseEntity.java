package com.zensatra.superplan.bean.response;

/**
 * The reply envelope {"body":{"code":"1","message":...,<payload>}}; "1" is success.
 */
public class BaseEntity<T> {
    private T body;

    public T getBody() {
        return body;
    }

    /** The code and message every reply body carries. */
    public static class Body {
        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
