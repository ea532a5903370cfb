package com.zensatra.superplan.bean.event;

/**
 * 申请审批通过事件
 */
public class ApprovalApplyPlanEvent {



}
