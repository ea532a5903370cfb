/*
 * Records one payment tied to a note: the note id and title, the noteUserId, an amount held as a
 * double, a pay time string, and the userId that owns the record. noteUserId and userId are
 * separate fields, so the two users may differ; the accessors copy values without any checks.
 */
package com.zensatra.superplan.bean.model;

public class TradeRecord {
    private String noteId;
    private String noteTitle;
    private String noteUserId;
    /**
     * Held as a double, so sums over many records can drift by rounding.
     */
    private double amount;
    private  String payTime;
    private String userId;//交易记录属于的用户

    public double getAmount() {
        return amount;
    }

    public String getNoteId() {
        return noteId;
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public String getNoteUserId() {
        return noteUserId;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }

    public void setNoteUserId(String noteUserId) {
        this.noteUserId = noteUserId;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
