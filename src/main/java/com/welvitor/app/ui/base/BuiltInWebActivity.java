/*
 * Shows a zoomable web page with the action bar hidden, swapping between a progress layout and the
 * web layout while pages load. The URL comes from the "loadUrl" extra and is loaded, after
 * AppConfig.resolveUrl, only when it is a network URL; otherwise the WebView stays empty.
 * ProgressWebViewClient uses the activity's two layout fields, so initWebView must assign them
 * before any page event arrives.
 */
package com.welvitor.app.ui.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.welvitor.app.common.AppConfig;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app_hn.R;

/**
 * 内置web
 * 
 * 目前功能如下: 
 * 	显示网页(支持缩放) 
 *  网页加载时显示进度布局
 */
public class BuiltInWebActivity extends BaseActivity {

	private Resources resources;

	// Components
	private LinearLayout webLayout;
	private LinearLayout progressLayout;
	private WebView webView;
	private ProgressWebViewClient webClient;
	
	private String loadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.built_in_web);
		
		// get system resources
		resources = this.getResources();
		
		// A missing loadUrl leaves the field null, and initWebView's isNetworkUrl check rejects
		// null.
		loadUrl = getIntent().getExtras().getString("loadUrl");
		initWebView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initWebView() {
		
		this.hideActionBar();
		
		// 注册Components
		webLayout = (LinearLayout) this.findViewById(R.id.webview_layout);
		progressLayout = (LinearLayout) this.findViewById(R.id.progress_layout);
		
		webClient = new ProgressWebViewClient();
		webView = (WebView) this.findViewById(R.id.embeded_web);

		if (URLUtil.isNetworkUrl(loadUrl)) {
			// The check runs on the raw extra; only the loaded address goes through
			// AppConfig.resolveUrl.
			webView.loadUrl(AppConfig.resolveUrl(loadUrl));
		}
		webView.setWebViewClient(webClient);
		
        webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	/** 加载网页时切换网页和进度布局的显示 */
	private class ProgressWebViewClient extends WebViewClient {
		
		public ProgressWebViewClient() {
			super();
		}

		/**
		 * Each navigation starts in onPageStarted with the progress layout shown and the web
		 * layout gone; this method reverses both when the page completes.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d("BuiltInWebActivity", "页面已经载入完毕");
			webLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			webView.refreshDrawableState();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.d("BuiltInWebActivity", "页面已经开始载入");
			webLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
		}

	}

}
