/*
 * Describes one attribute attached to a note block: the note and parent block it belongs to, its
 * type, name and id, a current value and a list of values. EditBean's factories fill the value
 * list and use attrId as a view's grouping key.
 */
package com.zensatra.superplan.bean.note;

import java.util.ArrayList;
import java.util.List;

public class NoteAttr {
    private String noteId;
    private String parentId;
    private String attrType;
    private String attrName;
    private String attrId;
    private String attrValue;
    /**
     * Starts as an empty list, which the factories append to directly through getValueList.
     */
    private List<String> valueList = new ArrayList<>();

    /**
     * Builds a new instance carrying the six string fields. valueList is not carried over, so the
     * copy has its own empty list from the field initializer.
     */
    public NoteAttr copy(){
        NoteAttr noteAttr=new NoteAttr();
        noteAttr.setNoteId(this.noteId);
        noteAttr.setParentId(this.parentId);
        noteAttr.setAttrType(this.attrType);
        noteAttr.setAttrName(this.attrName);
        noteAttr.setAttrId(this.attrId);
        noteAttr.setAttrValue(this.attrValue);
        return noteAttr;
    }

    public String getAttrId() {
        return attrId;
    }

    public String getAttrName() {
        return attrName;
    }

    public String getAttrType() {
        return attrType;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public String getNoteId() {
        return noteId;
    }

    public String getParentId() {
        return parentId;
    }

    public List<String> getValueList() {
        return valueList;
    }


    public void setAttrId(String attrId) {
        this.attrId = attrId;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public void setAttrType(String attrType) {
        this.attrType = attrType;
    }

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setValueList(List<String> valueList) {
        this.valueList = valueList;
    }
}
