/*
 * Pairs an int page index that defaults to 0 with a boxed topic id that defaults to null.
 */
package com.zensatra.superplan.bean.requestbean;

public class TopicIdRqbean {
    private int pageIndex;
    private Long topicId;

    public int getPageIndex() {
        return pageIndex;
    }

    public Long getTopicId() {
        return topicId;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setTopicId(Long topicId) {
        this.topicId = topicId;
    }
}
