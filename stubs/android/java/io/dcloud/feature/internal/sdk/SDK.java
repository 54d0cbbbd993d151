// Stand-in for the DCloud web-app runtime's integration API (a host program, not served by any registry).
// A web app or a web view is an android.webkit.WebView in a frame: the caller gets it through the state
// listener (-1) and adds it to its own container; 0 and 1 follow the page's start and end of loading.
// A web app's page is the "url" of its arguments (JSON) under file:///android_asset<appBasePath>/www/, or
// index.html there when the arguments name none; a url with a scheme is loaded as it is.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SDK {

	public enum IntegratedMode {
		WEBAPP, WEBVIEW, RUNTIME
	}

	public static void initSDK(ICore coreHandler) {
		// 替身运行时无需初始化
	}

	public static void requestAllFeature() {
		// 替身运行时在页面调用时按 assets/data/dcloud_properties.xml 取得扩展功能（FeatureBridge）
	}

	public static IApp obtainCurrentApp() {
		return WebAppImpl.current();
	}

	public static IApp startWebApp(Activity activity, String appBasePath, String args,
			final IWebviewStateListener listener, final IOnCreateSplashView splashView) {
		WebAppImpl app = new WebAppImpl(activity);
		if (splashView != null) {
			splashView.onCreateSplash(activity);
		}
		WebviewImpl webview = new WebviewImpl(activity, app, new IWebviewStateListener() {
			private boolean splashClosed = false;

			public Object onCallBack(int pType, Object pArgs) {
				Object ret = listener.onCallBack(pType, pArgs);
				if (pType == 1 && splashView != null && !splashClosed) {
					splashClosed = true;
					splashView.onCloseSplash();
				}
				return ret;
			}
		});
		app.setMainWebview(webview);
		((ViewGroup) app.obtainMainView()).addView(webview.obtainMainView());
		listener.onCallBack(-1, webview);
		webview.obtainWebview().loadUrl(entryUrl(appBasePath, args));
		return app;
	}

	public static IWebview createWebview(Activity activity, String url, String appid, IWebviewStateListener listener) {
		WebAppImpl app = new WebAppImpl(activity);
		WebviewImpl webview = new WebviewImpl(activity, app, listener);
		app.setMainWebview(webview);
		listener.onCallBack(-1, webview);
		webview.obtainWebview().loadUrl(url);
		return webview;
	}

	public static void attach(ViewGroup container, IWebview webview) {
		container.addView(webview.obtainFrameView().obtainMainView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private static String entryUrl(String appBasePath, String args) {
		String page = "";
		if (args != null) {
			try {
				page = new JSONObject(args).optString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		while (page.startsWith("/")) {
			page = page.substring(1);
		}
		if (page.length() == 0) {
			page = "index.html";
		}
		if (page.contains("://")) {
			return page;
		}
		return "file:///android_asset" + appBasePath + "/www/" + page;
	}
}
