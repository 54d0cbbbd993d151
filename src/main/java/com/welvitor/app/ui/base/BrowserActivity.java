/*
 * Shows a web page in an embedded WebView. onCreate reads "url" and "title" from the launching
 * Intent and keeps the field's default address unless the extra is a non-empty network URL. It
 * then shows a loading dialog and posts the page load to the view's queue. The WebViewClient keeps
 * navigation inside this WebView and dismisses the dialog when a page finishes.
 */
package com.welvitor.app.ui.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

public class BrowserActivity extends BaseActivity {

	private WebView webView;
	/**
	 * Fallback address used when the Intent gives no usable url.
	 */
	private String url = "http://baidu.com";
	private Dialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_web);
		
		
		Intent intent = this.getIntent();
		// This local shadows the field; only the check below copies it into this.url.
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		setupActionBar(title, true, true);
		
		if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
			this.url = url;
		}
		webView = (WebView) findViewById(R.id.report_web);

		loadingDialog = new com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory().
				createInfoDialog(this, "加载中,请稍候...");
		loadingDialog.show();

		// 设置默认编码
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// The posted load runs on the main thread after onCreate returns, so the encoding and
		// JavaScript settings made in onCreate are already in place when the page loads.
		webView.post(new Runnable() {
			public void run() {
				webView.loadUrl(BrowserActivity.this.url);
			}
		});
		// 支持javascript
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (URLUtil.isNetworkUrl(url)) {
					view.loadUrl(url);
				}
				// Returning true marks every link as handled here, so links with non-network
				// schemes are dropped and nothing loads.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The dialog is shown only once, in onCreate, so later navigations only repeat the
				// dismiss.
				BrowserActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						loadingDialog.dismiss();
					}
				});

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}
		});
	}
	
	
	
}
