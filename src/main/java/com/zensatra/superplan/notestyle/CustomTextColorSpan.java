/*
 * Foreground-colour span built from a colour string that keeps that string for getColorString.
 * Color.parseColor throws IllegalArgumentException for an unparseable string.
 */
package com.zensatra.superplan.notestyle;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

public class CustomTextColorSpan extends ForegroundColorSpan {

    private String colorString;

    public CustomTextColorSpan(String colorString) {
        super(Color.parseColor(colorString));
        this.colorString = colorString;
    }

    public String getColorString() {
        return colorString;
    }

    public void setText(CharSequence text) {
    }
}
