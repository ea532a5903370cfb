/*
 * Holds the display settings for a note's board, grouped-list, form and tag blocks as a plain
 * mutable bean. EditBean's factory methods create one of these for each such block. The board and
 * grouped-list factories point groupByAttrId at the attribute they generate, so those views group
 * notes by that attribute's values.
 */
package com.zensatra.superplan.bean.note;

import java.util.ArrayList;
import java.util.List;

/**
 * 看板和分组的的配置
 */
public class BlockViewConfig {
    //显示类型
    private int displayType;
    /**
     * Holds the attrId of a NoteAttr in the owning EditBean. The default board and grouped-list
     * factories set it to the attribute they create; it is null until set.
     */
    private String groupByAttrId;
    /**
     * Starts as an empty mutable list, so callers can add to it without a null check. That holds
     * unless a setter replaces it with null, and the same applies to the other two lists.
     */
    private List<Integer> groupListExpandStatus = new ArrayList<>();
    //卡片隐藏属性值 选择性显示 勾选包含的不显示
    private List<String> hideValueList = new ArrayList<>();
    /**
     * Defaults to a horizontal layout at scale 1, so a new config draws an unscaled horizontal
     * view until these are changed.
     */
    private boolean horizontal = true;
    private float scale = 1;
    private int scrollX;
    //显示的属性列表
    private List<String> visibilityAttr = new ArrayList<>();
    /**
     * Defaults to true and 1 rather than Java's zero values, so a freshly built config differs
     * from an all-zero one.
     */
    private boolean leftDrawableVisibility = true;
    private int markColor = 1;


    public int getDisplayType() {
        return displayType;
    }

    public String getGroupByAttrId() {
        return groupByAttrId;
    }

    public List<Integer> getGroupListExpandStatus() {
        return groupListExpandStatus;
    }

    public List<String> getHideValueList() {
        return hideValueList;
    }

    public int getMarkColor() {
        return markColor;
    }

    public float getScale() {
        return scale;
    }

    public int getScrollX() {
        return scrollX;
    }

    public List<String> getVisibilityAttr() {
        return visibilityAttr;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isLeftDrawableVisibility() {
        return leftDrawableVisibility;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setGroupByAttrId(String groupByAttrId) {
        this.groupByAttrId = groupByAttrId;
    }

    public void setGroupListExpandStatus(List<Integer> groupListExpandStatus) {
        this.groupListExpandStatus = groupListExpandStatus;
    }

    public void setHideValueList(List<String> hideValueList) {
        this.hideValueList = hideValueList;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public void setLeftDrawableVisibility(boolean leftDrawableVisibility) {
        this.leftDrawableVisibility = leftDrawableVisibility;
    }

    public void setMarkColor(int markColor) {
        this.markColor = markColor;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    public void setVisibilityAttr(List<String> visibilityAttr) {
        this.visibilityAttr = visibilityAttr;
    }
}
