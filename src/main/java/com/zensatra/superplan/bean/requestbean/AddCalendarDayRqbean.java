/*
 * Mutable holder for a plan id, a calendar date split into year, month and day, and two texts;
 * setters store values as given, with no date check.
 */
package com.zensatra.superplan.bean.requestbean;

public class AddCalendarDayRqbean {
    private Long planId;
    private int year;
    private int month;
    private int day;
    private String content;
    private String rewardContent;

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    /**
     * Month is a plain int with no range set here, so whether it counts from 0 or 1 is left to
     * whoever fills it.
     */
    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRewardContent() {
        return rewardContent;
    }

    public void setRewardContent(String rewardContent) {
        this.rewardContent = rewardContent;
    }
}
