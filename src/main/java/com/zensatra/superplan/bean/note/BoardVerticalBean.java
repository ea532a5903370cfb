/*
 * Carries one column of a board: an attribute value, its fallback value, the attribute's name and
 * the notes grouped under that value.
 */
package com.zensatra.superplan.bean.note;

import com.zensatra.superplan.db.model.Note;

import java.util.List;

public class BoardVerticalBean {
    private String attrValue;
    private String defaultAttrValue;
    private String attrName;
    /**
     * Null until setDataList is called. The getter returns the stored list itself, so changes a
     * caller makes to it show up here.
     */
    private List<Note> dataList;

    public String getAttrName() {
        return attrName;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public List<Note> getDataList() {
        return dataList;
    }

    public String getDefaultAttrValue() {
        return defaultAttrValue;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }

    public void setDataList(List<Note> dataList) {
        this.dataList = dataList;
    }

    public void setDefaultAttrValue(String defaultAttrValue) {
        this.defaultAttrValue = defaultAttrValue;
    }
}
