/*
 * Abstract ResultHandler base that only forwards the context to its superclass; subclasses supply
 * the actual result handling.
 */
package com.welvitor.app.net;

import android.content.Context;

/**
 * ResultHandler for list queries made through AQuery's ajax calls. It keeps the context so the
 * default error and exception handling of ResultHandler can show its messages.
 */
public abstract class BaseAjaxResultHandler extends ResultHandler {

	public BaseAjaxResultHandler(Context context) {
		super(context);
	}
}
