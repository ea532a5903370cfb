package com.zensatra.superplan.utils;

import java.text.ParseException;

/**
 * The older screens' names for the date helpers of DateTimeUtils.
 */
public class DateUtil {

    public static int daysBetween(String date1, String date2) throws ParseException {
        return DateTimeUtils.daysBetween(date1, date2);
    }

    public static String generateTime(long millis) {
        return DateTimeUtils.formatDateTime(millis);
    }

    public static String generateTime(long millis, String pattern) {
        return DateTimeUtils.formatWithPattern(millis, pattern);
    }

    public static String generateDateOfTime(long millis) {
        return DateTimeUtils.formatDate(millis);
    }

    /** "yyyy-MM-dd HH:mm:ss" as DateTimeUtils shows a time relative to today; other text as it is. */
    public static String getRelativeTime(String time) {
        try {
            return DateTimeUtils.formatRelativeDateTime(String.valueOf(DateTimeUtils.parseDateTimeMillis(time)));
        } catch (ParseException | RuntimeException e) {
            return time;
        }
    }

    public static long getTime(String time) throws ParseException {
        return DateTimeUtils.parseDateTimeMillis(time);
    }

    public static long getTime(String time, String pattern) throws ParseException {
        return DateTimeUtils.parseWithPattern(time, pattern);
    }

    /** The "yyyy-MM-dd" date that lies days before date. */
    public static String getBeforeDate(String date, int days) throws ParseException {
        return DateTimeUtils.daysAgo(date, days);
    }
}
