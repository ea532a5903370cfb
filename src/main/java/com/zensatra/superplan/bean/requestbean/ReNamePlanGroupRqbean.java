/*
 * Pairs a boxed group id with a new name string; the name is stored as given, with no trimming or
 * length check.
 */
package com.zensatra.superplan.bean.requestbean;

public class ReNamePlanGroupRqbean {
    private Long groupId;
    private String newName;

    public Long getGroupId() {
        return groupId;
    }

    public String getNewName() {
        return newName;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }
}
