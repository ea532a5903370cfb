/*
 * Mutable holder for one comment id as a String, stored without checks.
 */
package com.zensatra.superplan.bean.requestbean;

public class DeleteCommentRqBean {
    private String commentId;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }
}
