/*
 * Wraps one CalendarDay value, which stays null until setCalendarDay is called on the instance.
 */
package com.zensatra.superplan.bean.event;

import com.zensatra.superplan.netdao.CalendarDay;

public class CalendarUpdateEvent {
    private CalendarDay calendarDay;

    public CalendarDay getCalendarDay() {
        return calendarDay;
    }

    public void setCalendarDay(CalendarDay calendarDay) {
        this.calendarDay = calendarDay;
    }
}
