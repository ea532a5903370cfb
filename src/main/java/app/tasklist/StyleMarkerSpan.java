/*
 * Replaces the task prefix with a square box whose look depends on a mutable checked flag, which
 * TaskListTextSpan flips on a tap. getSize reserves one and a half text heights, so a gap follows
 * the box, and draw sizes the box from the text size and sits it on the baseline.
 */
package app.tasklist;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

import app.style.ColorStateSpec;

/**
 * Draws the "- [ ] " prefix of a task line as a checkbox: an outline when open, a filled box with
 * a check mark (in the marker typeface) when checked.
 */
public class StyleMarkerSpan extends ReplacementSpan {

    private final Typeface typeface;
    private final ColorStateSpec colors;
    private boolean checked;

    public StyleMarkerSpan(Typeface typeface, ColorStateSpec colors, boolean checked) {
        this.typeface = typeface;
        this.colors = colors;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Example: 40 px text reserves 60 px, of which the box takes 36.
        return Math.round(paint.getTextSize() * 1.5f);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        Typeface face = paint.getTypeface();
        // The box spans from side pixels above baseline y down to the baseline, starting at the
        // span's x.
        float side = paint.getTextSize() * 0.9f;
        RectF box = new RectF(x, y - side, x + side, y);
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.checkedFillColor);
            // Corners are rounded by a sixth of the side: 6 px for a 36 px box.
            canvas.drawRoundRect(box, side / 6, side / 6, paint);
            paint.setColor(colors.checkMarkColor);
            paint.setTypeface(typeface);
            // The check mark is centred horizontally in the box and lifted 15% of the side above
            // the baseline.
            canvas.drawText("\u2713", box.centerX() - paint.measureText("\u2713") / 2, y - side * 0.15f, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(colors.normalOutlineColor);
            canvas.drawRoundRect(box, side / 6, side / 6, paint);
        }
        // Colour, style and typeface are restored because the same Paint draws the rest of the
        // line.
        paint.setColor(color);
        paint.setStyle(style);
        paint.setTypeface(face);
    }
}
