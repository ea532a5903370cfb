/*
 * A tap flips the shared StyleMarkerSpan. When the widget holds spannable text, it then rebuilds
 * the strikethrough of the task line and redraws. The line is the ListMarkerSpan touching this
 * span's start whose marker is the same object.
 */
package app.tasklist;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zensatra.superplan.notestyle.tasklist.TaskListStrikethroughSpan;

/**
 * Lies over a task line's checkbox and keeps the line's text. A tap toggles the checkbox and the
 * strikethrough of the line (the range of its ListMarkerSpan).
 */
public class TaskListTextSpan extends ClickableSpan {

    private final StyleMarkerSpan markerSpan;
    private CharSequence text;

    public TaskListTextSpan(StyleMarkerSpan markerSpan) {
        this.markerSpan = markerSpan;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void updateText(CharSequence text) {
        this.text = text;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Drawn by the checkbox, not as a link.
    }

    @Override
    public void onClick(View widget) {
        // The flag flips before the strikethrough is rebuilt, since toggleStrikethrough reads the
        // new value.
        markerSpan.setChecked(!markerSpan.isChecked());
        if (widget instanceof TextView && ((TextView) widget).getText() instanceof Spannable) {
            toggleStrikethrough((Spannable) ((TextView) widget).getText());
        }
        // The box is drawn from the flag, so the view must redraw even when its text is not
        // spannable.
        widget.invalidate();
    }

    private void toggleStrikethrough(Spannable text) {
        int start = text.getSpanStart(this);
        for (ListMarkerSpan line : text.getSpans(start, start, ListMarkerSpan.class)) {
            // Only the line holding this very marker instance is changed, so a neighbouring line
            // that touches the same offset is left alone.
            if (line.getMarkerSpan() != markerSpan) {
                continue;
            }
            int end = text.getSpanEnd(line);
            // Old strikethrough spans in the range are removed first so toggles never stack. A
            // checked box then gets one new span from the checkbox to the line's end.
            for (TaskListStrikethroughSpan strike : text.getSpans(start, end, TaskListStrikethroughSpan.class)) {
                text.removeSpan(strike);
            }
            if (markerSpan.isChecked()) {
                text.setSpan(new TaskListStrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
