/*
 * Holds a single editBeanId as a string, whereas VideoUploadTask keeps it as a long.
 */
package com.zensatra.superplan.bean.requestbean;

public class EditBeanIdRqBean {

    private String editBeanId;

    public String getEditBeanId() {
        return editBeanId;
    }

    public void setEditBeanId(String editBeanId) {
        this.editBeanId = editBeanId;
    }
}
