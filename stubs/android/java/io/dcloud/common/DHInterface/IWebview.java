// Stand-in for the DCloud web-app runtime's web view handle (not served by any registry).
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

public interface IWebview {

	Activity getActivity();

	IApp obtainApp();

	IFrameView obtainFrameView();

	WebView obtainWebview();

	void onRootViewGlobalLayout(View rootView);

	/** 在页面中执行一段 JS */
	void evalJS(String js);
}
