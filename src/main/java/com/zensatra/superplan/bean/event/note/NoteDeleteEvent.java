package com.zensatra.superplan.bean.event.note;

/**
 * A note (or a block note inside editBeanId) was deleted.
 */
public class NoteDeleteEvent {
    private String noteId;
    private Long editBeanId;

    public NoteDeleteEvent(String noteId, Long editBeanId) {
        this.noteId = noteId;
        this.editBeanId = editBeanId;
    }

    public String getNoteId() {
        return noteId;
    }

    public Long getEditBeanId() {
        return editBeanId;
    }
}
