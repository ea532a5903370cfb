/*
 * Holds a displayname string and a boxed Long planunitId, which stays null until set; both have
 * plain accessors.
 */
package com.zensatra.superplan.bean.requestbean;

public class DeleteImageRqbean {
    private String displayname;
    private Long planunitId;

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public Long getPlanunitId() {
        return planunitId;
    }

    public void setPlanunitId(Long planunitId) {
        this.planunitId = planunitId;
    }
}
