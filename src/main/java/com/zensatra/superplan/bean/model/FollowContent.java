/*
 * Models one entry in a followed-content list, combining author fields, plan and topic references,
 * note text, images and counters. contentType serves two purposes: getItemType and getContentType
 * both return it, so setContentType also decides which row layout the adapter picks. Many fields
 * are public and also have accessors, so code may use either route; contentType, topicTitle,
 * topicId, clickLiked, noteTitle and noteId are private and go only through methods.
 */
package com.zensatra.superplan.bean.model;

import com.zensatra.superplan.db.model.MyImage;

import java.util.List;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 关注的内容条目
 */
public class FollowContent implements MultiItemEntity {

    /**
     * Leaves every field at its default: contentType 0, both counters 0, clickLiked false and
     * every reference null, so callers fill the entry through setters or the public fields.
     */
    public FollowContent() {
    }

    //条目类别，同时作为列表的item类型
    private  int contentType;

    //用户基本信息---------------------
    public  String userIcon;
    public  String userid;
    public  String username;
    public String time;
    public String  plantitle;//所属计划标题
    public String surfaceicon;
    /**
     * A boxed Long, so unlike commentNum and likeNum it is null rather than 0 until assigned, and
     * unboxing it while unset throws a NullPointerException.
     */
    public   Long planid;//所属计划ID
    //通用主题信息----------------
    private String topicTitle;
    private Long topicId;

    //note基本信息----------
    private boolean clickLiked=false;
    private String noteTitle;
    private String noteId;//文章id
    public  String content;
    //图片相关-----------------
    public List<MyImage> imagelist;
    //动作相关--------------
    public Long planUnitId;//动作id
    public int commentNum;
    public int likeNum;


    /**
     * Returns contentType, the same value as getContentType, so the adapter's row type and the
     * entry's category cannot differ.
     */
    @Override
    public int getItemType() {
        return contentType;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getContent() {
        return content;
    }

    public int getContentType() {
        return contentType;
    }

    public List<MyImage> getImagelist() {
        return imagelist;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public String getNoteId() {
        return noteId;
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public Long getPlanUnitId() {
        return planUnitId;
    }

    public Long getPlanid() {
        return planid;
    }

    public String getPlantitle() {
        return plantitle;
    }

    public String getSurfaceicon() {
        return surfaceicon;
    }

    public String getTime() {
        return time;
    }

    public Long getTopicId() {
        return topicId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public boolean isClickLiked() {
        return clickLiked;
    }

    public void setClickLiked(boolean clickLiked) {
        this.clickLiked = clickLiked;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /**
     * Stores the caller's list reference unchanged, so later edits to that list show through
     * getImagelist.
     */
    public void setImagelist(List<MyImage> imagelist) {
        this.imagelist = imagelist;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }

    public void setPlanUnitId(Long planUnitId) {
        this.planUnitId = planUnitId;
    }

    public void setPlanid(Long planid) {
        this.planid = planid;
    }

    public void setPlantitle(String plantitle) {
        this.plantitle = plantitle;
    }

    public void setSurfaceicon(String surfaceicon) {
        this.surfaceicon = surfaceicon;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTopicId(Long topicId) {
        this.topicId = topicId;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
