/*
 * Describes one topic: a boxed topicId, the owner's userId, a title, a cover, a description and
 * int counts of notes and plans, all through plain accessors. The counts start at 0 and are only
 * stored, never computed, so they keep whatever value was last set until setNoteCount or
 * setPlanCount replaces it. FollowContent holds the same topicId and topicTitle pair for its
 * entries.
 */
package com.zensatra.superplan.bean.model;

public class TopicBean {
    private Long topicId;
    private String userId;
    private String topicTitle;
    private String topicCover;
    private String topicDesc;
    private int noteCount;
    private int planCount;

    public int getNoteCount() {
        return noteCount;
    }

    public int getPlanCount() {
        return planCount;
    }

    public String getTopicCover() {
        return topicCover;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public Long getTopicId() {
        return topicId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public String getUserId() {
        return userId;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public void setPlanCount(int planCount) {
        this.planCount = planCount;
    }

    public void setTopicCover(String topicCover) {
        this.topicCover = topicCover;
    }

    public void setTopicDesc(String topicDesc) {
        this.topicDesc = topicDesc;
    }

    public void setTopicId(Long topicId) {
        this.topicId = topicId;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
