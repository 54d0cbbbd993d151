/*
 * Picks the activity theme from a skin index stored under skin_type in the private skinSetting
 * preferences.
 */
package com.welvitor.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.welvitor.app_hn.R;

public class SkinManager {
	/**
	 * 手机实现皮肤切换的类
	 * */
	private Activity activity;
	private int[] themes = new int[] { R.style.Theme_RedEBiz };
	public SharedPreferences sp;

	public SkinManager(Activity activity) {
		this.activity = activity;
		sp = this.activity.getSharedPreferences("skinSetting",
				Context.MODE_PRIVATE);
	}
	/**
	 * 获取选中的皮肤token，默认为0
	 * @return token值
	 * */
	public int getSkinType() {
		return sp.getInt("skin_type", 0);
	}
	/**
	 * 获取皮肤值
	 * @return 皮肤值
	 * */
	public int getCurrentTheme() {
		int len = themes.length;
		int type = getSkinType();
		// An index past the end of themes falls back to 0; with a single theme, stored values 0
		// and 3 both give Theme_RedEBiz.
		if (type >= len) {
			type = 0;
		}
		return themes[type];
	}
}
