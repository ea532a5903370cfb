/*
 * Style span that applies its parent style and then multiplies the paint's text size by textScale.
 */
package com.zensatra.superplan.notestyle;

import android.annotation.SuppressLint;
import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * Style span that also scales the text size
 */
@SuppressLint("ParcelCreator")
public class ItalicSpan extends StyleSpan {
    private final float textScale;

    public ItalicSpan(float textScale, int style, int fontFlags) {
        super(style);
        this.textScale = textScale;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Reusing the measure path makes the drawn size equal the measured size, for example 1.5
        // times 20 px gives 30 px in both.
        updateMeasureState(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        super.updateMeasureState(paint);
        paint.setTextSize(textScale * paint.getTextSize());
    }

}
