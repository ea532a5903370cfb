package com.zensatra.superplan.bean.event.note;

/**
 * Text of the form cell being edited.
 */
public class FormEditTextChangeEvent {
    private String text;

    public FormEditTextChangeEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
