/*
 * Mutable holder pairing a note id String with an int page index; the index reads 0 until set and
 * is not range-checked.
 */
package com.zensatra.superplan.bean.requestbean;

public class NoteIdRqBean {
    private String noteId;
    private int pageIndex;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
