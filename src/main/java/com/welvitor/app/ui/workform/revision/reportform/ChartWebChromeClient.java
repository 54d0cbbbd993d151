/*
 * Shows each page alert in a dialog and lets the page's script continue only when the user presses
 * the button.
 */
package com.welvitor.app.ui.workform.revision.reportform;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 报表图表页面的 WebChromeClient：图表页面中 JavaScript 的 alert 以对话框显示
 */
public class ChartWebChromeClient extends WebChromeClient {

	private Context context;

	public ChartWebChromeClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		// Returning true tells the WebView the alert is handled here. The dialog cannot be
		// cancelled, so the button, which calls confirm and releases the waiting script, is the
		// only way out.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setCancelable(false).create().show();
		return true;
	}
}
