/*
 * Carries a note id, an edit bean id and a NoteAttr as one mutable object. It has the same three
 * fields, constructor order and accessors as the add and edit NoteAttr events.
 */
package com.zensatra.superplan.bean.event.note;

import com.zensatra.superplan.bean.note.NoteAttr;

public class DeleteNoteAttrEvent {
    private String noteId;
    private String editBeanId;
    private NoteAttr noteAttr;

    /**
     * Keeps each argument by reference with no null check, so a null NoteAttr reaches whoever
     * calls getNoteAttr.
     */
    public DeleteNoteAttrEvent(String noteId, String editBeanId, NoteAttr noteAttr) {
        this.noteId = noteId;
        this.editBeanId = editBeanId;
        this.noteAttr = noteAttr;
    }

    public String getEditBeanId() {
        return editBeanId;
    }

    public NoteAttr getNoteAttr() {
        return noteAttr;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setEditBeanId(String editBeanId) {
        this.editBeanId = editBeanId;
    }

    public void setNoteAttr(NoteAttr noteAttr) {
        this.noteAttr = noteAttr;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }
}
