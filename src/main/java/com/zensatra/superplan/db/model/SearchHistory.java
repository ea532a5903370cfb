/*
 * Keeps one search entry: the searched text and its time, both stored as unvalidated strings with
 * getters and setters.
 */
package com.zensatra.superplan.db.model;

/**
 * 搜索历史
 */
public class SearchHistory {
    private String searchname;
    private String time;

    public String getSearchname() {
        return searchname;
    }

    public void setSearchname(String searchname) {
        this.searchname = searchname;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
