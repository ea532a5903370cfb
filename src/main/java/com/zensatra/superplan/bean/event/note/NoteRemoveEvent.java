package com.zensatra.superplan.bean.event.note;

/**
 * A block note was moved out of its parent editBeanId.
 */
public class NoteRemoveEvent {
    private String noteId;
    private Long editBeanId;

    public NoteRemoveEvent(String noteId, Long editBeanId) {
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
