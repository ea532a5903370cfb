/*
 * Mutable holder for one feedback text, stored as given without checks.
 */
package com.zensatra.superplan.bean.requestbean;

public class FeedBackRqbean {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
