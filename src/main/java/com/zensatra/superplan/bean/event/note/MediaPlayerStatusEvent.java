/*
 * Pairs an int media type with a playing flag, both set in the constructor. The int is stored as
 * given with no range check.
 */
package com.zensatra.superplan.bean.event.note;

public class MediaPlayerStatusEvent {
    private int mediaType;
    private boolean isPlaying;

    public MediaPlayerStatusEvent(int mediaType, boolean isPlaying) {
        this.mediaType = mediaType;
        this.isPlaying = isPlaying;
    }

    public int getMediaType() {
        return mediaType;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Writes the isPlaying field, which isPlaying() returns.
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
