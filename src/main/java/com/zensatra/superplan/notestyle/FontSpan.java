/*
 * Style span that sets fake bold on the paint in both the draw pass and the measure pass, so
 * measured width matches drawn glyphs. Only style reaches the parent; the other constructor
 * arguments are not stored.
 */
package com.zensatra.superplan.notestyle;

import android.annotation.SuppressLint;
import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * Span that renders its text with fake bold
 */
@SuppressLint("ParcelCreator")
public class FontSpan extends StyleSpan {

    public FontSpan(float textScale, int style, int fontFlags) {
        super(style);
    }

    public void setFontFamily(String mFontFamily) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setFakeBoldText(true);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setFakeBoldText(true);
    }
}
