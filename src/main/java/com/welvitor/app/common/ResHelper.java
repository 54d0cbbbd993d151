/*
 * Maps an image path to a drawable resource ID by taking its base file name and reading the
 * matching field of R.drawable by reflection.
 */
package com.welvitor.app.common;

import android.util.Log;

import com.welvitor.common.util.StringUtils2;
import com.welvitor.app_hn.R;

public class ResHelper {
    /**
	 * 根据字符串反向获取drawable资源ID
	 * 
	 * @param resName
	 * @return 资源ID，获取失败时返回-1
	 */
	public static int getResIdByName(String resName) {
		int rid = -1;

		if (!StringUtils2.isEmpty(resName)) {
			int lastIndex = resName.lastIndexOf('/');
			int dotIndex = resName.lastIndexOf('.');

			// Both '/' and '.' are needed: "img/icon_home.png" gives R.drawable.icon_home, while
			// "icon_home.png" returns -1; a '.' before the last '/' makes substring throw, which
			// also ends in -1.
			if (-1 != lastIndex && -1 != dotIndex) {
				lastIndex++;
				try {
					rid = R.drawable.class.getField(
							resName.substring(lastIndex, dotIndex)).getInt(
							new R.drawable());
				} catch (Exception e) {
					Log.d("ResHelper", "根据字符串反向获取ID失败");
				}
			}
		}

		return rid;
	}
}
