/*
 * Mutable pair of a target note id and a title; the title is stored apart from that note, so
 * nothing here keeps the two in step.
 */
package com.zensatra.superplan.bean.note;

/**
 * A block that links to another note (page).
 */
public class NotePage {
    private String noteId;
    private String noteTitle;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }
}
