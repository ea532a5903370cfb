/*
 * Has no fields; only the type carries meaning.
 */
package com.zensatra.superplan.bean.event.note;

public class RefreshNoteEvent {
}
