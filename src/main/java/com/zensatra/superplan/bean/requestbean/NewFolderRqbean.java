/*
 * Carries the fields of a new folder: id, title, color, note count and three time values kept as
 * strings. The time strings are never parsed here, so their format rests with whoever fills and
 * reads the bean. Both ints default to 0 when unset, and each string field defaults to null.
 */
package com.zensatra.superplan.bean.requestbean;

public class NewFolderRqbean {
    private String folderId;
    private String folderTitle;
    private String createTime;
    private int noteCount;
    private int folderColor;
    private String updateTime;
    /**
     * Root folder update time is held apart from the folder's own update time; the two are set
     * separately and never compared here.
     */
    private String rootFolderUpdateTime;

    public String getCreateTime() {
        return createTime;
    }

    public int getFolderColor() {
        return folderColor;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getFolderTitle() {
        return folderTitle;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public String getRootFolderUpdateTime() {
        return rootFolderUpdateTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFolderColor(int folderColor) {
        this.folderColor = folderColor;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setFolderTitle(String folderTitle) {
        this.folderTitle = folderTitle;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public void setRootFolderUpdateTime(String rootFolderUpdateTime) {
        this.rootFolderUpdateTime = rootFolderUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
