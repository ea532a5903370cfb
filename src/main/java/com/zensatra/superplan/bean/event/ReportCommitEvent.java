package com.zensatra.superplan.bean.event;

/**
 * 举报提交成功事件
 */
public class ReportCommitEvent {



}
