// Part of the stand-in for the DCloud web-app runtime (not served by any registry): a web view of a web app, an
// android.webkit.WebView with JavaScript and DOM storage on, in a frame; it reports the page's start (0) and end
// (1) of loading to its state listener, and lets the page call native features through FeatureBridge (_dcloud).
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

public class WebviewImpl implements IWebview, IFrameView {

	private Activity activity;
	private WebAppImpl app;
	private WebView webView;
	private FrameLayout frameView;

	public WebviewImpl(Activity activity, WebAppImpl app, final IWebviewStateListener listener) {
		this.activity = activity;
		this.app = app;
		webView = new WebView(activity);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				listener.onCallBack(0, WebviewImpl.this);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				listener.onCallBack(1, WebviewImpl.this);
			}
		});
		webView.addJavascriptInterface(new FeatureBridge(this), "_dcloud");
		frameView = new FrameLayout(activity);
		frameView.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public IApp obtainApp() {
		return app;
	}

	@Override
	public IFrameView obtainFrameView() {
		return this;
	}

	@Override
	public View obtainMainView() {
		return frameView;
	}

	@Override
	public WebView obtainWebview() {
		return webView;
	}

	@Override
	public void onRootViewGlobalLayout(View rootView) {
		// 网页铺满框架，布局变化时无需调整
	}

	@Override
	public void evalJS(final String js) {
		// 页面调用来自JS桥的线程，网页须在主线程上执行
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.evaluateJavascript(js, null);
			}
		});
	}
}
