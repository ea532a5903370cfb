/*
 * Carries the fields of a note request: a user id, the view's note id, the originating note id,
 * the table block's parent id, the view's attributes as JSON, server times and an edit block id.
 */
package com.zensatra.superplan.bean.note;

public class RequestNoteBean {
    /**
     * Every field, ids and times included, is a String with no default, so any field left unset
     * reads null.
     */
    private String userId;
    private String noteId;//视图上笔记的id
    private String originNoteId;//表格块引用的文件的id
    private String parentId;//表格的块id
    /**
     * Kept as a ready-made JSON string rather than a list. The attribute list must be serialized
     * before it is set here and parsed after it is read.
     */
    private String noteAttrListJson;//视图上包含的属性名称列表
    private String updateTime;//请求的时候的服务器时间
    private String createTime;//请求的时候的服务器时间

    private String editBeanId;

    public String getCreateTime() {
        return createTime;
    }

    public String getEditBeanId() {
        return editBeanId;
    }

    public String getNoteAttrListJson() {
        return noteAttrListJson;
    }

    public String getNoteId() {
        return noteId;
    }

    public String getOriginNoteId() {
        return originNoteId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEditBeanId(String editBeanId) {
        this.editBeanId = editBeanId;
    }

    public void setNoteAttrListJson(String noteAttrListJson) {
        this.noteAttrListJson = noteAttrListJson;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setOriginNoteId(String originNoteId) {
        this.originNoteId = originNoteId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
