/*
 * Mutable holder for a note's id and content, plus referenceUnitId, fromdevice and an optional
 * topic id and title, each behind a plain getter and setter.
 */
package com.zensatra.superplan.bean.requestbean;

public class AddNoteRqbean {
    /**
     * The note id is a string here, unlike the numeric ids below.
     */
    private String noteId;
    private String content;
    /**
     * referenceUnitId and topicId are boxed Long, so either can be left null when it is not set.
     */
    private Long referenceUnitId;
    private String fromdevice;
    private Long topicId;
    private String topicTitle;

    public Long getTopicId() {
        return topicId;
    }

    public void setTopicId(Long topicId) {
        this.topicId = topicId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getReferenceUnitId() {
        return referenceUnitId;
    }

    public void setReferenceUnitId(Long referenceUnitId) {
        this.referenceUnitId = referenceUnitId;
    }

    public String getFromdevice() {
        return fromdevice;
    }

    public void setFromdevice(String fromdevice) {
        this.fromdevice = fromdevice;
    }
}
