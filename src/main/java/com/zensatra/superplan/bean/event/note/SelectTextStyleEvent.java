/*
 * Carries a set of integer text style codes.
 */
package com.zensatra.superplan.bean.event.note;

import java.util.Set;

public class SelectTextStyleEvent {
    private Set<Integer> textStyles;

    /**
     * Keeps the caller's set reference rather than a copy, so later changes to that set show
     * through getTextStyles.
     */
    public SelectTextStyleEvent(Set<Integer> textStyles) {
        this.textStyles = textStyles;
    }

    public Set<Integer> getTextStyles() {
        return textStyles;
    }

    public void setTextStyles(Set<Integer> textStyles) {
        this.textStyles = textStyles;
    }
}
