/*
 * Shrinks text to three quarters of its size and raises its baseline by half the new ascent, both
 * when drawing and when measuring, forming a superscript.
 */
package app.text;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class SuperscriptSpan extends MetricAffectingSpan {
    private void applyStyle(TextPaint paint) {
        paint.setTextSize(paint.getTextSize() * 0.75f);
        float baseAscent = paint.ascent();
        // ascent() is negative and is taken after shrinking, so adding half of it moves the text
        // up. For example, an ascent of -28 shifts it by -14.
        paint.baselineShift += (int) (baseAscent / 2f);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        applyStyle(tp);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        applyStyle(tp);
    }
}
