package com.zensatra.superplan.bean.event;

/**
 * 有新粉丝事件
 */
public class NewFansAddEvent {



}
