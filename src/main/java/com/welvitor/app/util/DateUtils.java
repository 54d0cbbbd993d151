/*
 * Produces strings for the current moment, yesterday, and the first and last day of the current
 * month, in the pattern the caller gives. Every public method ends in the private format, which
 * builds a new SimpleDateFormat for each call. The pattern-less variants use "yyyy-MM-dd
 * HH:mm:ss".
 */
package com.welvitor.app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具，日期均按调用方给的格式输出
 */
public class DateUtils {

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		return formatNow(DATE_TIME_PATTERN);
	}

	public static String getCurrentTime(String pattern) {
		return formatNow(pattern);
	}

	public static String getCurrentDateTime() {
		return getCurrentTime();
	}

	public static String currentTime() {
		return getCurrentTime();
	}

	public static String now() {
		return getCurrentTime();
	}

	public static String formatNow(String pattern) {
		return format(Calendar.getInstance().getTime(), pattern);
	}

	public static String formatCurrentDate(String pattern) {
		return formatNow(pattern);
	}

	public static String getCurrentDate(String pattern) {
		return formatNow(pattern);
	}

	public static String getToday(String pattern) {
		return formatNow(pattern);
	}

	/**
	 * 昨天
	 */
	public static String getYesterday(String pattern) {
		Calendar calendar = Calendar.getInstance();
		// Calendar rolls back across month and year bounds, so on the 1st of a month this gives
		// the last day of the previous month.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return format(calendar.getTime(), pattern);
	}

	/**
	 * 本月第一天
	 */
	public static String getMonthStart(String pattern) {
		Calendar calendar = Calendar.getInstance();
		// Only the day changes and the time of day stays as now, which matters only if the pattern
		// includes time fields.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return format(calendar.getTime(), pattern);
	}

	/**
	 * 本月最后一天
	 */
	public static String getMonthEnd(String pattern) {
		Calendar calendar = Calendar.getInstance();
		// getActualMaximum gives the month's real length, for example 30 for April and 29 for
		// February in a leap year.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return format(calendar.getTime(), pattern);
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
