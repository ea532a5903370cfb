/*
 * Links a comment id to a numeric likeId and a user id; userid is public and also has accessors,
 * so both routes change the same field.
 */
package com.zensatra.superplan.bean.model;

public class CommentLike {
    private String commentid;
    private long likeId;
    public String userid;

    public String getCommentid() {
        return commentid;
    }

    public long getLikeId() {
        return likeId;
    }

    public String getUserid() {
        return userid;
    }

    public void setCommentid(String commentid) {
        this.commentid = commentid;
    }

    public void setLikeId(long likeId) {
        this.likeId = likeId;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
