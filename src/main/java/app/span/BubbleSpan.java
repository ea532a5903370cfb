/*
 * Replaces its text run with a rounded bubble. getSize reserves the text width plus radius pixels,
 * and draw fills that width, then draws the text shifted by half the radius so the padding is
 * split evenly on both sides.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/** Inline code ("`code`" in markdown): the text drawn on a rounded grey bubble. */
public class BubbleSpan extends ReplacementSpan {

    private static final int BUBBLE_COLOR = 0xFFEEEFF3;
    private static final int TEXT_COLOR = 0xFFD6336C;

    private final int radius;

    public BubbleSpan(int radius) {
        this.radius = radius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Example: text 40.4 px wide with radius 12 reserves 52 px, while draw fills the unrounded
        // 52.4.
        return Math.round(paint.measureText(text, start, end)) + radius;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        int color = paint.getColor();
        paint.setColor(BUBBLE_COLOR);
        float width = paint.measureText(text, start, end) + radius;
        canvas.drawRoundRect(new RectF(x, top, x + width, bottom), radius / 2f, radius / 2f, paint);
        paint.setColor(TEXT_COLOR);
        canvas.drawText(text, start, end, x + radius / 2f, y, paint);
        // The caller's colour is put back because the same Paint draws the rest of the line.
        paint.setColor(color);
    }
}
