/*
 * Holds a search name string, stored as given with no trimming or checks.
 */
package com.zensatra.superplan.bean.requestbean;

public class SearchUsersRqbean {
    private String searchname;

    public String getSearchname() {
        return searchname;
    }

    public void setSearchname(String searchname) {
        this.searchname = searchname;
    }
}
