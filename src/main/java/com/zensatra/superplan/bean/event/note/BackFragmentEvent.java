package com.zensatra.superplan.bean.event.note;

/**
 * 返回上一级页面的时候触发
 */
public class BackFragmentEvent {
}
