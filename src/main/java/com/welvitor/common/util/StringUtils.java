package com.welvitor.common.util;

/**
 * 字符串判空工具
 */
public class StringUtils {

	/**
	 * null或长度为0
	 */
	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence cs) {
		return !isEmpty(cs);
	}
}
