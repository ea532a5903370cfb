/*
 * Carries a note id, an edit bean id and a NoteAttr as one mutable object. The constructor fills
 * all three fields, and each setter replaces one of them later without any check.
 */
package com.zensatra.superplan.bean.event.note;

import com.zensatra.superplan.bean.note.NoteAttr;

public class AddNoteAttrEvent {
    private String noteId;
    private String editBeanId;
    private NoteAttr noteAttr;


    /**
     * Stores the three arguments as given, so null ids or a null NoteAttr are kept and only show
     * up when a getter is read.
     */
    public AddNoteAttrEvent(String noteId, String editBeanId, NoteAttr noteAttr) {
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
