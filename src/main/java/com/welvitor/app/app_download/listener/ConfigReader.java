/*
 * Click callback that passes the clicked view, its list position and that item's data.
 */
package com.welvitor.app.app_download.listener;

import android.view.View;

/**
 * 列表项点击回调，itemData为该项的数据
 */
public interface ConfigReader<T> {

	void onItemClick(View view, int position, T itemData);
}
