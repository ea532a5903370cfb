/*
 * Absolute-size span whose size is in density-independent pixels (dip set to true), also holding a
 * CharSequence through setText and getText.
 */
package com.zensatra.superplan.notestyle;

import android.text.style.AbsoluteSizeSpan;

public class CustomTextSizeSpan extends AbsoluteSizeSpan {
    private CharSequence text;

    public CustomTextSizeSpan(int size) {
        super(size, true);
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }
}
