package com.welvitor.app.common;

/**
 * 快捷方式帮助类
 */
public final class ShortcutHelper {

	/**
	 * 删除快捷方式的监听器，交给AppUiHelper.confirmRemoveShortcut使用
	 */
	public static class RemoveShortcutListener extends AppUiHelper.RemoveShortcutListener {
	}
}
