/*
 * Movement method, shared as a lazily created singleton, that lets clickable spans react only when
 * touched near the left edge of the text. Other touches go to normal Touch scrolling. It also sets
 * restoreSelectionOnUp on a NoteEditText, true when a span took the touch and false otherwise.
 */
package com.zensatra.superplan.widget.note;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanLinkMovementMethod extends LinkMovementMethod {

  static SpanLinkMovementMethod instance;

  /**
   * Created on first call and reused afterwards; there is no locking.
   */
  public static SpanLinkMovementMethod getInstance() {
    if (instance == null) instance = new SpanLinkMovementMethod();
    return instance;
  }

  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer,
      MotionEvent event) {
    int action = event.getAction();

    if (action == MotionEvent.ACTION_UP
        || action == MotionEvent.ACTION_DOWN) {
      int x = (int) event.getX();
      int y = (int) event.getY();

      // Converts view coordinates to layout coordinates by removing padding and adding scroll. For
      // example, a tap at x=70 with 20 padding and no scroll lands at layout x=50.
      x -= widget.getTotalPaddingLeft();
      y -= widget.getTotalPaddingTop();

      x += widget.getScrollX();
      y += widget.getScrollY();

      Layout layout = widget.getLayout();
      int line = layout.getLineForVertical(y);
      int off = layout.getOffsetForHorizontal(line, x);

      ClickableSpan[] tags = buffer.getSpans(off, off, ClickableSpan.class);

      // A span counts only when the touch is left of layout x 50. A down event selects the span's
      // range, an up event fires its click, and either way the event is consumed.
      if (tags.length != 0 && x < 50) {
        if (action == MotionEvent.ACTION_UP) {
          tags[0].onClick(widget);
        } else if (action == MotionEvent.ACTION_DOWN) {
          Selection.setSelection(buffer, buffer.getSpanStart(tags[0]),
              buffer.getSpanEnd(tags[0]));
        }

        if (widget instanceof NoteEditText) {
          ((NoteEditText) widget).restoreSelectionOnUp = true;
        }

        return true;
      } else {
        if (widget instanceof NoteEditText) {
          ((NoteEditText) widget).restoreSelectionOnUp = false;
        }

        // Scrolling is still handled, but false reports the event as not consumed.
        Touch.onTouchEvent(widget, buffer, event);
        return false;
      }
    } else return Touch.onTouchEvent(widget, buffer, event);
  }
}
