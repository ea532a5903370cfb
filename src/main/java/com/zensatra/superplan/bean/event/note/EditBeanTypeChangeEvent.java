/*
 * Wraps a single EditBean.ListItemType value, set in the constructor and replaceable by the
 * setter.
 */
package com.zensatra.superplan.bean.event.note;

import com.zensatra.superplan.bean.note.EditBean;

public class EditBeanTypeChangeEvent {
    private EditBean.ListItemType itemType;

    public EditBeanTypeChangeEvent(EditBean.ListItemType itemType) {
        this.itemType = itemType;
    }

    public EditBean.ListItemType getItemType() {
        return itemType;
    }

    public void setItemType(EditBean.ListItemType itemType) {
        this.itemType = itemType;
    }
}
