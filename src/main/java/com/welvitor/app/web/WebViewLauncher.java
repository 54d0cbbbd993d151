/*
 * Receives the SDK core callbacks for SDK_WebView and shows a bundled page in its container. The
 * constructor makes the container white and forwards each layout pass to the web view once one
 * exists. onCoreReady initialises the SDK. onCoreInitEnd creates the web view, attaches it while
 * hidden, shows it when loading ends and makes the back key walk its history. When the core stops,
 * the activity is finished.
 */
package com.welvitor.app.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.welvitor.app.common.SessionManager;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

import org.json.JSONException;
import org.json.JSONObject;

class WebViewLauncher implements ICore.ICoreStatusListener  {
	LinearLayout layout = null;
	//当前Activity
	Activity activity = null;
	//WebView容器
	ViewGroup container = null;
	//WebView对象
	IWebview webview = null;
	ProgressDialog progressDialog = null;

	public WebViewLauncher(Activity activity,ViewGroup container){
		//保存Activity
		this.activity = activity;
		//保存WebView容器
		this.container = container;
		layout = new LinearLayout(activity);
		//默认设置白色背景
		this.container.setBackgroundColor(Color.WHITE);
		// 布局变化时通知webview
		this.container.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// webview is assigned only in onCoreInitEnd, so layout passes before that
						// point are ignored.
						if (webview != null) {
							webview.onRootViewGlobalLayout(WebViewLauncher.this.container);
						}
					}
				});
	}

	@Override
	public void onCoreInitEnd(ICore coreHandler) {
		String appid = activity.getPackageName();
		JSONObject jsonArgs = new JSONObject();
		try {
			jsonArgs.put("sessionId", "23232323213213fadsadasdsadsa");
			jsonArgs.put("staffId", SessionManager.getInstance().getStaffId());// 根据用户情况传入
			jsonArgs.put("userName", SessionManager.getInstance().getUsername());// 根据用户情况传入
			jsonArgs.put("jobId", SessionManager.getInstance().getCurrentJobId());
			jsonArgs.put("packageName", appid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The address is built from the package name: package "a.b" loads the asset
		// apps/a.b/www/demo/demo2.html.
		String url = "file:///android_asset/apps/"+appid+"/www/demo/demo2.html";
		String path = appid;
		webview = SDK.createWebview(activity, url,path, new IWebviewStateListener() {
			public Object onCallBack(int pType, Object pArgs) {
				switch(pType){
				case -1:
					//添加WebView界面到窗体
					((IWebview)pArgs).obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
					SDK.attach(container, ((IWebview)pArgs));
					break;
				case 1:
					//加载完毕
					webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

				return null;
			}
		});
		final WebView webView = webview.obtainWebview();
		//返回键时网页后退
		webView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                	webView.goBack();
                	return true;
                }
                // Returning false when there is no page history leaves the key to the normal
                // dispatch.
                return false;
            }
        });
	}
	@Override
	public void onCoreReady(ICore coreHandler) {
		try{
			// Failures during SDK setup are printed rather than thrown.
			SDK.initSDK(coreHandler);
			SDK.requestAllFeature();

		}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public boolean onCoreStop() {
		activity.finish();
		Log.e("","退出");
		return false;
	}

}
