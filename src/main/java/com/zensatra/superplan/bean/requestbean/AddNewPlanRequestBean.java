/*
 * Mutable holder for the values of a new plan: group id, title, start and end times, surfaceplot
 * and surfaceicon, content, permission, user id, plan type, multipleMember and a topic id and
 * title. Each field has a plain getter and setter with no checks or conversions, so the caller
 * must fill in every value it needs.
 */
package com.zensatra.superplan.bean.requestbean;

public class AddNewPlanRequestBean {
    /**
     * A primitive long, so an unset group id reads as 0 rather than null; the same holds for
     * topicId and all the int fields.
     */
    private long planGroupId;
    private String title;
    /**
     * Start and end times are kept as strings; no format is parsed or enforced here.
     */
    private String starttime;
    private String endtime;
    private String surfaceplot;
    private String surfaceicon;
    private String content;
    /**
     * permission, planTypeId and multipleMember are plain ints whose values are not interpreted in
     * this class.
     */
    private int permission;
    private String userid;
    private int planTypeId;
    private int multipleMember;
    /**
     * topicId and topicTitle are stored independently, so setting one does not update the other.
     */
    private long topicId;
    private String topicTitle;

    public long getPlanGroupId() {
        return planGroupId;
    }

    public void setPlanGroupId(long planGroupId) {
        this.planGroupId = planGroupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getSurfaceplot() {
        return surfaceplot;
    }

    public void setSurfaceplot(String surfaceplot) {
        this.surfaceplot = surfaceplot;
    }

    public String getSurfaceicon() {
        return surfaceicon;
    }

    public void setSurfaceicon(String surfaceicon) {
        this.surfaceicon = surfaceicon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getPlanTypeId() {
        return planTypeId;
    }

    public void setPlanTypeId(int planTypeId) {
        this.planTypeId = planTypeId;
    }

    public int getMultipleMember() {
        return multipleMember;
    }

    public void setMultipleMember(int multipleMember) {
        this.multipleMember = multipleMember;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }
}
