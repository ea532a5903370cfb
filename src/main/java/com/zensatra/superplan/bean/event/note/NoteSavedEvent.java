/*
 * Holds the id of the saved note and a flag telling whether that note was newly added.
 */
package com.zensatra.superplan.bean.event.note;

public class NoteSavedEvent {
    /**
     * 笔记正在编辑中的笔记的id
     * note id for note
     */
    private String noteId;
    /**
     * Read through isNewAdd() and written through setNewAdd().
     */
    private boolean isNewAdd;

    public NoteSavedEvent(String noteId, boolean isNewAdd) {
        this.noteId = noteId;
        this.isNewAdd = isNewAdd;
    }

    public String getNoteId() {
        return noteId;
    }

    public boolean isNewAdd() {
        return isNewAdd;
    }

    public void setNewAdd(boolean newAdd) {
        isNewAdd = newAdd;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }
}
