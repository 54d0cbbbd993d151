package com.welvitor.app.common;

/**
 * 界面辅助函数类
 *
 */
public class AppUiHelperExt extends AppUiHelper {
	private static final String TAG = AppUiHelperExt.class.getSimpleName();
}
