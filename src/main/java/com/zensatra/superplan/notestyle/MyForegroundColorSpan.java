package com.zensatra.superplan.notestyle;

import android.text.style.ForegroundColorSpan;

public class MyForegroundColorSpan extends ForegroundColorSpan {

    private CharSequence text;

    /**
     * Takes a colour int; the text stored by setText has no effect on drawing.
     */
    public MyForegroundColorSpan(int color) {
        super(color);
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }
}
