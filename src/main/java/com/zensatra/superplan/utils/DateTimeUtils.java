/*
 * Static helpers that convert between epoch milliseconds, "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss"
 * strings, and "mm:ss:SSS" duration strings. They also count whole days between dates and build
 * relative labels such as minutes ago, yesterday or a full date. The relative labels are built
 * from daysBetween, minutesBetween and parseDateTimeMillis. A new SimpleDateFormat is created on
 * every call, so no formatter is shared between threads.
 */
package com.zensatra.superplan.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateTimeUtils {

	/**
	 * 两个long型时间差，用分钟表示
	 * @param time1
	 * @param time2
	 */
	public static long minutesBetween(long time1,long time2)
	{
		// Integer division truncates toward zero, so 150000 ms gives 2 and -90000 ms gives -1.
		long diff = time2 - time1;
		return  diff / (60*1000);
	}

	/***
	 * 计算两个日期天数之差
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int daysBetween(String date1, String date2)
			throws ParseException {
		int between_days = 0;
		// Parsing with this pattern reads only the leading date and ignores any trailing text. A
		// full "yyyy-MM-dd HH:mm:ss" string therefore counts as that day's midnight, which is why
		// callers can pass formatDateTime output.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(sdf.parse(date1));
		long time1 = cal.getTimeInMillis();
		cal.setTime(sdf.parse(date2));
		long time2 = cal.getTimeInMillis();
		// Rounding absorbs a 23- or 25-hour day around a daylight-saving change, so both count as
		// 1 day.
		long between_days1 = Math.round((time2 - time1) / (1000.0 * 3600 * 24));
		// The string round trip narrows the long to int and throws NumberFormatException outside
		// the int range.
		between_days = Integer.parseInt(String.valueOf(between_days1));

		return between_days;
	}

	/***
	 * 计算两个日期天数之差
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int daysBetweenDates(Date date1, Date date2)
			throws ParseException {
		int between_days = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Formatting and re-parsing drops the time of day, so 23:59 on one day and 00:01 on the
		// next give 1.
		String s1 = sdf.format(date1);
		Date dateA = sdf.parse(s1);
		String s2 = sdf.format(date2);
		Date dateB = sdf.parse(s2);
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateA);
		long time1 = cal.getTimeInMillis();
		cal.setTime(dateB);
		long time2 = cal.getTimeInMillis();
		long between_days1 = Math.round((time2 - time1) / (1000.0 * 3600 * 24));
		between_days = Integer.parseInt(String.valueOf(between_days1));

		return between_days;
	}

	/**
	 * ms转换成hh:mm:ss，不足一小时时为mm:ss:SSS
	 * @param durationMs
	 * @return
	 */
	public static  String formatDuration(long durationMs){
		long hours = TimeUnit.MILLISECONDS.toHours(durationMs);
		// Each unit subtracts the larger units already taken. For example, 3725500 ms gives 1 h, 2
		// min, 5 s and 500 ms, formatted as "01:02:05", while 65432 ms gives "01:05:432".
		long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs)-TimeUnit.HOURS.toMinutes(hours);
		long seconds=TimeUnit.MILLISECONDS.toSeconds(durationMs)-TimeUnit.HOURS.toSeconds(hours)-TimeUnit.MINUTES.toSeconds(minutes);
		long millis=durationMs-TimeUnit.HOURS.toMillis(hours)-TimeUnit.MINUTES.toMillis(minutes)-TimeUnit.SECONDS.toMillis(seconds);
		if(hours>0){
			return  String.format("%02d:%02d:%02d",hours,minutes,seconds);
		}else {
			return  String.format("%02d:%02d:%03d",minutes,seconds,millis);
		}
	}

	public static  String formatDateTime(long milliseconds){
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  return sdf.format(new Date(milliseconds));
	}
	 public static  String formatDate(long milliseconds){
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		 return sdf.format(new Date(milliseconds));
	 }
	public static  String formatWithPattern(long milliseconds,String pattern){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date(milliseconds));
	}

	/**
	 * 指定日期，加(减)指定天数
	 * @param pattern
	 * @param day
	 * @return
	 */
	public static Date addDays(String pattern, int day) throws ParseException {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		// The parameter holds a "yyyy-MM-dd" date string, not a format pattern.
		Date date1 = sdf1.parse(pattern);

		Date date = new Date();// 取时间
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(date1);
		// Calendar.add carries into months and years, so "2020-01-30" plus 3 gives 2 February. A
		// negative day moves backwards.
		rightNow.add(Calendar.DAY_OF_MONTH,day);// 日期加指定天数
		Date dt1 = rightNow.getTime();
		return dt1;
	}

	/**
	 * 指定日期，减日期
	 * @param
	 * @param day
	 * @return
	 */
	public static Date subtractDays(String pattern, int day) throws ParseException {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = sdf1.parse(pattern);
		Date date = new Date();// 取时间
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(date1);
		// The count is negated here, so a negative day moves the date forward.
		rightNow.add(Calendar.DAY_OF_MONTH,-day);// 日期减指定天数

		Date dt1 = rightNow.getTime();

		return dt1;
	}


	/**
	 * 指定日期几天之前的
	 * @param
	 * @param day
	 * @return
	 */
	public static String daysAgo(String pattern, int day) throws ParseException {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = sdf1.parse(pattern);
		Date date = new Date();// 取时间
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(date1);
		rightNow.add(Calendar.DAY_OF_MONTH,-day);// 日期减指定天数
		Date dt1 = rightNow.getTime();
		// The result is formatted back to "yyyy-MM-dd". For example, "2020-03-01" with 1 gives
		// "2020-02-29".
		String reStr = sdf1.format(dt1);
		return  reStr;
	}

	/**
	 * 转Calendar
	 * @param time
	 * @return
	 */
	public static Calendar parseCalendar(String time)  {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dt1 = null;
		try {
			dt1 = sdf.parse(time);
			Calendar rightNow = Calendar.getInstance();
			rightNow.setTime(dt1);
			return  rightNow;
		} catch (ParseException e) {
			// A parse failure is logged and null is returned, so callers must check for null.
			e.printStackTrace();
		}
		return  null;
	}


	/**
	 *格式化指定日期
	 * @param time
	 * @return
	 */
	public static String formatRelativeDateTime(String time)  {
		// Here time is epoch milliseconds as a decimal string. A non-numeric value throws
		// NumberFormatException, which the ParseException handler below does not catch.
		String orignalTime = formatDateTime(Long.parseLong(time));
		try {
			// The result is positive for past times. A future time gives a negative count and
			// falls through to the full date-time format.
			int between_days = daysBetween(orignalTime, formatDateTime(System.currentTimeMillis()));
			if(0 == between_days){
				return  formatWithPattern(parseDateTimeMillis(orignalTime),"HH:mm");
			} else if(1 == between_days){
				return  "昨天 "+formatWithPattern(parseDateTimeMillis(orignalTime),"HH:mm");
			} else if(2 == between_days){
				return  "前天 "+formatWithPattern(parseDateTimeMillis(orignalTime),"HH:mm");
			}else{
				return  formatWithPattern(parseDateTimeMillis(orignalTime),"yyyy-MM-dd HH:mm");
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	public  static  String now(){
		return  formatDateTime(System.currentTimeMillis());
	}

	/**
	 *格式化指定日期
	 * @param time
	 * @return
	 */
	public static String formatRelativeDate(String time)  {
		String orignalTime = formatDateTime(Long.parseLong(time));
		try {
			int between_days = daysBetween(orignalTime, formatDateTime(System.currentTimeMillis()));
			if(0 == between_days){
				return  formatWithPattern(parseDateTimeMillis(orignalTime),"HH:mm");
			} else if(1 == between_days){
				return  "昨天";
			} else if(2 == between_days){
				return  "前天";
			}else{
				return  formatWithPattern(parseDateTimeMillis(orignalTime),"yyyy-MM-dd");
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
	/***
	 * 显示动态的时间 如：4小时前
	 * @param time
	 * @return
	 *
	 */
	public static String formatTimeAgo(String time)  {
		try {
			// Unlike the two methods above, time here must already be a "yyyy-MM-dd HH:mm:ss"
			// string.
			int between_days = daysBetween(time, formatDateTime(System.currentTimeMillis()));
			if (0 == between_days) {
				long difMin = minutesBetween(parseDateTimeMillis(time), System.currentTimeMillis());
				if(difMin<60){
					// Under a minute shows 1 rather than 0, so 30 seconds ago reads as 1 minute.
					return (0==difMin?1:difMin) + "分钟前";
				}else{
					// Whole hours are truncated, so 125 minutes shows 2.
					return (difMin/60) + "小时前";
				}

			} else if (1 == between_days) {
				return "昨天" + formatWithPattern(parseDateTimeMillis(time), "HH:mm");

			} else if (2 == between_days) {
				return "前天" + formatWithPattern(parseDateTimeMillis(time), "HH:mm");
			}
			else {
				return  formatDateTime(parseDateTimeMillis(time));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}





	/**
	 * 字符串转毫秒
	 *
	 * @param
	 * @param  yyyy-MM-dd HH:mm:ss
	 * @return
	 * @throws ParseException
	 */
	public static long parseDateTimeMillis(String dateStr )
			throws ParseException {
		// Null or empty input returns 0 instead of throwing.
		if(TextUtils.isEmpty(dateStr)){
			return  0;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.parse(dateStr).getTime();
	}

	public static long parseWithPattern(String dateStr,String pattern)
			throws ParseException {
		if(TextUtils.isEmpty(dateStr)){
			return  0;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.parse(dateStr).getTime();
	}


	/**
	 * 字符串"03:50:234"转毫秒
	 * @param durationStr
	 * @return
	 */
	public static long parseDurationMillis(String durationStr){
		if(!TextUtils.isEmpty(durationStr)){
			// Expects exactly three fields, as formatDuration writes them for durations under an
			// hour. Fewer fields throw ArrayIndexOutOfBoundsException. For example, "03:50:234"
			// gives 180000 + 50000 + 234 = 230234.
			String[] strArr=durationStr.split(":");
			int minutes= Integer.parseInt(strArr[0]);
			int seconds=Integer.parseInt(strArr[1]);
			int millis=Integer.parseInt(strArr[2]);
			return  TimeUnit.MINUTES.toMillis(minutes)+TimeUnit.SECONDS.toMillis(seconds)+millis;
		}
		return  0;
	}

	public static String getCurrentDateTime() {
		return now();
	}

	/** Milliseconds of a "yyyy-MM-dd HH:mm:ss" time; 0 for an empty one. */
	public static long parseTime(String time) throws ParseException {
		return parseDateTimeMillis(time);
	}

	/** Compares two "yyyy-MM-dd" dates: negative, 0 or positive as date1 is before, on or after date2. */
	public static int compareDate(String date1, String date2) throws ParseException {
		// An empty date parses to 0, so it sorts before any real date.
		return Long.compare(parseWithPattern(date1, "yyyy-MM-dd"), parseWithPattern(date2, "yyyy-MM-dd"));
	}

}
