/*
 * Records one step of a note's edit history as a node in a doubly linked list joined through pre
 * and next. A node can hold text state, such as content, caret selection and earlier content
 * length. It can also hold block-operation data: the affected block, its position and a removed
 * block's id.
 */
package com.zensatra.superplan.bean.note;

import android.text.SpannableStringBuilder;

/**
 * 笔记编辑历史的节点
 */
public class HistoryNode {

    private int selection;
    private EditBean blockEditBean;
    private Long id;
    /**
     * Starts at -1 until setBlockOperation is called, so a node built without a block operation
     * reads -1.
     */
    private int blockOperation = -1;//操作标志
    private int blockPosition;
    private Long deleteNormalBeanId;//删除的普通block的id

    /**
     * Defaults to an empty builder rather than null, so getContent returns a usable object even
     * before setContent is called.
     */
    private SpannableStringBuilder content = new SpannableStringBuilder("");
    private int preContentLength;
    /**
     * Public as well as exposed through getters and setters, so links can be changed directly.
     * Both links start null.
     */
    public HistoryNode pre;
    public HistoryNode next;

    public EditBean getBlockEditBean() {
        return blockEditBean;
    }


    public int getBlockOperation() {
        return blockOperation;
    }

    public int getBlockPosition() {
        return blockPosition;
    }

    public SpannableStringBuilder getContent() {
        return content;
    }


    public Long getDeleteNormalBeanId() {
        return deleteNormalBeanId;
    }

    public Long getId() {
        return id;
    }

    public HistoryNode getNext() {
        return next;
    }

    public HistoryNode getPre() {
        return pre;
    }

    public int getPreContentLength() {
        return preContentLength;
    }

    public int getSelection() {
        return selection;
    }

    public void setBlockEditBean(EditBean blockEditBean) {
        this.blockEditBean = blockEditBean;
    }

    public void setBlockOperation(int blockOperation) {
        this.blockOperation = blockOperation;
    }

    public void setBlockPosition(int blockPosition) {
        this.blockPosition = blockPosition;
    }

    public void setContent(SpannableStringBuilder content) {
        this.content = content;
    }

    public void setDeleteNormalBeanId(Long deleteNormalBeanId) {
        this.deleteNormalBeanId = deleteNormalBeanId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setNext(HistoryNode next) {
        this.next = next;
    }

    public void setPre(HistoryNode pre) {
        this.pre = pre;
    }

    public void setPreContentLength(int preContentLength) {
        this.preContentLength = preContentLength;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }
}
