package com.zensatra.superplan.bean.event.note;

/**
 * The note title block was edited.
 */
public class EditTitleEvent {
    private String title;

    public EditTitleEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
