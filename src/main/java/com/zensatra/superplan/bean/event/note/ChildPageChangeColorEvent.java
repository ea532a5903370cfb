/*
 * Holds the id of the note that a child page belongs to, set in the constructor and replaceable
 * afterwards.
 */
package com.zensatra.superplan.bean.event.note;

public class ChildPageChangeColorEvent {
    /**
     * 附属页面所属笔记的id
     */
    private String parentNoteId;

    public ChildPageChangeColorEvent(String parentNoteId) {
        this.parentNoteId = parentNoteId;
    }

    public String getParentNoteId() {
        return parentNoteId;
    }

    public void setParentNoteId(String parentNoteId) {
        this.parentNoteId = parentNoteId;
    }
}
