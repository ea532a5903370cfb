/*
 * Checks DateTimeUtils.daysBetween on yyyy-MM-dd strings across a leap February, a negative span
 * and a daylight-saving change under a swapped default time zone. It also checks
 * parseDurationMillis on minutes:seconds:millis strings.
 */
package com.zensatra.superplan.utils;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plan day numbers and subtitle times rest on these conversions. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    @Test
    public void daysBetweenCountsCalendarDaysAcrossMonthsAndBackwards() throws Exception {
        assertEquals(0, DateTimeUtils.daysBetween("2024-03-01", "2024-03-01"));
        // 2024 is a leap year, so the span from Feb 28 to Mar 1 passes Feb 29 and gives 2.
        assertEquals(2, DateTimeUtils.daysBetween("2024-02-28", "2024-03-01"));
        // A second date before the first gives a negative count; January has 31 days.
        assertEquals(-31, DateTimeUtils.daysBetween("2024-02-01", "2024-01-01"));
        TimeZone zone = TimeZone.getDefault();
        // The default zone is restored in finally so later tests keep theirs. A 23-hour day must
        // count as 1, where dividing its milliseconds by a 24-hour day would give 0.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try { // the night the clocks go forward is a day of 23 hours
            assertEquals(1, DateTimeUtils.daysBetween("2024-03-31", "2024-04-01"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void subtitleDurationParsesMinutesSecondsAndMillis() {
        // 03:50:234 is 3 min (180000) plus 50 s (50000) plus 234 ms, which comes to 230234.
        assertEquals(230_234L, DateTimeUtils.parseDurationMillis("03:50:234"));
        // An empty string gives 0 instead of throwing.
        assertEquals(0L, DateTimeUtils.parseDurationMillis(""));
    }
}
