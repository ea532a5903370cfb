/*
 * Supplies a row model for the com.chad.library multi-type adapter, where getItemType returns the
 * stored itemType, which the adapter uses to choose a row layout.
 */
package com.zensatra.superplan.bean.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class CommonItemBean implements MultiItemEntity {
    /**
     * Defaults to 2, so a bean built without calling setItemType becomes a type 2 row; groupId is
     * a boxed Long and reads null until it is set.
     */
    private int itemType=2;
    private String groupName;
    private Long groupId;
    private String dividerTitle;//分割线标题

    public String getDividerTitle() {
        return dividerTitle;
    }

    public Long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setDividerTitle(String dividerTitle) {
        this.dividerTitle = dividerTitle;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
