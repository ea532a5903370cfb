/*
 * Writes plan reminders into the device calendar through the CalendarContract provider.
 * addEventReminder first finds or creates a local calendar tied to the fixed account name. It then
 * inserts a daily-recurring event whose _ID is the plan id, an optional extended property and an
 * alert reminder. eventExists and deleteEvent address events by that same id, so the id passed in
 * at creation is the handle for later checks and deletes. Failures come back as -1, and success or
 * failure toasts go through UiHelper.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 处理日历提醒相关
 */
public class CalendarHelper {

    /**
     * These four fields identify the app's calendar. queryLocalCalendarId matches on accountName,
     * so changing it makes the existing calendar unfindable and a new one gets created.
     */
    private static String calendarName = "planRemind";
    private static String accountName = "超级计划";
    private static String accountType = "MyPlan";
    private static String calendarDisplayName = "超级计划日程提醒";

    /**
     * 创建本地日历
     */
    private static long createLocalCalendar(Context context) {

        // 获取要插入的时区id
        TimeZone timeZone = TimeZone.getDefault();
        // 把全部的参数set 到 ContentValues 参数列表中
        ContentValues contentValues = new ContentValues();
        // ACCOUNT_NAME and ACCOUNT_TYPE are put again further down. ContentValues keeps the last
        // value per key, so the stored type is ACCOUNT_TYPE_LOCAL, which is what
        // queryLocalCalendarId looks for.
        contentValues.put(CalendarContract.Calendars.NAME, calendarName);
        contentValues.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        contentValues.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        contentValues.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);
        contentValues.put(CalendarContract.Calendars.VISIBLE, 1);
        contentValues.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.parseColor("#f86f12"));
        contentValues.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_ROOT);
        contentValues.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        contentValues.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        contentValues.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        contentValues.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
        contentValues.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        contentValues.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        contentValues.put(CalendarContract.Calendars.IS_PRIMARY, 1);


        // 以同步适配器身份插入日历
        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();


        // The provider answers with the new calendar's URI or null. getOrCreateCalendarId only
        // checks the sign of the id returned here.
        Uri result = context.getContentResolver().insert(calendarUri, contentValues);
        long id = result == null ? -1 : ContentUris.parseId(result);
        return id;

    }

    /**
     * 字段	         描述
     * Events.TITLE	  事件标题
     * Events.DESCRIPTION	事件说明
     * Events.EVENT_LOCATION	事件地点
     * Events.DTSTART	事件开始时间，UTC时间(毫秒，从公元纪年开始计算)
     * Events.DTEND	事件结束时间，UTC时间
     * Events.DURATION	完成事件的持续时间，格式为"PnYnMnDTnHnMnS"，P表示时间周期，Y.M.D为年月日，T表示时间，H:M:S为时分秒，如持续一周表示为"P1W"
     * Events.ALL_DAY	是否占满一天，0表示否，1表示是。占满一天的事件时间显示不依赖当前时区，以UTC时间显示。且结束时间也会根据调整为+1天
     * Events.RRULE	重复方式，如："FREQ=WEEKLY;COUNT=10;WKST=SU" 表示一周重复一次，共10个事件，从星期天开始。
     * Events.CALENDAR_ID	事件所属的Calendar ID
     * Events.EVENT_COLOR	事件颜色，与Account相关
     * Events.EVENT_TIMEZONE	事件发生的时区
     * Events.HAS_ALARM	是否触发闹铃
     */
    @SuppressLint("Range")
    public static Long addEventReminder(Context context, long planId, String title, String description, long start, long end, int days, boolean isRepeat) {
        // -1 is the failure value for every exit except success. planId is returned only after the
        // event and its reminder are both stored.
        if (context == null) {
            return -1L;
        }
        int calendarId = getOrCreateCalendarId(context);
        if (calendarId >= 0) {
            // Each millisecond value goes through Calendar and Date and comes back unchanged. Only
            // startMillis is written to the event.
            Calendar cal = Calendar.getInstance();
            // 从什么时间开始
            cal.setTimeInMillis(start);
            Date startDate = cal.getTime();
            long startMillis = startDate.getTime();
            // 到什么时间结束
            cal.setTimeInMillis(end);
            Date endDate = cal.getTime();
            long endMillis = endDate.getTime();

            // 创建日历数据Map
            ContentValues contentValues = new ContentValues();
            // 设置日程标题
            contentValues.put(CalendarContract.Events.TITLE, title);
            // 设置描述内容
            contentValues.put(CalendarContract.Events.DESCRIPTION, description);
            // 设置日历ID
            contentValues.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            // 设置事件状态为已确认
            contentValues.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
            // 设置事件ID
            contentValues.put(CalendarContract.Events._ID, planId);
            contentValues.put(CalendarContract.Events.HAS_EXTENDED_PROPERTIES, true);
            contentValues.put(CalendarContract.Events.DTSTART, startMillis);
            // The event starts at startMillis, lasts one hour (PT1H) and repeats daily for days
            // occurrences. For example, days = 3 gives FREQ=DAILY;COUNT=3, which is three one-hour
            // entries on consecutive days.
            String rule = "FREQ=DAILY;COUNT=" + days;
            contentValues.put(CalendarContract.Events.RRULE, rule + "");
            contentValues.put(CalendarContract.Events.DURATION, "PT1H");
            // 设置是否触发闹铃字段
            if (isRepeat) {
                // HAS_ALARM and the extended property below are added only when isRepeat is true.
                // The alert reminder further down is added either way.
                contentValues.put(CalendarContract.Events.HAS_ALARM, 1);
            }
            contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            // 插入事件到日历数据
            Uri newEvent = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, contentValues);
            // A null URI means the provider rejected the event. Nothing else has been written yet,
            // so returning here leaves no partial data.
            if (newEvent == null) {
                UiHelper.showToast("添加日历提醒失败");
                return -1L;
            }
            if (isRepeat) {
                // The extended property goes through a sync-adapter URI, as with the calendar
                // insert, and is keyed to the new event's row id.
                Uri alarmUrl = CalendarContract.ExtendedProperties.CONTENT_URI.buildUpon()
                        .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                        .appendQueryParameter(CalendarContract.Events.ACCOUNT_NAME, accountName)
                        .appendQueryParameter(CalendarContract.Events.ACCOUNT_TYPE, accountType).build();
                // 设置需要提醒数据Map
                ContentValues extendEvent = new ContentValues();
                extendEvent.put(CalendarContract.ExtendedProperties.EVENT_ID, ContentUris.parseId(newEvent));
                extendEvent.put(CalendarContract.ExtendedProperties.VALUE, "{\"need_alarm\":true}");
                extendEvent.put(CalendarContract.ExtendedProperties.NAME, "agenda_info");
                // 修改数据库
                Uri reminderURI = context.getContentResolver().insert(alarmUrl, extendEvent);
                // If this insert fails, the event already stored remains, but the caller still
                // gets -1.
                if (reminderURI == null) {
                    return -1L;
                }
            }
            // 设置需要提醒数据Map
            ContentValues contentValues1 = new ContentValues();
            // MINUTES 0 with METHOD_ALERT fires the alert at the event's start time.
            contentValues1.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
            contentValues1.put(CalendarContract.Reminders.MINUTES, 0);
            contentValues1.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // 修改数据库
            Uri reminderURI = context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, contentValues1);
            if (reminderURI == null) {
                return -1L;
            }
            UiHelper.showToast("设置日程成功");
            // Returns planId rather than the parsed row id; the event's _ID was set to planId
            // above.
            return planId;
        }
        return -1L;
    }

    private static int getOrCreateCalendarId(Context context) {
        // Looks up first, so repeated calls reuse one calendar instead of adding a new one each
        // time.
        int calendarId = queryLocalCalendarId(context);
        if (calendarId >= 0) {
            return calendarId;
        }
        long result = createLocalCalendar(context);
        if (result >= 0) {
            // Queries again instead of using the inserted row id, so the returned value comes from
            // the same matching rule as the first lookup.
            return queryLocalCalendarId(context);
        }
        return -1;
    }

    @SuppressLint("Range")
    private static int queryLocalCalendarId(Context context) {
        int calendarId = -1;
        // Reads every calendar row with no selection and filters in the loop below.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            int count = cursor.getCount();
            if (count > 0) {
                // The first pass moves to the first row and each later pass moves one row on, so
                // all count rows are visited in order.
                for (int i = 0;i <= count - 1;++i) {
                    if (i == 0) {
                        cursor.moveToFirst();
                    } else {
                        cursor.moveToNext();
                    }
                    String currentAccountType = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE));
                    String currentAccountName = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
                    // Returns the first row whose account type is ACCOUNT_TYPE_LOCAL and whose
                    // account name is accountName. Calendars under other accounts are skipped.
                    if (currentAccountType.equals(CalendarContract.ACCOUNT_TYPE_LOCAL) && currentAccountName.equals(accountName)) {
                        return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                    }
                }
            }
        }
        finally {
            // Runs on the early return inside the loop as well as on the normal exit.
            cursor.close();
        }
        return calendarId;
    }

    public static boolean eventExists(Context context, long eventId) {
        boolean result = false;
        if (context == null) {
            return result;
        }
        // Zero and negative ids return false without a query.
        if (eventId <= 0) {
            return result;
        }
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return result;
        }
        try {
            int count = cursor.getCount();
            if (count > 0) {
                // Any row at the event's URI counts as existing; the row contents are not read.
                result = true;
            }
            return result;
        }
        finally {
            cursor.close();
        }
    }

    public static void deleteEvent(Context context, Long planId, boolean showResult) {
        if (context == null) {
            return;
        }
        // Builds the event's own URI from planId, the id set as _ID when the event was created.
        Uri calendarUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, planId);
        Uri uri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Events.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Events.ACCOUNT_TYPE, accountType).build();
        int result = context.getContentResolver().delete(uri, null, null);
        // ContentResolver.delete returns a row count, so only -1 is treated as failure here. A
        // count of 0, when no event has that id, still shows the success toast.
        if (result == -1) {
            if (showResult) {
                UiHelper.showToast("删除失败");
            }
            return;
        }
        if (showResult) {
            UiHelper.showToast("删除成功");
        }
    }

}
