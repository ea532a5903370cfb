/*
 * Mutable holder for one group name, stored as given; null and empty values pass.
 */
package com.zensatra.superplan.bean.requestbean;

public class CreatePlanGroupRqbean {
    private String groupName;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
