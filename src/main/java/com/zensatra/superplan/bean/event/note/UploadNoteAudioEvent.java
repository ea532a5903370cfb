/*
 * Describes an audio upload through a local path, a URL, an int progress value, an edit bean id
 * and a completion flag. With no constructor, each field starts at its Java default until a setter
 * fills it.
 */
package com.zensatra.superplan.bean.event.note;

public class UploadNoteAudioEvent {
    private String audioPath;

    private String audioUrl;

    private int progress;

    /**
     * A primitive long, so it reads 0 rather than null when never set.
     */
    private long editBeanId;

    /**
     * Starts false and is changed only through setComplete.
     */
    private boolean isComplete;

    public String getAudioPath() {
        return audioPath;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public long getEditBeanId() {
        return editBeanId;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public void setEditBeanId(long editBeanId) {
        this.editBeanId = editBeanId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
