// Part of the stand-in for the DCloud web-app runtime (not served by any registry): a running web app, i.e. its
// root view, its main web view, its status listener and the activity events its listeners asked for.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.common.DHInterface.IWebAppRootView;

import java.util.ArrayList;
import java.util.HashMap;

public class WebAppImpl implements IApp, IWebAppRootView {

	/** 运行中的应用，后启动的在后 */
	private static final ArrayList<WebAppImpl> runningApps = new ArrayList<WebAppImpl>();

	private Activity activity;
	private FrameLayout rootView;
	private WebviewImpl mainWebview;
	private IAppStatusListener statusListener;
	private HashMap<SysEventType, ArrayList<ISysEventListener>> sysEventListeners = new HashMap<SysEventType, ArrayList<ISysEventListener>>();

	public WebAppImpl(Activity activity) {
		this.activity = activity;
		this.rootView = new FrameLayout(activity);
		runningApps.add(this);
	}

	public static WebAppImpl current() {
		return runningApps.isEmpty() ? null : runningApps.get(runningApps.size() - 1);
	}

	public static ArrayList<WebAppImpl> obtainApps(Activity activity) {
		ArrayList<WebAppImpl> apps = new ArrayList<WebAppImpl>();
		for (WebAppImpl app : runningApps) {
			if (app.activity == activity) {
				apps.add(app);
			}
		}
		return apps;
	}

	void setMainWebview(WebviewImpl webview) {
		this.mainWebview = webview;
	}

	public WebviewImpl obtainMainWebview() {
		return mainWebview;
	}

	@Override
	public View obtainMainView() {
		return rootView;
	}

	@Override
	public IWebAppRootView obtainWebAppRootView() {
		return this;
	}

	@Override
	public void setIAppStatusListener(IAppStatusListener listener) {
		this.statusListener = listener;
	}

	@Override
	public void registerSysEventListener(ISysEventListener listener, SysEventType type) {
		ArrayList<ISysEventListener> listeners = sysEventListeners.get(type);
		if (listeners == null) {
			listeners = new ArrayList<ISysEventListener>();
			sysEventListeners.put(type, listeners);
		}
		listeners.add(listener);
	}

	/**
	 * 把宿主Activity的事件交给登记了该事件的监听，有监听处理了即返回true
	 */
	public boolean onSysEvent(SysEventType type, Object args) {
		boolean handled = false;
		ArrayList<ISysEventListener> listeners = sysEventListeners.get(type);
		if (listeners != null) {
			for (ISysEventListener listener : new ArrayList<ISysEventListener>(listeners)) {
				if (listener.onExecute(type, args)) {
					handled = true;
				}
			}
		}
		return handled;
	}

	public void stop() {
		runningApps.remove(this);
		if (statusListener != null) {
			statusListener.onStop();
		}
		mainWebview.obtainWebview().destroy();
	}
}
