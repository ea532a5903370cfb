/*
 * Background-colour span built from a colour string that keeps that string for getColorString.
 * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
 */
package com.zensatra.superplan.notestyle;

import android.graphics.Color;
import android.text.style.BackgroundColorSpan;

public class CustomBackgroundColorSpan extends BackgroundColorSpan {

    private String colorString;

    public CustomBackgroundColorSpan(String colorString) {
        super(Color.parseColor(colorString));
        this.colorString = colorString;
    }

    public String getColorString() {
        return colorString;
    }

    public void setText(CharSequence text) {
    }
}
