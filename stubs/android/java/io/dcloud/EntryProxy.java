// Stand-in for the DCloud web-app runtime's entry (a host program, not served by any registry): onCreate starts
// the core at once (onCoreReady, then onCoreInitEnd, on the caller's thread); the activity's events go to the
// listeners that the activity's web apps registered for them, and an unhandled back key steps the web view back
// when it can; pause/resume reach the web views; onStop stops the activity's web apps and then the core.
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.feature.internal.sdk.SDK;
import io.dcloud.feature.internal.sdk.WebAppImpl;

import java.util.ArrayList;

public class EntryProxy {

	private ICore.ICoreStatusListener coreListener;
	private ICore core = new ICore() {
	};

	private EntryProxy(ICore.ICoreStatusListener coreListener) {
		this.coreListener = coreListener;
	}

	public static EntryProxy init(Activity activity, ICore.ICoreStatusListener coreListener) {
		return new EntryProxy(coreListener);
	}

	public void onCreate(Activity activity, Bundle savedInstanceState, SDK.IntegratedMode mode, IOnCreateSplashView splashView) {
		coreListener.onCoreReady(core);
		coreListener.onCoreInitEnd(core);
	}

	public boolean onActivityExecute(Activity activity, SysEventType type, Object args) {
		ArrayList<WebAppImpl> apps = WebAppImpl.obtainApps(activity);
		boolean handled = false;
		for (WebAppImpl app : apps) {
			if (app.onSysEvent(type, args)) {
				handled = true;
			}
		}
		if (!handled && type == SysEventType.onKeyDown && !apps.isEmpty()
				&& ((Integer) ((Object[]) args)[0]).intValue() == KeyEvent.KEYCODE_BACK) {
			// 网页可后退时后退
			WebView webView = apps.get(apps.size() - 1).obtainMainWebview().obtainWebview();
			if (webView.canGoBack()) {
				webView.goBack();
				handled = true;
			}
		}
		return handled;
	}

	public void onPause(Activity activity) {
		for (WebAppImpl app : WebAppImpl.obtainApps(activity)) {
			app.obtainMainWebview().obtainWebview().onPause();
		}
	}

	public void onResume(Activity activity) {
		for (WebAppImpl app : WebAppImpl.obtainApps(activity)) {
			app.obtainMainWebview().obtainWebview().onResume();
		}
	}

	public void onNewIntent(Activity activity, Intent intent) {
	}

	public void onConfigurationChanged(Activity activity, int orientation) {
	}

	public void onStop(Activity activity) {
		for (WebAppImpl app : WebAppImpl.obtainApps(activity)) {
			app.stop();
		}
		coreListener.onCoreStop();
	}
}
