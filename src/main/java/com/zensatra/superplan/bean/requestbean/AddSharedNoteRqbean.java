/*
 * Holds three string ids, noteId, userId and noteUserId, as separate fields with plain accessors;
 * none of them is derived from another.
 */
package com.zensatra.superplan.bean.requestbean;

public class AddSharedNoteRqbean {
    private String noteId;
    private String userId;
    private String noteUserId;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNoteUserId() {
        return noteUserId;
    }

    public void setNoteUserId(String noteUserId) {
        this.noteUserId = noteUserId;
    }
}
