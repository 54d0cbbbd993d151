// Stand-in for the DCloud web-app runtime's global settings (not served by any registry).
package io.dcloud.common.util;

public class BaseInfo {

	/** 默认状态栏背景色，-111111 表示还未取得 */
	public static int mDeStatusBarBackground = -111111;
}
