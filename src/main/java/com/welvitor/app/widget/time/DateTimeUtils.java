/*
 * Checks whether a whole string is a valid date in a given SimpleDateFormat pattern.
 */
package com.welvitor.app.widget.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * 日期时间格式判断
 */
public class DateTimeUtils {

	/**
	 * value整串符合pattern格式（非宽松解析）时返回true，null返回false
	 */
	public static boolean matchesFormat(String value, String pattern) {
		if (value == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// With non-lenient parsing, out-of-range fields fail instead of rolling over. For example,
		// the 30th of February is rejected rather than read as a date in March.
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		// parse stops at the first character it cannot use, so trailing text leaves the index
		// short of the length and the result is false.
		return format.parse(value, position) != null && position.getIndex() == value.length();
	}
}
