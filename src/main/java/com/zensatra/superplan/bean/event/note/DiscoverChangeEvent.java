package com.zensatra.superplan.bean.event.note;

/**
 * 笔记发现页面
 */
public class DiscoverChangeEvent {
}
