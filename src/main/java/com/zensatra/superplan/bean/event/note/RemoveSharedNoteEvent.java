package com.zensatra.superplan.bean.event.note;

/**
 * A shared note was taken back.
 */
public class RemoveSharedNoteEvent {
    private String noteId;

    public RemoveSharedNoteEvent(String noteId) {
        this.noteId = noteId;
    }

    public String getNoteId() {
        return noteId;
    }
}
