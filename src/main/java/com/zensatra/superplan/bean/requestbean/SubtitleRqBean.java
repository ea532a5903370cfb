/*
 * Mutable holder for one media URL String, stored without parsing or checks.
 */
package com.zensatra.superplan.bean.requestbean;

public class SubtitleRqBean {
    private String mediaUrl;

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
}
