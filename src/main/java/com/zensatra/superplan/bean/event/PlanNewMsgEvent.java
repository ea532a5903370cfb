package com.zensatra.superplan.bean.event;

/**
 * 计划发布了新消息事件
 */
public class PlanNewMsgEvent {



}
