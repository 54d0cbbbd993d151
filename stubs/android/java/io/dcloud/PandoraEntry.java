// Stand-in for the DCloud web-app runtime's own launcher activity (a host program, not served by any registry):
// it starts the web app in assets/apps/<package name with '_' for '.'>/www/ (index.html) in its window and
// hands its events to the runtime as SDK_WebApp does.
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

public class PandoraEntry extends Activity {

	private EntryProxy entryProxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FrameLayout container = new FrameLayout(this);
		entryProxy = EntryProxy.init(this, new ICore.ICoreStatusListener() {

			@Override
			public void onCoreReady(ICore coreHandler) {
				SDK.initSDK(coreHandler);
			}

			@Override
			public void onCoreInitEnd(ICore coreHandler) {
				String appBasePath = "/apps/" + getPackageName().replace('.', '_');
				SDK.startWebApp(PandoraEntry.this, appBasePath, null, new IWebviewStateListener() {

					@Override
					public Object onCallBack(int pType, Object pArgs) {
						if (pType == -1) {
							container.addView(((IWebview) pArgs).obtainApp().obtainWebAppRootView().obtainMainView());
						}
						return null;
					}
				}, null);
			}

			@Override
			public boolean onCoreStop() {
				return false;
			}
		});
		entryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.RUNTIME, null);
		setContentView(container);
	}

	@Override
	protected void onPause() {
		super.onPause();
		entryProxy.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		entryProxy.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		entryProxy.onStop(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = entryProxy.onActivityExecute(this, SysEventType.onKeyDown, new Object[] { keyCode, event });
		if (!ret) {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		entryProxy.onActivityExecute(this, SysEventType.onActivityResult, new Object[] { requestCode, resultCode, data });
	}
}
