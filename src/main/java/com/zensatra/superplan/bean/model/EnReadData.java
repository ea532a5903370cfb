/*
 * Holds a translation string, which stays null until set, and a display flag that starts false and
 * is read through isShowTranslate and written through setShowTranslate.
 */
package com.zensatra.superplan.bean.model;

public class EnReadData {
    private String textTranslate;
    private boolean isShowTranslate=false;

    public String getTextTranslate() {
        return textTranslate;
    }

    public boolean isShowTranslate() {
        return isShowTranslate;
    }

    public void setShowTranslate(boolean showTranslate) {
        isShowTranslate = showTranslate;
    }

    public void setTextTranslate(String textTranslate) {
        this.textTranslate = textTranslate;
    }
}
