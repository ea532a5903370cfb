/*
 * Carries two plain values for removing a block span: the current line's text and a selection
 * offset for the quote start. Neither value is checked.
 */
package com.zensatra.superplan.bean.note;

/**
 * 移除块
 */
public class RemoveSpanBean {
    private String currentLine;
    private int selectionQuoteStart;

    public String getCurrentLine() {
        return currentLine;
    }

    public int getSelectionQuoteStart() {
        return selectionQuoteStart;
    }

    public void setCurrentLine(String currentLine) {
        this.currentLine = currentLine;
    }

    public void setSelectionQuoteStart(int selectionQuoteStart) {
        this.selectionQuoteStart = selectionQuoteStart;
    }
}
