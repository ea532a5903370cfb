package com.zensatra.superplan.db.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zensatra.superplan.bean.note.NoteAnnotation;
import com.zensatra.superplan.bean.note.NoteAttr;
import java.util.ArrayList;
import java.util.List;

/**
 * A note as kept locally (table myNote) and on the server; times are "yyyy-MM-dd HH:mm:ss".
 */
public class Note {
    private String noteId;
    private String parentId;
    private String folderId;
    private String editBeanId;
    private String originNoteId;
    private String userId;
    private String noteTitle;
    private String content;
    private String jsonContent;
    private String noteAttrListJson;
    private String annotationListJson;
    private String createTime;
    private String updateTime;
    private int scrollY;
    private int noteColor;
    private int shared;
    private int sharePermission;
    private int paid;
    private double notePrice;
    private int orderId;
    private int fullLoad;
    // Lists parsed from the JSON columns on first use; not sent to the server.
    private transient List<NoteAttr> noteAttrs;
    private transient List<NoteAnnotation> noteAnnotationList;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getEditBeanId() {
        return editBeanId;
    }

    public void setEditBeanId(String editBeanId) {
        this.editBeanId = editBeanId;
    }

    public String getOriginNoteId() {
        return originNoteId;
    }

    public void setOriginNoteId(String originNoteId) {
        this.originNoteId = originNoteId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getJsonContent() {
        return jsonContent;
    }

    public void setJsonContent(String jsonContent) {
        this.jsonContent = jsonContent;
    }

    public String getNoteAttrListJson() {
        return noteAttrListJson;
    }

    public void setNoteAttrListJson(String noteAttrListJson) {
        this.noteAttrListJson = noteAttrListJson;
        noteAttrs = null;
    }

    public void setAnnotationListJson(String annotationListJson) {
        this.annotationListJson = annotationListJson;
        noteAnnotationList = null;
    }

    /** The block attributes, never null; callers edit the list and write it back as JSON. */
    public List<NoteAttr> getNoteAttrs() {
        if (noteAttrs == null) {
            noteAttrs = parse(noteAttrListJson, new TypeToken<List<NoteAttr>>() {
            });
            if (noteAttrs == null) {
                noteAttrs = new ArrayList<>();
            }
        }
        return noteAttrs;
    }

    /** The word annotations, or null when the note has none. */
    public List<NoteAnnotation> getNoteAnnotationList() {
        if (noteAnnotationList == null) {
            noteAnnotationList = parse(annotationListJson, new TypeToken<List<NoteAnnotation>>() {
            });
        }
        return noteAnnotationList;
    }

    private static <T> List<T> parse(String json, TypeToken<List<T>> type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getAnnotationListJson() {
        return annotationListJson;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    public int getNoteColor() {
        return noteColor;
    }

    public void setNoteColor(int noteColor) {
        this.noteColor = noteColor;
    }

    public int getShared() {
        return shared;
    }

    public void setShared(int shared) {
        this.shared = shared;
    }

    public int getSharePermission() {
        return sharePermission;
    }

    public void setSharePermission(int sharePermission) {
        this.sharePermission = sharePermission;
    }

    public int getPaid() {
        return paid;
    }

    public double getNotePrice() {
        return notePrice;
    }

    public void setNotePrice(double notePrice) {
        this.notePrice = notePrice;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getFullLoad() {
        return fullLoad;
    }

    public void setFullLoad(int fullLoad) {
        this.fullLoad = fullLoad;
    }
}
