/*
 * Carries one set of text style values: a background colour, a text colour and a bold flag, each
 * with a plain getter and setter and no logic.
 */
package com.zensatra.superplan.bean.note;

//样式复制bean
public class StyleCopy {
    private String backgroundColor;
    private String textColor;
    private boolean isBold;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }
}
