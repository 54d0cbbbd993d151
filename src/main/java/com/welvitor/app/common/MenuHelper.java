/*
 * Downloads the menus the logged-in staff member may use and opens a chosen menu. fetchMenus posts
 * the staff, job and default-job IDs as a signed request built by RequestBuilder; the reply goes
 * through LoginCheckCallback to a handler that replaces the locally stored menu catalogs, menus
 * and menu configs and reports progress through MenuCallback. openMenu takes a stored
 * AppMenuConfig and, by its menu type, starts a native Activity, MyWebViewActivity, the SDK_WebApp
 * screen, or an installed app through launchThirdPartyApp.
 */
package com.welvitor.app.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.AppContext;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.app_download.ui.activity.AppListActivity;
import com.welvitor.app.bean.base.AppMenu;
import com.welvitor.app.bean.base.AppMenuCatalog;
import com.welvitor.app.bean.base.AppMenuConfig;
import com.welvitor.app.bean.base.MobileApp;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.web.MyWebViewActivity;
import com.welvitor.app.web.SDK_WebApp;
import com.welvitor.app_hn.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理菜单的帮助类, 根据是否有更新，以及跟进菜单的配置方式
 * 
 * ClassName:MenuHelper
 * 
 */
public final class MenuHelper {
	/** Jackson的处理对象，用于对JSON数据的向和反向序列化，可以初始化一次，重复使用 */
	private static ObjectMapper mapper = new ObjectMapper();

	static {
		// Unknown JSON properties are ignored, so fields the server sends beyond those of
		// AppMenuCatalog, AppMenu and AppMenuConfig do not make readValue throw.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
	}

	/**
	 * 从服务器获取当前登录员工的有权限菜单
	 * 
	 * @param staffId
	 *            员工ID
	 * @param jobId
	 *            岗位ID
	 * @param defaultJobId
	 *            默认岗位ID
	 * @param callback
	 *            返回回调函数
	 */
	public static void fetchMenus(final Context context, final Long staffId,
			final Long jobId, final Long defaultJobId,
			final MenuCallback callback) {
		// onStart always runs before the request is sent; onFinish, onError or onFailure come
		// later from the reply handlers, and none of them runs if building the signed parameters
		// fails below.
		if (callback != null) {
			callback.onStart(context);
		}

		// 对JSON类型的Ajax请求返回回调的处理函数
		ResultHandler jsonHandler = new ResultHandler() {

			@Override
			public void onSuccess(JSONObject result) throws Exception {
				Log.e("Menu json----> ", result + "");
				JSONArray menuCatalogs = result.optJSONArray("menuCatalog");
				JSONArray menus = result.optJSONArray("menu");
				JSONArray menuConfigs = result.optJSONArray("menuConfig");

				// Each table is cleared only when its array is present in the reply, so a missing
				// key keeps the old rows while an empty array empties the table. Catalogs are
				// stamped with the requesting staffId and jobId before saving.
				if (menuCatalogs != null) {
					AppContext.appDatabase.clearMenuCatalogs();
					for (int i = 0; i < menuCatalogs.length(); i++) {
						String catalogStr = menuCatalogs.optString(i);

						// If readValue throws partway through, the table has already been cleared
						// and holds only the entries saved so far, and onFinish is not reached.
						AppMenuCatalog menuCatalog = mapper.readValue(
								catalogStr, AppMenuCatalog.class);

						menuCatalog.setStaffId(staffId);
						menuCatalog.setJobId(jobId);
						AppContext.appDatabase.saveMenuCatalog(menuCatalog);
					}
				}

				// Menus follow the same clear-then-save rule and get the same staffId and jobId
				// stamp.
				if (menus != null) {
					AppContext.appDatabase.clearMenus();
					for (int i = 0; i < menus.length(); i++) {
						String menuStr = menus.optString(i);

						AppMenu appMenu = mapper.readValue(menuStr,
								AppMenu.class);

						appMenu.setStaffId(staffId);
						appMenu.setJobId(jobId);
						AppContext.appDatabase.saveMenu(appMenu);
					}
				}

				// Menu configs follow the same rule but are saved as the server sent them, without
				// a staff or job stamp.
				if (menuConfigs != null) {
					AppContext.appDatabase.clearMenuConfigs();
					for (int i = 0; i < menuConfigs.length(); i++) {
						String menuConfigsStr = menuConfigs.optString(i);
						AppMenuConfig appMenuConfig = mapper.readValue(
								menuConfigsStr, AppMenuConfig.class);
						AppContext.appDatabase.saveMenuConfig(appMenuConfig);
					}
				}

				// onFinish runs only after all three arrays have been handled without an
				// exception.
				if (callback != null) {
					callback.onFinish(context);
				}
			}

			@Override
			protected void onResultError(int status, String message) {
				if (callback != null) {
					callback.onError(context, status, message);
				}
			}

			@Override
			protected void onException(Exception e) {
				if (callback != null) {
					callback.onFailure(context, e);
				}
			}
		};

		// 回调
		JsonAjaxCallback jsonCallback = new JsonAjaxCallback() {

			@Override
			public void callback(String url, Object result, AjaxStatus status) {
				// The reply is cast to JSONObject, matching the JSONObject.class type given to
				// aq.ajax below.
				this.handleResult(url, (JSONObject) result, status);
			}

			public void handleResult(String url, JSONObject result,
					AjaxStatus status) {
				// Every reply goes to a new LoginCheckCallback together with jsonHandler, which
				// holds the success and error handling above.
				new LoginCheckCallback(context).handleResponse(url, result,
						status, jsonHandler);
			}
		};

		// These business parameters are not sent as form fields; createSignedParams wraps them
		// into a single JSON entity.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("staffId", staffId);
		params.put("osType", BaseConstants.Priority.PRIORITY_LOW);
		params.put("jobId", jobId);
		params.put("defaultJobId", defaultJobId);

		Map<String, Object> signedParams = Collections.<String, Object> emptyMap();

		try {
			/** 获取指定岗位的所有菜单 */
			signedParams = RequestBuilder
					.createSignedParams(
							"http://203.0.113.10:8080/MOBILE/api/client/menu/all",
							params);

			AQuery aq = new AQuery(context);
			Log.e("获取菜单的请求json----> ", params.toString() + "");
			// Because signedParams carries that JSON entity under "%entity", AQuery sends it as
			// the request body.
			aq.ajax(
					"http://203.0.113.10:8080/MOBILE/api/client/menu/all",
					signedParams,
					JSONObject.class,
					jsonCallback);
		} catch (JSONException e) {
			// A JSON conversion failure only shows a toast; no MenuCallback method is called, so a
			// caller that reacted to onStart gets no matching end call.
			e.printStackTrace();
			ToastHelper.showToast(context, R.string.json_parser_failed);
		}
	}

	/**
	 * 打开指定的菜单项目, 根据菜单的类型，走不同的启动方式：Activity、web、web应用、集成应用
	 * 
	 * @param context
	 * @param menuParams
	 * @param menuConfig
	 */
	public static void openMenu(final Context context, Bundle menuParams,
			AppMenuConfig menuConfig) {

		if (menuConfig == null) {
			ToastHelper.showToast(context, R.string.menu_config_not_setup);
			return;
		}

		/** 打开指定菜单 */
		Integer menuType = menuConfig.getMenuType();
		// menuType is compared with equals against four BaseConstants.LogLevel constants, so a
		// null or unmatched type reaches the final toast instead of throwing.
		if (BaseConstants.LogLevel.LEVEL_NONE.equals(menuType)) {
			openActivityMenu(context, menuParams, menuConfig);
		} else if (BaseConstants.LogLevel.LEVEL_ERROR.equals(menuType)) {
			openWebViewMenu(context, menuParams, menuConfig);
		} else if (BaseConstants.LogLevel.LEVEL_VERBOSE.equals(menuType)) {
			openWebAppMenu(context, menuParams, menuConfig);
		} else if (BaseConstants.LogLevel.LEVEL_WARN.equals(menuType)) {
			openIntegratedAppMenu(context, menuParams, menuConfig);
		} else {
			ToastHelper.showToast(context, R.string.menu_config_not_setup);
		}
	}

	/**
	 * 启动标准终端业务平台的Activity
	 * 
	 * @param context
	 * @param menuParams
	 * @param menuConfig
	 */
	public static void openActivityMenu(final Context context,
			Bundle menuParams, AppMenuConfig menuConfig) {

		if (menuConfig == null) {
			ToastHelper.showToast(context, R.string.menu_config_not_setup);
			return;
		}

		/** 打开指定菜单 */
		Class<?> activityClass;
		String path = menuConfig.getMenuUri();
		if (path == null) {
			ToastHelper.showToast(context, R.string.menu_config_not_setup);
			return;
		}

		try {
			// menuUri must name a class that can be loaded; an unknown name throws
			// ClassNotFoundException and shows the class-path toast.
			activityClass = Class.forName(path);
			Intent intent = new Intent(context, activityClass);
			// The caller's bundle is copied in first, so a menu parameter with the same key
			// overrides it.
			intent.putExtras(menuParams);
			// the menu's own parameters (a query string such as type=...) reach the screen as extras;
			// the pickers' conf... settings are read as int
			if (menuConfig.getMenuParam() != null) {
				Uri query = new Uri.Builder().encodedQuery(menuConfig.getMenuParam()).build();
				for (String key : query.getQueryParameterNames()) {
					if (key.startsWith("conf")) {
						// Example: menuParam "type=2&confMode=1" gives the String extra type="2"
						// and the int extra confMode=1; a non-numeric conf value makes parseInt
						// throw, the generic catch takes it, and the screen is not started.
						intent.putExtra(key, Integer.parseInt(query.getQueryParameter(key)));
					} else {
						intent.putExtra(key, query.getQueryParameter(key));
					}
				}
			}
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			ToastHelper.showToast(context, R.string.menu_class_path_not_correct);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动内置web，显示web页面
	 * 
	 * @param context
	 * @param menuParams
	 * @param menuConfig
	 */
	public static void openWebViewMenu(final Context context,
			Bundle menuParams, AppMenuConfig menuConfig) {

		/** 打开WEB类型的菜单 */

		if (menuConfig == null) {
			ToastHelper.showToast(context, R.string.menu_config_not_setup);
			return;
		}

		String menuUri = menuConfig.getMenuUri();
		if (menuUri == null) {
			ToastHelper.showToast(context, R.string.menu_config_not_setup);
			return;
		}

		try {
			Intent intent = new Intent(context, MyWebViewActivity.class);
			// WebUrl is written into the caller's own Bundle, so the caller's menuParams is
			// changed by this call.
			menuParams.putString("WebUrl", menuUri);
			intent.putExtras(menuParams);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动独立web应用
	 * 
	 * @param context
	 * @param menuParams
	 * @param menuConfig
	 */
	public static void openWebAppMenu(final Context context, Bundle menuParams,
			AppMenuConfig menuConfig) {

		/** 打开WEBAPP类型的菜单 */

		if (menuConfig == null) {
			ToastHelper.showToast(context, R.string.menu_config_not_setup);
			return;
		}

		String menuUri = menuConfig.getMenuUri();
		if (menuUri == null) {
			ToastHelper.showToast(context, R.string.menu_config_not_setup);
			return;
		}

		try {
			// Same as the WebView path, but the target is SDK_WebApp and Title is set to an empty
			// string in the caller's Bundle.
			Intent intent = new Intent(context, SDK_WebApp.class);
			menuParams.putString("WebUrl", menuUri);
			menuParams.putString("Title", "");
			intent.putExtras(menuParams);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动集成应用程序
	 * 
	 * @param context
	 * @param menuParams
	 * @param menuConfig
	 */
	public static void openIntegratedAppMenu(final Context context,
			Bundle menuParams, AppMenuConfig menuConfig) {
		/** 打开APP类型的菜单 */
		if (menuConfig == null) {
			ToastHelper.showToast(context, R.string.menu_config_not_setup);
			return;
		}

		/** 获取应用资源路径。 URI格式为 包名@UI类名@ID */
		String menuUri = menuConfig.getMenuUri();
		if (menuUri == null) {
			ToastHelper.showToast(context, R.string.menu_config_not_setup);
			return;
		}
		System.out.println("menuId========>" + menuConfig.getMenuId()
				+ ",menuUri========>" + menuUri);
		SessionManager.getInstance().getStaffId();
		if (-1 == menuUri.indexOf('@')) {
			new DialogFactory().createConfirmDialog(
					context,
					"提示",
					context.getString(R.string.menu_class_path_not_correct),
					"确定").show();
			return;
		}

		/** 解析包名和UI类名 */
		String[] uriParts = menuUri.split("@");
		// Fewer than three parts is rejected and parts beyond the third are ignored; split drops
		// trailing empty strings, so "a@b@" gives two parts and is rejected.
		if (uriParts.length < 3) {
			ToastHelper.showToast(context, R.string.menu_class_path_not_correct);
			return;
		}
		String packageName = uriParts[0];
		Log.e("packageName", packageName);
		String uiClassName = uriParts[1];
		try {
			// The third part only has to parse as a Long: "12" passes, while "x" shows the
			// class-path toast.
			Long.valueOf(uriParts[2]);
		} catch (NumberFormatException e) {
			ToastHelper.showToast(context, R.string.menu_class_path_not_correct);
			return;
		}

		if (StringUtils.isBlank(packageName)) {
			ToastHelper.showToast(context, R.string.menu_package_not_correct);
			return;
		}

		if (StringUtils.isBlank(uiClassName)) {
			ToastHelper.showToast(context, R.string.menu_class_path_not_correct);
			return;
		}

		// The app record is looked up by menu ID, not by package name; without one a confirm
		// dialog is shown and nothing is launched.
		MobileApp appInfo = AppContext.appDatabase.getMobileAppByMenuId(menuConfig.getMenuId());
		if (appInfo == null) {

			new DialogFactory().createConfirmDialog(context, "提示",
					context.getString(R.string.no_integr_app_info), "确定")
					.show();
			return;
		}
		// 检查应用是否已安装在手机中
		PackageInfo packageInfo = null;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which leaves packageInfo null.
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Not installed: the app list opens on its ADD tab, the download page for the app.
		if (packageInfo == null) {
			Log.e("MenuHelper", "集成应用未安装或已卸载");
			// 跳转到应用程序的下载页面
			Intent intent = new Intent();
			intent.putExtra("tabId", "ADD");
			intent.setClass(context, AppListActivity.class);
			context.startActivity(intent);
		} else {
			Log.e("MenuHelper", "集成应用已经安装");
			// An installed app whose stored status is "1" opens the app list on the UPDATE tab
			// instead of launching; any other status launches the app.
			if (appInfo.getAppStatus().equals("1")) {
				Intent intent = new Intent();
				intent.putExtra("tabId", "UPDATE");
				intent.setClass(context, AppListActivity.class);
				context.startActivity(intent);
			} else {
				// The launched app receives the target class as methodName plus staffId, areaId,
				// jobId, jobName and orgId from SessionManager; these calls need a logged-in
				// session with a current job.
				Bundle bundle = new Bundle();
				bundle.putString("methodName", uiClassName);
				bundle.putString("staffId", SessionManager.getInstance().getStaffId().toString());
				bundle.putString("areaId", SessionManager.getInstance().getCurrentJob().getAreaCode());
				bundle.putString("jobId", SessionManager.getInstance().getCurrentJobId().toString());
				bundle.putString("jobName", SessionManager.getInstance().getCurrentJobName());
				bundle.putString("orgId", SessionManager.getInstance().getOrgId().toString());

				launchThirdPartyApp(context, bundle, packageName, uiClassName);
				
			}
		}

	}

	/**
	 * 打开第三方应用程序提供的UI界面
	 * 
	 * @param context
	 * @param uiClassName
	 */
	private static void launchThirdPartyApp(Context context, Bundle extras,
			String packageName, String uiClassName) {
		android.util.Log.d("MenuHelper", "打开包名" + packageName + "的第三方应用");
		Log.e("跳转vBundle--》", extras.toString() + " ");
		try {
			// An explicit component targets another package's activity directly; if it is missing
			// or cannot be started, the exception is caught and a toast is shown.
			ComponentName comp = new ComponentName(packageName, uiClassName);
			Intent intent = new Intent();
			intent.putExtras(extras);
			intent.setComponent(comp);
			context.startActivity(intent);
		} catch (Exception e) {
			ToastHelper.showToast(context, R.string.fail_to_open_other_apks_activity);
			e.printStackTrace();
		}

	}

	/**
	 * 获取菜单时, 进行回调通知的抽象类
	 * 
	 * 
	 */
	public static abstract class MenuCallback {

		/** 开始获取菜单, 此方法需要抽象， 让调用者必须显式的去处理开始消息 */
		public abstract void onStart(Context context);

		/** 获取菜单完成时的回调函数，需要抽象方法让调用者必须显式的处理完成消息 */
		public abstract void onFinish(Context context);

		/** 系统错误回调，给默认实现 */
		public void onError(Context context, int status, String message) {
		}

		/** 远程服务出现错误时的回调 */
		public void onFailure(Context context, Exception e) {
		}
	}
	
	private static boolean enabled=false;
}
