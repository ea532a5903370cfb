package com.zensatra.superplan.bean.event;

/**
 * 分享成功事件
 */
public class ShareSuccessEvent {

}
