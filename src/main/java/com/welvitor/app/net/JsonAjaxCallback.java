package com.welvitor.app.net;

import com.androidquery.callback.AjaxCallback;

public class JsonAjaxCallback<T> extends AjaxCallback<T>  {
	static{
		// Runs once when the class loads and sets AjaxCallback's static defaults: a 30000 ms
		// timeout and gzip.
		setTimeout(30000);
		setGZip(true);
	}
	public JsonAjaxCallback() {
		header("Content-Type", "application/json;UTF-8");
		encoding("UTF-8");
	}
}
