/*
 * Turns a plan's start and end date strings into per-day calendar data. buildCalendarDays lists
 * every day of the plan in order and copies content and reward fields from matching entries in
 * days. buildDayUnits lists the days back from the end date, newest first, and buildLatestDay
 * returns the single end day. Date math goes through DateTimeUtils, and a ParseException is
 * printed rather than thrown, leaving whatever was built so far.
 */
package app.util;

import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.CalendarDay;
import com.zensatra.superplan.netdao.DayUnit;
import com.zensatra.superplan.utils.DateTimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PlanCalendarUtil {

    public static List<CalendarDay> buildCalendarDays(PlanDetail planDetail, List<CalendarDay> days) {
        List<CalendarDay> results = new ArrayList<>();
        if(planDetail!=null){
            String starttime = planDetail.getStarttime();
            String endtime = planDetail.getEndtime();

            try {
                //计算两个日期之间相差多少天
                int betweenDays = DateTimeUtils.daysBetween(starttime, endtime);
                // Runs betweenDays + 1 times, so both ends are included. With betweenDays = 2 it
                // asks subtractDays for the end date offset by 0, 1 and 2.
                for (int i = 0; i <= betweenDays; i++) {
                    CalendarDay calendarDay = new CalendarDay();
                    Date date = DateTimeUtils.subtractDays(endtime, i + 0);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    // Calendar.MONTH is zero-based, so 1 is added to store months as 1 to 12.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int year = calendar.get(Calendar.YEAR);
                    calendarDay.setPlanid(planDetail.getPlanid());
                    calendarDay.setDay(day);
                    calendarDay.setMonth(month);
                    calendarDay.setYear(year);
                    results.add(calendarDay);

                    // Only day and month are compared, not year, so the first item in days with
                    // the same day and month supplies the content, even when it belongs to a
                    // different year.
                    for (CalendarDay dayItem : days) {
                        if (dayItem.getDay() == day && dayItem.getMonth() == month) {
                            calendarDay.setContent(dayItem.getContent());
                            calendarDay.setRewardStatus(dayItem.getRewardStatus());
                            calendarDay.setRewardContent(dayItem.getRewardContent());
                            break;
                        }
                    }

                }
                // The loop builds from the end date backwards, and reversing puts the start date
                // first. A ParseException thrown mid-loop skips this step, leaving a partial list
                // in end-first order.
                Collections.reverse(results);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return  results;
    }

    public static List<DayUnit> buildDayUnits(PlanDetail planDetail) {
        List<DayUnit> results = new ArrayList<>();
        if(planDetail!=null){
            String starttime = planDetail.getStarttime();
            String endtime = planDetail.getEndtime();

            try {
                String today = DateTimeUtils.formatDate(System.currentTimeMillis());
                int compare = DateTimeUtils.daysBetween(endtime, today);
                // When daysBetween(endtime, today) is negative, the range ends at today instead of
                // at the plan's end date.
                if (compare < 0) {
                    endtime = today;
                }

                //计算两个日期之间相差多少天
                int betweenDays = DateTimeUtils.daysBetween(starttime, endtime);
                for (int i = 0; i <= betweenDays; i++) {
                    DayUnit dayUnit = new DayUnit();
                    // Not reversed afterwards, so the list starts at the end date and goes back
                    // towards the start date.
                    dayUnit.setDate(DateTimeUtils.daysAgo(endtime, i + 0));
                    results.add(dayUnit);

                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return  results;
    }

    public static CalendarDay buildLatestDay(PlanDetail planDetail){
        CalendarDay calendarDay = new CalendarDay();
        if(planDetail!=null){
            String endtime = planDetail.getEndtime();

            try {
                String today = DateTimeUtils.formatDate(System.currentTimeMillis());
                int compare = DateTimeUtils.daysBetween(endtime, today);
                if (compare < 0) {
                    endtime = today;
                }
                // endtime must be in yyyy-MM-dd form; otherwise the catch leaves only the default
                // fields of the new CalendarDay.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf.parse(endtime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH) + 1;
                int year = calendar.get(Calendar.YEAR);
                calendarDay.setPlanid(planDetail.getPlanid());
                calendarDay.setDay(day);
                calendarDay.setMonth(month);
                calendarDay.setYear(year);

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return  calendarDay;
    }

    public static CalendarDay getToday(){
        Calendar cal = Calendar.getInstance();
        CalendarDay day = new CalendarDay();
        // planid is left unset; only year, month and day describe today, in the default time zone.
        day.setDay(cal.get(Calendar.DAY_OF_MONTH));
        day.setMonth(cal.get(Calendar.MONTH)+1);
        day.setYear(cal.get(Calendar.YEAR));
        return day;
    }

}
