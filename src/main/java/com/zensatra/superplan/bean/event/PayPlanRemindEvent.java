package com.zensatra.superplan.bean.event;

/**
 * 付费计划消息事件
 */
public class PayPlanRemindEvent {



}
