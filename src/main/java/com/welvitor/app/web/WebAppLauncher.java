/*
 * Receives the SDK core callbacks for SDK_WebApp and starts the bundled web app there. onCoreReady
 * initialises the SDK and the image loader. onCoreInitEnd builds launch arguments from the session
 * and starts the app, whose state callbacks attach its main view to the container while hidden and
 * show or dismiss a loading dialog. The view becomes visible in onCloseSplash and is removed when
 * the app stops. Both of these read webApp, so they depend on onCoreInitEnd having run.
 */
package com.welvitor.app.web;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.AppConfig;
import com.welvitor.app.common.SessionManager;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.ImageLoaderUtil;
import io.dcloud.feature.internal.sdk.SDK;

import org.json.JSONException;
import org.json.JSONObject;

class WebAppLauncher implements ICore.ICoreStatusListener , IOnCreateSplashView{
	Activity activity;
	View rootView=null;
	ViewGroup container;
	IApp webApp =null;
	String webAppPath;
	ProgressDialog progressDialog = null;
	Dialog loadingDialog = null;

	public WebAppLauncher(Activity activity,ViewGroup container,String url){
		this.activity =activity;
		this.container =container;
		this.webAppPath= url;
	}

	@Override
	public void onCoreInitEnd(ICore coreHandler) {
		String appid = activity.getPackageName();
		String params ="{'url':'"+webAppPath+"'}";
		JSONObject jsonArgs = new JSONObject();
		try {
			jsonArgs.put("REST_SERVICE",AppConfig.resolveUrl("http://203.0.113.20:8080"));
			jsonArgs.put("DEVICE", "MOBILE");
			// Concatenating with "" turns a null session value into the text "null" instead of
			// leaving the key out.
			jsonArgs.put("userName", ""+ SessionManager.getInstance().getUsername());// 根据用户情况传入
			jsonArgs.put("staffId", "" + SessionManager.getInstance().getStaffId());// 根据用户情况传入
			jsonArgs.put("currentJobId", ""+ SessionManager.getInstance().getCurrentJob().getJobId());// 根据用户情况传入
			jsonArgs.put("packageName", appid);
			// Both url and titleName get a leading slash, so a path "a/b.html" is sent as
			// "/a/b.html".
			jsonArgs.put("url", "/"+webAppPath);
			jsonArgs.put("titleName", "/"+webAppPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		webApp =SDK.startWebApp(activity,"/apps/com_welvitor_app_hn", jsonArgs.toString(), new IWebviewStateListener() {
			public Object onCallBack(int pType, Object pArgs) {
				switch(pType){
					case -1: {
						//添加WebApp界面到窗体
						View appMainView =((IWebview)pArgs).obtainApp().obtainWebAppRootView().obtainMainView();
						appMainView.setVisibility(View.INVISIBLE);
						// A view may have only one parent, so the main view is detached from any
						// earlier one before it is added at index 0, beneath the container's other
						// children.
						if(appMainView.getParent()!=null){
							((ViewGroup)appMainView.getParent()).removeView(appMainView);
						}
						container.addView(appMainView,0);
						break;
					}
					case 0:
						// 开始加载
						loadingDialog = new CommonDialog.DialogBuilder(activity).setMessage("加载中...").buildLoadingDialog();
						loadingDialog.show();
						break;
					case 1:
						// 加载完成
						if(progressDialog != null){
							progressDialog.dismiss();
							progressDialog = null;
						}
						if(loadingDialog != null && loadingDialog.isShowing()){
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						break;
					default:
						break;
				}
				return null;
			}
		}, /*pLaunchable*/this);
		webApp.setIAppStatusListener(new IApp.IAppStatusListener() {
			
			@Override
			public void onStart() {
			}

			@Override
			public void onPause(IApp pApp, IApp pNewApp) {
			}

			@Override
			public boolean onStop() {
				// Removing the main view when the app stops undoes the addView done in the attach
				// callback.
				container.removeView(webApp.obtainWebAppRootView().obtainMainView());
				return false;
			}

			@Override
			public String onStoped(boolean result, String callBackid) {
				return null;
			}
		});
	}

	@Override
	public void onCoreReady(ICore coreHandler) {
		SDK.initSDK(coreHandler);
		SDK.requestAllFeature();
		//初始化ImageLoader组件
		ImageLoaderUtil.initImageLoaderL(activity);
	}

	@Override
	public boolean onCoreStop() {
		Log.e("关闭","关闭");
		return false;
	}

	@Override
	public Object onCreateSplash(Context context) {	
		// Returning null means no custom splash view is supplied.
		return null;
	}
	@Override
	public void onCloseSplash() {
		webApp.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
	}

}
