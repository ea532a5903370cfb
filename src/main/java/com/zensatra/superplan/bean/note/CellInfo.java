/*
 * Describes one table cell: its index, merge data, text, colors, size, bold flag and a function
 * string. FormData keeps these in a flat list and hands them out through getCellInfo. The copy
 * constructor builds an independent cell whose merge index list is a new list.
 */
package com.zensatra.superplan.bean.note;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CellInfo {
    //第几个
    private int index;
    //合并空白
    private int merge;
    /**
     * Starts empty rather than null. The copy constructor streams over the source's list, so
     * copying a cell whose list was set to null throws NullPointerException.
     */
    private List<Integer> mergeIndexList =new ArrayList<>();
    private String text;
    private String textColor;
    private int width;
    private int height;
    private boolean boldStyle;
    private String function;
    private String backgroundColor;

    public CellInfo() {
    }

    /**
     * Copies every field. Strings are shared references, being immutable, while mergeIndexList is
     * rebuilt, so adding or removing indexes on the copy leaves the source untouched.
     */
    public CellInfo(CellInfo cellInfo) {
        this.index = cellInfo.getIndex();
        this.merge = cellInfo.getMerge();
        this.text = cellInfo.getText();
        this.backgroundColor = cellInfo.getBackgroundColor();
        this.boldStyle = cellInfo.boldStyle;
        this.textColor = cellInfo.getTextColor();
        this.width = cellInfo.getWidth();
        this.height = cellInfo.getHeight();
        this.function = cellInfo.getFunction();
        // map(Integer::new) boxes each value afresh and collect builds a new list; for example, a
        // source holding [2, 3] yields a separate list [2, 3].
        this.mergeIndexList=cellInfo.getMergeIndexList().stream().map(Integer::new).collect(Collectors.toList());
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getFunction() {
        return function;
    }

    public int getHeight() {
        return height;
    }

    public int getIndex() {
        return index;
    }

    public int getMerge() {
        return merge;
    }

    public List<Integer> getMergeIndexList() {
        return mergeIndexList;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getWidth() {
        return width;
    }

    public boolean isBoldStyle() {
        return boldStyle;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBoldStyle(boolean boldStyle) {
        this.boldStyle = boldStyle;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMerge(int merge) {
        this.merge = merge;
    }

    public void setMergeIndexList(List<Integer> mergeIndexList) {
        this.mergeIndexList = mergeIndexList;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
