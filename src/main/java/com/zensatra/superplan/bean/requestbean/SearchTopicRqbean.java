/*
 * Mutable holder for one search key, stored as given; empty keys are accepted.
 */
package com.zensatra.superplan.bean.requestbean;

public class SearchTopicRqbean {
    private String searchKey;

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
}
