/*
 * Has no fields; only its type carries meaning.
 */
package com.zensatra.superplan.bean.event.note;

public class NewFolderEvent {
}
