/*
 * Mutable holder for one topic title, stored without any checks.
 */
package com.zensatra.superplan.bean.requestbean;

public class CreateTopicRqbean {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
