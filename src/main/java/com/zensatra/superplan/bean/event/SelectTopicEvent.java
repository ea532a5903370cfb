/*
 * An immutable pair of topic id and title, set once in the constructor and read through the
 * getters.
 */
package com.zensatra.superplan.bean.event;

/**
 * The topic picked for a new plan.
 */
public class SelectTopicEvent {
    private Long topicId;
    private String topicTitle;

    public SelectTopicEvent(Long topicId, String topicTitle) {
        this.topicId = topicId;
        this.topicTitle = topicTitle;
    }

    public Long getTopicId() {
        return topicId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }
}
