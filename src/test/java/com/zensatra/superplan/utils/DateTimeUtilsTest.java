package com.zensatra.superplan.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plan day numbers and subtitle times rest on these conversions. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    @Test
    public void daysBetweenCountsCalendarDaysAcrossMonthsAndBackwards() throws Exception {
        assertEquals(0, DateTimeUtils.daysBetween("2024-03-01", "2024-03-01"));
        assertEquals(2, DateTimeUtils.daysBetween("2024-02-28", "2024-03-01"));
        assertEquals(-31, DateTimeUtils.daysBetween("2024-02-01", "2024-01-01"));
    }

    @Test
    public void subtitleDurationParsesMinutesSecondsAndMillis() {
        assertEquals(230_234L, DateTimeUtils.parseDurationMillis("03:50:234"));
        assertEquals(0L, DateTimeUtils.parseDurationMillis(""));
    }
}
