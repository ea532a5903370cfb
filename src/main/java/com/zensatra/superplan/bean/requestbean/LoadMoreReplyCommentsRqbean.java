/*
 * Holds a reply comment id and a last id, both strings that stay null until set; neither is parsed
 * or checked here.
 */
package com.zensatra.superplan.bean.requestbean;

public class LoadMoreReplyCommentsRqbean {
    private String replyCommentid;
    private String lastId;
    
    public String getLastId() {
        return lastId;
    }

    public String getReplyCommentid() {
        return replyCommentid;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public void setReplyCommentid(String replyCommentid) {
        this.replyCommentid = replyCommentid;
    }
}
