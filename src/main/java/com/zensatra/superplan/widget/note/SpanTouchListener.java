/*
 * Touch listener that decides whether a tap on a text view opens a clickable span or goes to
 * normal text handling, and reports span taps to a callback with a type code. Taps on a span
 * within the first 80 layout pixels fire as type 0. Taps further right fire as type 1 only when
 * they land inside the span's measured width. Span lookups use the held spannable rather than the
 * view's text, so setText must keep it in step with what the view shows.
 */
package com.zensatra.superplan.widget.note;

import android.graphics.Paint;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zensatra.superplan.notestyle.CustomTextSizeSpan;
import com.zensatra.superplan.notestyle.MarkDownBulletSpan;
import com.zensatra.superplan.notestyle.MarkDownQuoteSpan;

public class SpanTouchListener implements View.OnTouchListener {
  /**
   * Spannable searched for spans; layout offsets index into it, so it has to match the view's
   * displayed text.
   */
  Spannable text;
  private OnSpanClickListener listener;

  public interface OnSpanClickListener {
    void onSpanClick(int clickType);
  }

  public SpanTouchListener(Spannable s, OnSpanClickListener listener) {
    this.text = s;
    this.listener = listener;
  }

  /**
   * 计算span占用的宽度（考虑字号放大）
   */
  private float measureSpanWidth(TextView widget, String str, int start, int end) {
    // Starts from the plain width of str at the view's paint and widens it for each span over
    // [start, end). A size span adds the extra width of its own text at its scale against a base
    // of 16, a quote span adds 50 and a bullet span adds 80. Example: a size-24 span over text
    // measuring 40 adds 40 × (1.5 − 1) = 20.
    Paint paint = widget.getPaint();
    int textWidth = (int) paint.measureText(str);

    // 检查是否有放大的span
    for (Object spanObj : text.getSpans(start, end, Object.class)) {
      if (spanObj instanceof CustomTextSizeSpan) {
        CustomTextSizeSpan sizeSpan = (CustomTextSizeSpan) spanObj;
        float defaultSize = 16f;
        float sizeMultiplier = sizeSpan.getSize() / defaultSize;
        float extraWidth = paint.measureText(String.valueOf(sizeSpan.getText())) * (sizeMultiplier - 1);
        textWidth = (int) (textWidth + extraWidth);
      } else if (spanObj instanceof MarkDownQuoteSpan) {
        textWidth += 50;
      } else if (spanObj instanceof MarkDownBulletSpan) {
        textWidth += 80;
      }
    }

    return textWidth;
  }

  public void setText(Spannable s) {
    this.text = s;
  }

  @Override
  public boolean onTouch(View widget, MotionEvent event) {
    int action = event.getAction();
    // Non-text views are passed on unhandled.
    if (!(widget instanceof TextView)) return false;
    TextView tv = (TextView) widget;
    if (action == MotionEvent.ACTION_UP
        || action == MotionEvent.ACTION_DOWN) {
      int x = (int) event.getX();
      int y = (int) event.getY();

      // Same padding and scroll conversion as in SpanLinkMovementMethod, giving layout
      // coordinates.
      x -= tv.getTotalPaddingLeft();
      y -= tv.getTotalPaddingTop();

      x += tv.getScrollX();
      y += tv.getScrollY();

      Layout layout = tv.getLayout();
      int line = layout.getLineForVertical(y);
      int off = layout.getOffsetForHorizontal(line, x);
      ClickableSpan[] tags = text.getSpans(off, off, ClickableSpan.class);

      // Near the left edge (x below 80), any span under the touch is a hit: up reports type 0 and
      // clicks it, down selects its range, and the event is consumed.
      if (tags.length != 0 && x < 80) {
        if (action == MotionEvent.ACTION_UP) {
          if (listener != null) {
            listener.onSpanClick(0);
          }

          tags[0].onClick(widget);
        } else if (action == MotionEvent.ACTION_DOWN) {
          Selection.setSelection(text, text.getSpanStart(tags[0]),
              text.getSpanEnd(tags[0]));
        }

        if (tv instanceof NoteEditText) {
          ((NoteEditText) tv).restoreSelectionOnUp = true;
        }

        return true;
      } else if (tags.length == 0) {
        // With no span at the offset, the restore flag is cleared and Touch scrolls, with the
        // event reported as not consumed.
        if (tv instanceof NoteEditText) {
          ((NoteEditText) tv).restoreSelectionOnUp = false;
        }

        Touch.onTouchEvent(tv, text, event);
        return false;
      } else {
        // 检查点击位置是否真的在标签文字区域
        tv.getPaint();
        // Offset of the first character on the touched line, used as the starting point for
        // measuring how far right the span begins.
        int startX = layout.getOffsetForHorizontal(line, 0);
        // Measuring happens only when the span starts on or after the line start. A span that
        // began on an earlier line skips to plain Touch handling at the end.
        int tagTextStart = text.getSpanStart(tags[0]);
        
        // 防止索引越界
        if (startX <= tagTextStart) {
          // 计算tag文字的实际像素位置（包括放大的span）
          String textBeforeTag = String.valueOf(text.subSequence(startX, tagTextStart));
          // The span's left edge in pixels is the measured width of the line's text before it,
          // including widening from size, quote and bullet spans.
          float beforeWidth = measureSpanWidth(tv, textBeforeTag, startX, tagTextStart);
          
          String tagText = String.valueOf(text.subSequence(tagTextStart, text.getSpanEnd(tags[0])));
          float tagWidth = measureSpanWidth(tv, tagText, tagTextStart, text.getSpanEnd(tags[0]));
          
          float tagTextStartPx = beforeWidth;
          // The 1-pixel margins below treat touches on the span's edges as outside. Example: a
          // span from 120 to 200 px puts a tap at 121 or 199 outside and 150 inside. Outside taps
          // select the whole span and pass the event to Touch.
          float tagTextEndPx = tagTextStartPx + tagWidth;
          
          // 点击不在标签文字内部时，选中内容并让EditText处理
          if (x <= tagTextStartPx + 1 || x >= tagTextEndPx - 1) {
            Selection.setSelection(text, tagTextStart, text.getSpanEnd(tags[0]));
            Touch.onTouchEvent(tv, text, event);
            return false;
          }

          // 点击在标签文字内部，触发标签点击
          if (action == MotionEvent.ACTION_UP) {
            // Inside the span on an up event, the callback gets type 1 before the span's own
            // click. The event then still goes to Touch at the end.
            if (listener != null) {
              listener.onSpanClick(1);
            }

            tags[0].onClick(widget);
          } else if (action == MotionEvent.ACTION_DOWN) {
            Selection.setSelection(text, text.getSpanStart(tags[0]),
                text.getSpanEnd(tags[0]));
          }
        }
      }
    }
    // Reached for other actions, after an inside-span tap, and when the span starts on an earlier
    // line.
    return Touch.onTouchEvent(tv, text, event);
  }


}
