/*
 * Looks up a drawable resource id by icon file name, using reflection on R.drawable.
 */
package com.welvitor.app.common;

import com.welvitor.app_hn.R;

/**
 * 按名称查找应用内置资源
 */
public class ResourceUtils {

	/**
	 * 取图标地址的文件名（不含路径和扩展名）对应的drawable资源ID，没有该资源时返回-1。
	 * 如"/MOBILE/images/menu/bz_query.png"对应R.drawable.bz_query
	 */
	public static int getResIdByName(String uri) {
		// With no slash in the path, the whole string is kept; for example, "icon.png" becomes
		// "icon".
		String name = uri.substring(uri.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			name = name.substring(0, dot);
		}
		try {
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}
}
