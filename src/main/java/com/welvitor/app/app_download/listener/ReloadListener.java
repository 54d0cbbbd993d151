/*
 * A single callback with no arguments; the implementer decides how reloading happens.
 */
package com.welvitor.app.app_download.listener;

/**
 * 应用列表需要重新加载时回调
 */
public interface ReloadListener {

	void onReload();
}
