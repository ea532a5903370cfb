package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/** A theme band behind every line of the text, as wide as the screen. */
public class ThemeSpan implements LineBackgroundSpan {

    private static final int BAND_COLOR = 0xFFF3F6FB;

    private final int width;

    public ThemeSpan(int width) {
        this.width = width;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
                               int bottom, CharSequence text, int start, int end, int lineNumber) {
        int color = paint.getColor();
        paint.setColor(BAND_COLOR);
        canvas.drawRect(left, top, left + width, bottom, paint);
        paint.setColor(color);
    }
}
