/*
 * Formats the current time, parses and formats dates with a given pattern, and shifts dates by
 * minutes or hours. getCurrentTime and the methods named currentDate, currentTime, now,
 * getNowDateTime and getCurrentDateTime all return the same "yyyy-MM-dd HH:mm:ss" string. A new
 * SimpleDateFormat is built on each call, so no formatter instance is shared between threads.
 */
package com.welvitor.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具
 */
public class DateUtil {

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		return formatDate(new Date(), DATE_TIME_PATTERN);
	}

	public static String getCurrentDateTime() {
		return getCurrentTime();
	}

	public static String getNowDateTime() {
		return getCurrentTime();
	}

	public static String currentDate() {
		return getCurrentTime();
	}

	public static String currentTime() {
		return getCurrentTime();
	}

	public static String now() {
		return getCurrentTime();
	}

	/**
	 * 按指定格式取当前日期
	 */
	public static String getCurrentDate(String pattern) {
		return formatDate(new Date(), pattern);
	}

	public static String format(String pattern) {
		return getCurrentDate(pattern);
	}

	public static String formatDate(Date date, String pattern) {
		// This uses the default locale and time zone. An invalid pattern throws
		// IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 按指定格式解析日期，解析失败返回null
	 */
	public static Date parseDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			// Callers must check for null, because a failed parse only prints the stack trace.
			return null;
		}
	}

	public static Date addMinutes(Date date, int minutes) {
		return add(date, Calendar.MINUTE, minutes);
	}

	public static Date addHours(Date date, int hours) {
		return add(date, Calendar.HOUR_OF_DAY, hours);
	}

	/**
	 * Calendar carries overflow into higher fields, so adding 15 minutes to 10:50 gives 11:05 and
	 * adding 3 hours to 23:00 moves to the next day. Negative amounts subtract.
	 */
	private static Date add(Date date, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(field, amount);
		return calendar.getTime();
	}
}
