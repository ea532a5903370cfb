package com.zensatra.superplan.db.model;

import java.util.List;

/**
 * A comment on a plan unit, with its replies (JSON keys = field names).
 */
public class Comment {
    private String commentid;
    private String userid;
    private String userName;
    private String userIcon;
    private String content;
    private String publictime;
    private Long planid;
    private Long planUnitId;
    private String planunitid;
    private String replyCommentid;
    private String replyUserid;
    private String replyUserName;
    private List<Comment> replyComments;
    private int replyCommentNum;
    private int likenum;
    private boolean like;

    public String getCommentid() {
        return commentid;
    }

    public void setCommentid(String commentid) {
        this.commentid = commentid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublictime() {
        return publictime;
    }

    public void setPublictime(String publictime) {
        this.publictime = publictime;
    }

    public Long getPlanid() {
        return planid;
    }

    public void setPlanid(Long planid) {
        this.planid = planid;
    }

    public Long getPlanUnitId() {
        return planUnitId;
    }

    public void setPlanUnitId(Long planUnitId) {
        this.planUnitId = planUnitId;
    }

    public String getPlanunitid() {
        return planunitid;
    }

    public void setPlanunitid(String planunitid) {
        this.planunitid = planunitid;
    }

    public String getReplyCommentid() {
        return replyCommentid;
    }

    public void setReplyCommentid(String replyCommentid) {
        this.replyCommentid = replyCommentid;
    }

    public String getReplyUserid() {
        return replyUserid;
    }

    public void setReplyUserid(String replyUserid) {
        this.replyUserid = replyUserid;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public List<Comment> getReplyComments() {
        return replyComments;
    }

    public void setReplyComments(List<Comment> replyComments) {
        this.replyComments = replyComments;
    }

    public int getReplyCommentNum() {
        return replyCommentNum;
    }

    public int getLikenum() {
        return likenum;
    }

    public void setLikenum(int likenum) {
        this.likenum = likenum;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }
}
