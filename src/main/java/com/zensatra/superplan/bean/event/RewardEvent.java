package com.zensatra.superplan.bean.event;

/**
 * 成功打赏的事件
 */
public class RewardEvent {



}
