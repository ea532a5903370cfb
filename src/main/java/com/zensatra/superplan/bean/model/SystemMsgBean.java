/*
 * Mutable holder for a message text, a creation time kept as a String rather than a parsed date,
 * and an int message type.
 */
package com.zensatra.superplan.bean.model;

/**
 * A system message kept on the device.
 */
public class SystemMsgBean {
    private String message;
    private String createTime;
    /**
     * The code gives msgType values no meaning; a fresh bean reads 0 until it is set.
     */
    private int msgType;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
