/*
 * Has no fields; the type alone is the information it carries.
 */
package com.zensatra.superplan.bean.event.note;

public class HasFocusEvent {
}
