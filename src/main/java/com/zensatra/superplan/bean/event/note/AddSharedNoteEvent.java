package com.zensatra.superplan.bean.event.note;

/**
 * A note was shared with the user.
 */
public class AddSharedNoteEvent {
    private String noteId;

    public AddSharedNoteEvent(String noteId) {
        this.noteId = noteId;
    }

    public String getNoteId() {
        return noteId;
    }
}
