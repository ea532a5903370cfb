/*
 * Pairs a recorder id with a note id and an operation, each a private String with a plain getter
 * and setter. Nothing is checked, so any value, including null, is accepted.
 */
package com.zensatra.superplan.db.model;

public class NoteRecorder {
    private String recorderId   ;
    private String noteId   ;
    private String operate   ;

    public String getRecorderId() {
        return recorderId;
    }

    public void setRecorderId(String recorderId) {
        this.recorderId = recorderId;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }
}
