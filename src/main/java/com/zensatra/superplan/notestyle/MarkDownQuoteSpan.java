package com.zensatra.superplan.notestyle;

import android.text.style.QuoteSpan;

/** A quote line: the stripe in the given colour; keeps the line's text. */
public class MarkDownQuoteSpan extends QuoteSpan {

    private CharSequence text;

    public MarkDownQuoteSpan(int color) {
        super(color);
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }
}
