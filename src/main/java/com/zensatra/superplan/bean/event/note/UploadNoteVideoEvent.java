/*
 * Describes a video upload through a local path, a progress value, width and height, an edit bean
 * id, a completion flag, a video URL and an image URL. With no constructor, the strings start
 * null, the numbers 0 and the flag false, and each field is filled by its own setter.
 */
package com.zensatra.superplan.bean.event.note;

public class UploadNoteVideoEvent {
    private String videoPath;
    /**
     * An int with no range check, so any value passed to setProgress is kept.
     */
    private int progress;

    /**
     * Width and height are separate ints set independently, so a reader may see one set and the
     * other still 0.
     */
    private int width;
    private int height;
    /**
     * A primitive long that reads 0 when never set.
     */
    private long editBeanId;
    private boolean isComplete;
    private String videoUrl;
    /**
     * Stored apart from videoUrl and set by its own setter, so either URL can be null while the
     * other is filled.
     */
    private String imageUrl;

    public long getEditBeanId() {
        return editBeanId;
    }

    public int getHeight() {
        return height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getProgress() {
        return progress;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getWidth() {
        return width;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public void setEditBeanId(long editBeanId) {
        this.editBeanId = editBeanId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
