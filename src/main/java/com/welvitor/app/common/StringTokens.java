/*
 * Splits a string with StringTokenizer into an array sized by countTokens.
 */
package com.welvitor.app.common;

import java.util.StringTokenizer;

public class StringTokens {

	public static String[] split(String str, String delims) {
		return split(str, delims, false);
	}

	/**
	 * Empty tokens are skipped: "a,,b" with "," gives a and b; with returnDelim true the commas
	 * come back as tokens too.
	 */
	public static String[] split(String str, String delims,
			boolean returnDelim) {
		StringTokenizer st = new StringTokenizer(str, delims, returnDelim);
		String[] arr = new String[st.countTokens()];
		int index = 0;
		while (st.hasMoreTokens()) {
			arr[index] = st.nextToken();
			index++;
		}
		return arr;
	}

}
