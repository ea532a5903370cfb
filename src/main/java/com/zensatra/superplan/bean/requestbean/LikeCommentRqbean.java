/*
 * Mutable holder for one comment id String, stored as given without checks.
 */
package com.zensatra.superplan.bean.requestbean;

public class LikeCommentRqbean {
    private String commentid;

    public String getCommentid() {
        return commentid;
    }

    public void setCommentid(String commentid) {
        this.commentid = commentid;
    }
}
