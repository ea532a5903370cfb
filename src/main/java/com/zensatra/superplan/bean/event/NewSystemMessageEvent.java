package com.zensatra.superplan.bean.event;

/**
 * 有新系统消息事件
 */
public class NewSystemMessageEvent {



}
