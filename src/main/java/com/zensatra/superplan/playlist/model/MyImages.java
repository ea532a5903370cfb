package com.zensatra.superplan.playlist.model;

/**
 * An image of a plan unit: local path and the two uploaded sizes.
 */
public class MyImages {
    private String userid;
    private Long planunitid;
    private String planid;
    private String path;
    private String displayName;
    private String imageurl_400;
    private String imageurl_1200;
    private String createtime;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public Long getPlanunitid() {
        return planunitid;
    }

    public void setPlanunitid(Long planunitid) {
        this.planunitid = planunitid;
    }

    public String getPlanid() {
        return planid;
    }

    public void setPlanid(String planid) {
        this.planid = planid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImageurl_400() {
        return imageurl_400;
    }

    public void setImageurl_400(String imageurl_400) {
        this.imageurl_400 = imageurl_400;
    }

    public String getImageurl_1200() {
        return imageurl_1200;
    }

    public void setImageurl_1200(String imageurl_1200) {
        this.imageurl_1200 = imageurl_1200;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
