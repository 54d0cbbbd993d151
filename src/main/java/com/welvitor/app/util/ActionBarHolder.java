/*
 * Keeps one ActionBar in a public static field shared across the process. Each setActionBar call
 * replaces the previous value, and getActionBar returns null until one is set.
 */
package com.welvitor.app.util;

import com.actionbarsherlock.app.ActionBar;

public class ActionBarHolder {
	
	// 保存当前Activity或Fragment的actionbar
	public static ActionBar actionBar;

	public static void setActionBar(ActionBar actionBar) {
		ActionBarHolder.actionBar = actionBar;
	}

	public static ActionBar getActionBar() {
		return actionBar;
	}

}
