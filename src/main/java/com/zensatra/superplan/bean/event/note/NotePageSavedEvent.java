/*
 * Pairs a note id with a boxed Long edit bean id, which may be null.
 */
package com.zensatra.superplan.bean.event.note;

public class NotePageSavedEvent {
    private Long editBeanId;
    private String noteId;

    /**
     * The note id comes first, unlike the field order. A primitive long passed here is autoboxed.
     */
    public NotePageSavedEvent(String noteId, Long editBeanId) {
        this.noteId = noteId;
        this.editBeanId = editBeanId;
    }

    public Long getEditBeanId() {
        return editBeanId;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setEditBeanId(Long editBeanId) {
        this.editBeanId = editBeanId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }


}
