/*
 * Mutable subtitle line holding a start time, an end time and text; nothing checks that endTime is
 * not before startTime.
 */
package com.zensatra.superplan.bean.model;

/**
 * One subtitle line of a media block; times in ms of the player.
 */
public class SubtitleBean {
    private long startTime;
    private long endTime;
    private String subtitle;

    public SubtitleBean() {
    }

    /**
     * Both times stay 0 here until their setters are called, so a line built only from text spans
     * zero ms.
     */
    public SubtitleBean(String subtitle) {
        this.subtitle = subtitle;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
