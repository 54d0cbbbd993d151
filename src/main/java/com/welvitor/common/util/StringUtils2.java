/*
 * Null-safe emptiness checks on any CharSequence.
 */
package com.welvitor.common.util;

/**
 * 字符串判空工具
 */
public class StringUtils2 {

	/**
	 * null或长度为0
	 */
	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence cs) {
		return !isEmpty(cs);
	}

	/**
	 * null、长度为0或只有空白字符
	 */
	public static boolean isBlank(CharSequence cs) {
		if (cs == null) {
			return true;
		}
		// For example, a string of a space and a tab is blank but not empty, while an empty string
		// is both.
		for (int i = 0; i < cs.length(); i++) {
			if (!Character.isWhitespace(cs.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
