package com.zensatra.superplan.bean.event;

/**
 * VIP更新事件
 */
public class VipUpdateEvent {



}
