package com.zensatra.superplan.notestyle.tasklist;

import android.text.style.StrikethroughSpan;

/**
 * Behaves as StrikethroughSpan; only the class differs, so getSpans can select these by type.
 */
public class TaskListStrikethroughSpan extends StrikethroughSpan {

}
