/*
 * Records a video URL, a playback position and a playing flag. With no constructor, these read
 * null, 0 and false until the setters fill them.
 */
package com.zensatra.superplan.bean.event.note;

public class OnFullPlayerExitEvent {
    private String playVideoUrl;
    private long currentPosition;
    private boolean isPlaying;

    public long getCurrentPosition() {
        return currentPosition;
    }

    public String getPlayVideoUrl() {
        return playVideoUrl;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setPlayVideoUrl(String playVideoUrl) {
        this.playVideoUrl = playVideoUrl;
    }

    public void setPlaying(boolean playing) {
        this.isPlaying = playing;
    }
}
