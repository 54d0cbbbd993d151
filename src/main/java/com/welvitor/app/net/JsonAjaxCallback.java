/*
 * An AQuery callback that sends JSON in UTF-8 and passes every URL through AppConfig.resolveUrl.
 * The static block sets a 30-second timeout and gzip once, when the class loads.
 */
package com.welvitor.app.net;

import com.androidquery.callback.AjaxCallback;
import com.welvitor.app.common.AppConfig;

public class JsonAjaxCallback<T> extends AjaxCallback<T>  {
	static{
		setTimeout(30000);
		setGZip(true);
	}
	public JsonAjaxCallback() {
		header("Content-Type", "application/json;UTF-8");
		encoding("UTF-8");
	}

	@Override
	public AjaxCallback<T> url(String url) {
		return super.url(AppConfig.resolveUrl(url));
	}
}
