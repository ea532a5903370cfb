/*
 * Draws a horizontal rule in place of its text. getSize returns 0 so the marks take no width, and
 * draw strokes a 2 px line of the given width through the vertical middle of the line box.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/** A markdown rule ("---"): the marks give way to a thin line as wide as the screen. */
public class ThemeSpan extends ReplacementSpan {

    private static final int RULE_COLOR = 0xFFD0D4DC;

    private final int width;

    public ThemeSpan(int width) {
        this.width = width;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return 0;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        int color = paint.getColor();
        float strokeWidth = paint.getStrokeWidth();
        paint.setColor(RULE_COLOR);
        paint.setStrokeWidth(2);
        // Example: top 100 and bottom 140 put the rule at 120.
        float middle = (top + bottom) / 2f;
        canvas.drawLine(x, middle, x + width, middle, paint);
        // Colour and stroke width are restored since the same Paint draws the following text.
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
    }
}
