/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package com.zensatra.superplan.bean.event.note;

public class HistoryPreButtonStateEvent {
}
