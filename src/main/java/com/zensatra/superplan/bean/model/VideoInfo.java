/*
 * Mutable holder for a video's size, rotation, MIME type, duration and bitrate, filled through
 * setters; every numeric field reads 0 until set, and mimeType reads null.
 */
package com.zensatra.superplan.bean.model;

/**
 * Metadata read from a picked video.
 */
public class VideoInfo {
    private int width;
    private int height;
    /**
     * Rotation is stored as given, and width and height stay separate values, so nothing here
     * swaps them for a rotated video.
     */
    private int rotation;
    private String mimeType;
    /**
     * Duration and bitrate are longs, so large values fit where an int could overflow.
     */
    private long duration;
    private long bitrate;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getBitrate() {
        return bitrate;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }
}
