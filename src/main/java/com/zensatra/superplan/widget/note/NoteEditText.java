/*
 * EditText that reports which inline styles apply at the cursor and keeps the cursor off marker
 * spans. onSelectionChanged steps past StyleMarkerSpan or BulletMarkSpan positions and forwards
 * the selection to its listener. If the text has not changed since the previous selection event,
 * it then calls updateStyleState, which gathers style codes from the cursor line's spans and
 * passes them to the style listener. collectSpanStyle also writes the current colour and size into
 * static NoteStyleUtils fields. onTouchEvent records the cursor on touch down and, when
 * restoreSelectionOnUp is set, restores it after the touch ends.
 */
package com.zensatra.superplan.widget.note;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.zensatra.superplan.notestyle.CustomBackgroundColorSpan;
import com.zensatra.superplan.notestyle.CustomTextColorSpan;
import com.zensatra.superplan.notestyle.CustomTextSizeSpan;
import com.zensatra.superplan.notestyle.FontSpan;
import com.zensatra.superplan.notestyle.ItalicSpan;
import com.zensatra.superplan.notestyle.MarkDownBulletSpan;
import com.zensatra.superplan.notestyle.MarkDownQuoteSpan;
import com.zensatra.superplan.notestyle.tasklist.TaskListStrikethroughSpan;

import app.span.BubbleSpan;
import app.span.BulletMarkSpan;

import app.tasklist.ListMarkerSpan;
import app.tasklist.StyleMarkerSpan;

import java.util.HashSet;
import java.util.Set;

import app.note.NoteLineUtils;
import app.note.NoteStyleUtils;

public class NoteEditText extends AppCompatEditText {

    /**
     * Captured at ACTION_DOWN; it is 0 when the view was not focused, which restoreFocusSelection
     * treats as a signal to clear focus.
     */
    private int savedSelectionStart = 0;
    /**
     * One-shot flag set from outside and cleared by the next ACTION_UP.
     */
    public boolean restoreSelectionOnUp;
    private OnTextStyleChangeListener styleChangeListener;
    private OnSelectionChangedListener selectionChangeListener;
    private View.OnTouchListener touchListener;
    /**
     * Text as of the previous selection event; it starts null, so the first event never triggers a
     * style update.
     */
    private String lastText;

    public NoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 选区完全落在样式范围内时，记录该样式对应的编号
    private void collectSpanStyle(Set<Integer> styles, Object o, SpannableStringBuilder text) {
        // A style counts only if the selection lies wholly inside the span: with a span over
        // 5..10, a selection of 6..8 counts and 4..8 does not. Inline styles use codes 1 to 8;
        // line-level codes 30 to 32 are added in updateStyleState.
        int startPosition = getSelectionStart();
        int endPosition = getSelectionEnd();
        if (o instanceof FontSpan) {
            int spanStart = text.getSpanStart(o);
            int spanEnd = text.getSpanEnd(o);
            if (startPosition < spanStart || endPosition > spanEnd) {
                return;
            }
            styles.add(1);
        } else if (o instanceof StrikethroughSpan && !(o instanceof TaskListStrikethroughSpan)) {
            int spanStart = text.getSpanStart(o);
            int spanEnd = text.getSpanEnd(o);
            if (startPosition < spanStart || endPosition > spanEnd) {
                return;
            }
            styles.add(2);
        } else if (o instanceof ItalicSpan) {
            int spanStart = text.getSpanStart(o);
            int spanEnd = text.getSpanEnd(o);
            if (startPosition < spanStart || endPosition > spanEnd) {
                return;
            }
            styles.add(3);
        } else if (o instanceof UnderlineSpan) {
            int spanStart = text.getSpanStart(o);
            int spanEnd = text.getSpanEnd(o);
            if (startPosition < spanStart || endPosition > spanEnd) {
                return;
            }
            styles.add(4);
        } else if (o instanceof BubbleSpan) {
            int spanStart = text.getSpanStart(o);
            int spanEnd = text.getSpanEnd(o);
            if (startPosition < spanStart || endPosition > spanEnd) {
                return;
            }
            styles.add(5);
        } else if (o instanceof CustomTextColorSpan) {
            int spanStart = text.getSpanStart(o);
            int spanEnd = text.getSpanEnd(o);
            if (startPosition < spanStart || endPosition > spanEnd) {
                return;
            }
            styles.add(6);
            // Side effect: the static colour is set to this span's value; when several colour
            // spans qualify, the last one visited wins.
            NoteStyleUtils.textColor = ((CustomTextColorSpan) o).getColorString();
        } else if (o instanceof CustomBackgroundColorSpan) {
            int spanStart = text.getSpanStart(o);
            int spanEnd = text.getSpanEnd(o);
            if (startPosition < spanStart || endPosition > spanEnd) {
                return;
            }
            styles.add(7);
            NoteStyleUtils.backgroundColor = ((CustomBackgroundColorSpan) o).getColorString();
        } else if (o instanceof CustomTextSizeSpan) {
            int spanStart = text.getSpanStart(o);
            int spanEnd = text.getSpanEnd(o);
            if (startPosition < spanStart || endPosition > spanEnd) {
                return;
            }
            styles.add(8);
            NoteStyleUtils.textSize = ((CustomTextSizeSpan) o).getSize();
        }
    }

    private void restoreFocusSelection() {
        // Restores only when the saved position is above 0 and the view still has focus; otherwise
        // focus is cleared, including after a touch that began with the cursor at 0.
        if (savedSelectionStart > 0 && hasFocus()) setSelection(savedSelectionStart);
        else clearFocus();
    }

    public void updateStyleState(SpannableStringBuilder text) {
        String lineText = NoteLineUtils.getCursorLine(text.toString(), this);
        int cursorLineStart = NoteLineUtils.getCursorLineStart(text.toString(), this);
        // Looks at every span overlapping the cursor's line, from its start offset to start plus
        // line length.
        Object[] spans = text.getSpans(cursorLineStart, lineText.length() + cursorLineStart, Object.class);
        Set<Integer> styles = new HashSet<>();
        for (Object o : spans) {
            // The first line-level span found ends the loop, so inline spans that come after it in
            // the array are not collected.
            if (o instanceof MarkDownBulletSpan) {
                styles.add(30);
                break;
            } else if (o instanceof MarkDownQuoteSpan) {
                styles.add(31);
                break;
            } else if (o instanceof ListMarkerSpan) {
                styles.add(32);
                break;
            } else {
                collectSpanStyle(styles, o, text);
            }
        }

        if (styleChangeListener != null)
            styleChangeListener.onTextStyleChanged(styles);

    }

    public View.OnTouchListener getOnTouchListener() {
        return touchListener;
    }


    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Editable editable = getText();
        // Checks the one-character range starting at the selection start for marker spans.
        Object[] spans = editable.getSpans(selStart, selStart + 1, Object.class);
        boolean hasStyleMarkerSpan = false;
        for (Object span : spans) {
            if (span instanceof StyleMarkerSpan || span instanceof BulletMarkSpan) {
                hasStyleMarkerSpan = true;
                break;
            }
        }
        // Moves the selection start one past a marker span. setSelection re-enters this method, so the
        // check repeats at the new position, and this outer call still notifies the listener
        // afterwards with the shifted selection.
        if (hasStyleMarkerSpan) {
            selStart = selStart + 1;
            // Keeps the end from falling before the new start: a caret at 3 becomes 4..4.
            selEnd = Math.max(selEnd, selStart);
            setSelection(selStart, selEnd);
        }
        if (selectionChangeListener != null)
            selectionChangeListener.onSelectionChanged2(selStart, selEnd);

        // Styles are refreshed only when the text matches the previous event, so cursor moves
        // update them and edits do not; empty text is skipped.
        if (selStart >= 0 && !TextUtils.isEmpty(lastText) && lastText.equals(getText().toString())) {
            updateStyleState((SpannableStringBuilder) getText());
        }
        lastText = getText().toString();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 保存当前光标位置
            if (hasFocus()) {
                savedSelectionStart = getSelectionStart();
            } else {
                savedSelectionStart = 0;
            }
            return super.onTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (restoreSelectionOnUp) {
                restoreSelectionOnUp = false;
                // Posted so the restore runs after the superclass has handled the release, which
                // may itself move the cursor.
                post(this::restoreFocusSelection);
            }
            return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }


    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionChangeListener = listener;
    }

    public void setOnTextStyleChangeListener(OnTextStyleChangeListener listener) {
        this.styleChangeListener = listener;
    }

    public interface OnTextStyleChangeListener {
        void onTextStyleChanged(Set<Integer> styles);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged2(int selStart, int selEnd);
    }


    /**
     * Keeps a copy of the listener because View has no public getter for it; getOnTouchListener
     * returns this copy.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        super.setOnTouchListener(l);
        this.touchListener = l;
    }



}
