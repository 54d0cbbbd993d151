// Stand-in for the DCloud web-app runtime's running web app (not served by any registry).
package io.dcloud.common.DHInterface;

public interface IApp {

	interface IAppStatusListener {

		void onStart();

		void onPause(IApp pApp, IApp pNewApp);

		boolean onStop();

		String onStoped(boolean result, String callBackid);
	}

	IWebAppRootView obtainWebAppRootView();

	void setIAppStatusListener(IAppStatusListener listener);

	void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);
}
