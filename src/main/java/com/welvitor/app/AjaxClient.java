/*
 * Sends an AQuery Ajax request bound to AppConfig.appContext, which must be set first; each call
 * creates a new AQuery.
 */
package com.welvitor.app;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.welvitor.app.common.AppConfig;

import java.util.Map;

/**
 * 以全局Context发起的Ajax请求
 */
public class AjaxClient {

	public static <T> void ajax(String url, Map<String, Object> params, Class<T> type, AjaxCallback<T> callback) {
		new AQuery(AppConfig.appContext).ajax(url, params, type, callback);
	}
}
