package com.welvitor.base.util;

/**
 * 字符串判空工具
 */
public class StringHelper {

	/**
	 * null或长度为0
	 */
	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}
}
