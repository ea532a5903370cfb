/*
 * Stores a group's owner user id, a Long groupId, a name and a creation time string, each through
 * plain accessors. groupId is boxed, so it reads null until setGroupId runs; CommonItemBean
 * carries the same groupId and groupName pair for list rows.
 */
package com.zensatra.superplan.bean.model;

/**
 * 计划分组信息
 */
public class PlanGroup {
    private String userid;
    private Long groupId;
    private String groupName;
    private String createTime;

    public String getCreateTime() {
        return createTime;
    }

    public Long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getUserid() {
        return userid;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
