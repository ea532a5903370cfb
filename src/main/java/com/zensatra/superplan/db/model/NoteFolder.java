/*
 * Stores one note folder's title, id, owning user and its create and update times as strings, plus
 * a note count and a color, all behind private fields with getters and setters. The folder id is a
 * String, the same type HomeNoteListActivity reads from its intent to look a folder up and show
 * its title.
 */
package com.zensatra.superplan.db.model;

public class NoteFolder {
    private String folderTitle;
    private String folderId;
    private String updateTime;
    private String createTime;
    private String userId;
    /**
     * noteCount and folderColor are primitive ints, so they read as 0 until set, never null.
     */
    private int noteCount;
    private int folderColor;

    public String getFolderTitle() {
        return folderTitle;
    }

    public void setFolderTitle(String folderTitle) {
        this.folderTitle = folderTitle;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public int getFolderColor() {
        return folderColor;
    }

    public void setFolderColor(int folderColor) {
        this.folderColor = folderColor;
    }


}
