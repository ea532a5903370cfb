/*
 * Pairs a videoPath string with a long editBeanId as plain settable fields; no upload or
 * validation happens here.
 */
package com.zensatra.superplan.bean.note;

public class VideoUploadTask {
    private long editBeanId;
    private String videoPath;

    public long getEditBeanId() {
        return editBeanId;
    }

    public void setEditBeanId(long editBeanId) {
        this.editBeanId = editBeanId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
