/*
 * A year, month and day, fixed when target builds it.
 */
package com.github.gzuliyujiang.wheelpicker.entity;

/** Stand-in for AndroidPicker's DateEntity (not served): a calendar date, month counted from 1. */
public class DateEntity {

    private final int year;
    private final int month;
    private final int day;

    private DateEntity(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static DateEntity target(int year, int month, int day) {
        return new DateEntity(year, month, day);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
