/*
 * Holds one day's activity tallies as a date string plus six int counters. Each field has only a
 * plain getter and setter, with no checks and no derived values. The class implements
 * java.io.Serializable without declaring a serialVersionUID, so the JVM computes one from the
 * class shape; adding, removing or renaming a field changes it, and copies serialized earlier will
 * then fail to load.
 */
package com.zensatra.superplan.bean.model;

public class ActionGrowhRecord implements java.io.Serializable {
    /**
     * 统计日期
     */
    private String date;
    /**
     *浏览计划人数
     */
    private int scanPlanNum;
    /**
     *分享计划人数
     */
    private int shareNum;
    /**
     *推送计划行动人数
     */
    private int sendPlanunitNum;
    /**
     *浏览计划行动人数
     */
    private int scanPlanunitNum;
    /**
     *点赞数
     */
    private int likeNum;
    /**
     *评论数
     */
    private int commentNum;

    /**
     * The int counters start at 0 and date starts at null, so a record never filled in reads as
     * zero activity with no date.
     */
    public int getCommentNum() {
        return commentNum;
    }

    public String getDate() {
        return date;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public int getScanPlanNum() {
        return scanPlanNum;
    }

    public int getScanPlanunitNum() {
        return scanPlanunitNum;
    }

    public int getSendPlanunitNum() {
        return sendPlanunitNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setScanPlanNum(int scanPlanNum) {
        this.scanPlanNum = scanPlanNum;
    }

    public void setScanPlanunitNum(int scanPlanunitNum) {
        this.scanPlanunitNum = scanPlanunitNum;
    }

    public void setSendPlanunitNum(int sendPlanunitNum) {
        this.sendPlanunitNum = sendPlanunitNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }
}
