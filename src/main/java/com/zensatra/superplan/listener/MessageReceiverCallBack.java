/*
 * Single callback that hands a screen a message object plus a string tag naming its kind.
 */
package com.zensatra.superplan.listener;

/**
 * 所有消息往界面上返回时的接口；
 */
public interface MessageReceiverCallBack {
    void messageReceiver(Object o,String extra);
}
