/*
 * Holds a boxed Long planUnitId, which is null until set, together with noteId and content
 * strings; all three have plain getters and setters and are not checked.
 */
package com.zensatra.superplan.bean.requestbean;

public class EditPlanUnitRqbean {
    private Long planUnitId;
    private String noteId;
    private String content;

    public Long getPlanUnitId() {
        return planUnitId;
    }

    public void setPlanUnitId(Long planUnitId) {
        this.planUnitId = planUnitId;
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


}
