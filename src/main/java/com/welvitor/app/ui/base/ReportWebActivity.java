/*
 * Shows a report page in a WebView, with zoom controls and JavaScript on. The fixed page address
 * is passed through AppConfig.resolveUrl. ReportWebClient shows a progress layout while a page
 * loads and swaps it for the web layout when loading finishes.
 */
package com.welvitor.app.ui.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.welvitor.app.common.AppConfig;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app_hn.R;

/**
 * 报表页面
 */
public class ReportWebActivity extends BaseActivity {

	private WebView webView;
	private LinearLayout webviewLayout, progressLayout;
	private ReportWebClient webClient;
	private String url;
	private Resources resources;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_web);
		resources = this.getResources();
		
		this.getIntent().getExtras();
		
		// The page address is fixed here and resolved by AppConfig before loading.
		url = "http://203.0.113.20:9081/EOMSSERVER/sheetAction.do?method=sheetDetail&sheet_id=2015011404386369";
		initViews();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	private void initViews() {
		webviewLayout = (LinearLayout) findViewById(R.id.webview_layout);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);

		webClient = new ReportWebClient();
		webView = (WebView) findViewById(R.id.report_web);
		// The address passed to the WebView is the one AppConfig.resolveUrl returns.
		webView.loadUrl(AppConfig.resolveUrl(url));
		webView.setWebViewClient(webClient);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
	}
	

	private class ReportWebClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d("ReportWebActivity", "页面已经载入完毕");
			// Each finished load shows the page and hides the progress layout.
			webviewLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.d("ReportWebActivity", "页面已经开始载入");
			// Each new load, including a followed link, hides the page and shows progress again.
			webviewLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

}
