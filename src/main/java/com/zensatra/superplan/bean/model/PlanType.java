package com.zensatra.superplan.bean.model;

/**
 * A plan type offered when a plan is created.
 */
public class PlanType {
    private int typeId;
    private String typeName;
    private String groupName;

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getGroupName() {
        return groupName;
    }
}
