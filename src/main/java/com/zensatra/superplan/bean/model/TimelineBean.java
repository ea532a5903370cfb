/*
 * Describes one timeline entry: a boxed objectId, a display title, a creation time string, an int
 * objectType, and a note id, note title and cover. objectType starts at 0 and objectId at null,
 * and nothing here ties objectType to whether objectId or the note fields are filled.
 */
package com.zensatra.superplan.bean.model;

/**
 * 历史记录条目
 */
public class TimelineBean {
    /**
     * A Long, while noteId is a String, so the two kinds of id cannot be compared directly.
     */
    private Long objectId;
    private String title;//显示的标题
    private String createTime;
    private int objectType=0;//对象类型
    private String noteId;
    private String noteTitle;
    private String surfaceicon;

    public String getCreateTime() {
        return createTime;
    }

    public String getNoteId() {
        return noteId;
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public Long getObjectId() {
        return objectId;
    }

    public int getObjectType() {
        return objectType;
    }

    public String getSurfaceicon() {
        return surfaceicon;
    }

    public String getTitle() {
        return title;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public void setSurfaceicon(String surfaceicon) {
        this.surfaceicon = surfaceicon;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
