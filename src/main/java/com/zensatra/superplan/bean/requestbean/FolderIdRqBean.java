/*
 * Carries a folder id and a root folder update time as strings; the time is never parsed or
 * checked here, so callers own its format.
 */
package com.zensatra.superplan.bean.requestbean;

public class FolderIdRqBean {

    private String folderId;
    private String rootFolderUpdateTime;

    public String getFolderId() {
        return folderId;
    }

    public String getRootFolderUpdateTime() {
        return rootFolderUpdateTime;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setRootFolderUpdateTime(String rootFolderUpdateTime) {
        this.rootFolderUpdateTime = rootFolderUpdateTime;
    }
}
