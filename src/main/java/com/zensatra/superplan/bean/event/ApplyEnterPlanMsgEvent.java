package com.zensatra.superplan.bean.event;

/**
 * 申请加入计划消息通知
 */
public class ApplyEnterPlanMsgEvent {



}
