package com.zensatra.superplan.httpmanager;

/**
 * One server call: the method name of the service, the account (set by login; else the saved
 * session's user id), the call's arguments, and the session token (filled by RequestManager).
 */
public class BaseRequest<T> {
    public String method;
    public String uid;
    public T extendArgs;
    public String token;
}
