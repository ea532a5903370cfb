/*
 * Pairs a note id, which defaults to empty rather than null, with the RippleView that was pressed.
 */
package com.zensatra.superplan.bean.model;

import com.zensatra.superplan.widget.note.RippleView;

public class ClickInfo {
    public String clickNoteId="";
    public RippleView rippleView;//客户按下去的那个view
}
