/*
 * Gives the value range and display label for each of the six time picker columns. The column
 * constants index both UNITS and the picker array in TimePickerView, so their order must stay year
 * to second.
 */
package com.welvitor.app.widget.time;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 时间选择器各列的取值范围和显示文字
 */
public class TimePickerAdapter {

	public static final int YEAR = 0;
	public static final int MONTH = 1;
	public static final int DAY = 2;
	public static final int HOUR = 3;
	public static final int MINUTE = 4;
	public static final int SECOND = 5;

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	/**
	 * Unit suffixes in column order, indexed by the column constants.
	 */
	private static final String[] UNITS = { "年", "月", "日", "时", "分", "秒" };

	public TimePickerAdapter(Context context) {
	}

	public TimePickerAdapter getAdapter() {
		return this;
	}

	public int getMinValue(int column) {
		switch (column) {
		case YEAR:
			return START_YEAR;
		case MONTH:
		case DAY:
			return 1;
		default:
			// Hour, minute and second all start at 0.
			return 0;
		}
	}

	/**
	 * 日的最大值为31，某年某月的实际天数见getMaxDay
	 */
	public int getMaxValue(int column) {
		switch (column) {
		case YEAR:
			return END_YEAR;
		case MONTH:
			return 12;
		case DAY:
			return 31;
		case HOUR:
			return 23;
		default:
			// Minute, second and any column number not listed above get 59.
			return 59;
		}
	}

	/**
	 * 某年某月（月为1-12）的天数
	 */
	public int getMaxDay(int year, int month) {
		// GregorianCalendar months start at 0, hence month - 1. For example, (year, 4) gives 30,
		// and February of a leap year gives 29.
		return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 显示文字，如"2016年"、"03月"
	 */
	public String getLabel(int column, int value) {
		if (column == YEAR) {
			return value + UNITS[column];
		}
		// Columns other than the year are padded to two digits. For example, (MONTH, 3) gives
		// "03月", while years keep their own digits.
		return String.format("%02d", value) + UNITS[column];
	}
}
