package com.zensatra.superplan.netdao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * date dependence info to show in the calendar view, day by day
 */
public class CalendarDay implements Parcelable {

    public int day;
    /**
     * getDateDay prints this value as stored, with no offset added.
     */
    public int month;
    public int year;
    /**
     * 计划id
     */
    public Long planid = 0L;
    /**
     * 每日感想
     */
    public String content;
    /**
     * 每日超人奖状
     */
    public String rewardContent;
    /**
     * 超人奖状状态
     */
    public int rewardStatus;
    /**
     * 当天待办事项
     */
    private List<TodoListItem> todoListItems=new ArrayList<>();

    public CalendarDay() {
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public List<TodoListItem> getTodoListItems() {
        return todoListItems;
    }

    public void setTodoListItems(List<TodoListItem> todoListItems) {
        this.todoListItems = todoListItems;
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

    public int getRewardStatus() {
        return rewardStatus;
    }

    public void setRewardStatus(int rewardStatus) {
        this.rewardStatus = rewardStatus;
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

    public void setMonth(int month) {
        this.month = month;
    }

    public Long getPlanid() {
        return planid;
    }

    public void setPlanid(Long planid) {
        this.planid = planid;
    }

    /**
     * 比较两个日期的先后，如果大于或等于参数中的天，则返回true
     */
    public boolean compare(CalendarDay anotherCalendarDay) {
        // Compares year first, then month, then day; with equal years, month 3 against month 2
        // returns true whatever the days are. Equal dates also return true. A null argument throws
        // NullPointerException.
        if (year > anotherCalendarDay.year) {
            return true;
        } else if (year == anotherCalendarDay.year) {
            if (month > anotherCalendarDay.month) {
                return true;
            } else if (month == anotherCalendarDay.month) {
                if (day >= anotherCalendarDay.day) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * This overloads rather than overrides equals(Object), and hashCode is not overridden, so
     * List.contains and hash collections still compare by identity. Only calls whose argument is
     * typed CalendarDay reach this method.
     */
    public boolean equals(CalendarDay other) {
        if (other == null) {
            return false;
        } else {
            return (year == other.year && month == other.month && day == other.day);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in CalendarDay(Parcel): day, month, year,
        // planid, content, rewardContent, rewardStatus.
        parcel.writeInt(day);
        parcel.writeInt(month);
        parcel.writeInt(year);
        parcel.writeLong(planid);
        parcel.writeString(content);
        parcel.writeString(rewardContent);
        parcel.writeInt(rewardStatus);
    }

    protected CalendarDay(Parcel in) {
        day = in.readInt();
        month = in.readInt();
        year = in.readInt();
        planid = in.readLong();
        content=in.readString();
        rewardContent=in.readString();
        rewardStatus=in.readInt();
    }

    /**
     * Android's Parcelable contract requires a static CREATOR field, which rebuilds instances
     * through the protected Parcel constructor.
     */
    public static final Creator<CalendarDay> CREATOR = new Creator<CalendarDay>() {
        @Override
        public CalendarDay createFromParcel(Parcel in) {
            return new CalendarDay(in);
        }

        @Override
        public CalendarDay[] newArray(int size) {
            return new CalendarDay[size];
        }
    };

    public String getDateDay(){
        // Pads month and day below 10 with a leading zero and appends the year unpadded; for
        // example, month 7 and day 12 add "-07-12" after the year digits.
        String result="";
        result+=getYear();
        if (getMonth()<10){
            result+="-"+"0"+getMonth();
        }else{
            result+="-"+getMonth()+"";
        }
        if (getDay()<10){
            result+="-"+"0"+getDay();
        }else{
            result+="-"+getDay();
        }
        return result;
    }
}
