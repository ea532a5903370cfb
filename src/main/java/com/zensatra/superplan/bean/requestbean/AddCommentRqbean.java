/*
 * Mutable holder for a comment's content together with the plan id, plan unit id, reply comment
 * id, reply user id and read status it is tied to; each field has a plain getter and setter and
 * nothing is checked.
 */
package com.zensatra.superplan.bean.requestbean;

public class AddCommentRqbean {
    /**
     * planId and planUnitId are boxed Long, so they stay null until set, unlike readStatus, which
     * defaults to 0.
     */
    private Long planId;
    private Long planUnitId;
    private String content;
    /**
     * Both reply ids are strings, while the plan ids are Long.
     */
    private String replyCommentid;
    private String replyUserId;
    private int readStatus;

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public Long getPlanUnitId() {
        return planUnitId;
    }

    public void setPlanUnitId(Long planUnitId) {
        this.planUnitId = planUnitId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplyCommentid() {
        return replyCommentid;
    }

    public void setReplyCommentid(String replyCommentid) {
        this.replyCommentid = replyCommentid;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }
}
