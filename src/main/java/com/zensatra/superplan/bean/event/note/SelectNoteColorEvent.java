/*
 * Immutable pair of a note id and a chosen colour, both fixed at construction; color is a boxed
 * Integer, so it may be null.
 */
package com.zensatra.superplan.bean.event.note;

/**
 * A colour was picked for a note.
 */
public class SelectNoteColorEvent {
    private String noteId;
    private Integer color;

    public SelectNoteColorEvent(String noteId, Integer color) {
        this.noteId = noteId;
        this.color = color;
    }

    public String getNoteId() {
        return noteId;
    }

    public Integer getColor() {
        return color;
    }
}
