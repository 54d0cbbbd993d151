/*
 * Splash activity that checks the package signature, loads the server's init data into the local
 * database, and routes the user onward. The steps run through asynchronous callbacks: onCreate
 * calls requestAppInit, and its callback parses the result with parseInitResult, may offer a
 * framework update, then calls enterMainOrLogin. With no "account" extra in the launching intent,
 * the login screen opens. Otherwise requestLogin signs in silently, and the login result chooses
 * the current job, fetches menus and opens the main or job-selection screen. The loadingDialog
 * field is shared between the onStart and onFinish calls of each menu fetch.
 */
package com.welvitor.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.AppApkMgrLog;
import com.welvitor.app.bean.base.AppIntegrApp;
import com.welvitor.app.bean.base.AppStaffMapping;
import com.welvitor.app.bean.base.JobInfo;
import com.welvitor.app.bean.base.MobileApp;
import com.welvitor.app.bean.base.StaffInfo;
import com.welvitor.app.bean.base.VersionInfo;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.util.SignatureVerifier;
import com.welvitor.app.util.StatusBarUtil;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.MenuHelper;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.common.UpdateManager;
import com.welvitor.app.download.DownLoadActivity;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Splash Activity
 */
public class AppSplash extends BaseActivity {
	private static final String TAG = AppSplash.class.getSimpleName();

	private View splashView;
	/**
	 * Created and shown in a menu callback's onStart and dismissed in its onFinish, so onStart
	 * must run before onFinish.
	 */
	private Dialog loadingDialog;
	private ProgressBar loadingProgress;
	private Resources resources;
	
	private AjaxCallback<JSONObject> loginCallback;
	
	//是否由守护进程启动
	public static boolean startByDaemon = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置透明状态栏
		StatusBarUtil.setTranslucentStatus(AppSplash.this, true);

		splashView = View.inflate(this, R.layout.splash, null);
		setContentView(splashView);
		
		resources = getResources();
        
		getSupportActionBar().hide();
		loadingProgress = (ProgressBar)findViewById(R.id.loading_progress);
		// Read from the intent extra on every onCreate, defaulting to false. Because the field is
		// static, other classes can read it afterwards.
		startByDaemon = this.getIntent().getBooleanExtra("com.welvitor.daemon", false);
		
		Log.e("AppSplash","startbyDaemon:"+startByDaemon+",pp="+Integer.parseInt("2.1.0".replace(".", "")));
		
		//清空登录时间
		SharedPreferences.Editor editor = getSharedPreferences("secrecy",0).edit();
		// Every splash launch resets the stored login time to zero.
		editor.putLong("loginTime", new Long(0));
		editor.commit();

		// 校验安装包签名
		SignatureVerifier verifier = new SignatureVerifier(this, "39:D9:01:99:FD:A0:3C:61:8E:FB:F3:0E:CA:F2:FB:5D:D0:00:D1:C5");
		// Initialization is requested only when the verifier accepts the package signature.
		// Otherwise a long toast warns the user and the app exits 2000 ms later, so the message
		// can be seen first.
		if (verifier.verify()) {
			requestAppInit();
		} else {
			Toast.makeText(this, "安全提示:此安装包怀疑已经被篡改，请卸载并重新安装官方版本",
					Toast.LENGTH_LONG).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AppManager.getInstance().exitApp(app);
					// Reached only if exitApp caught an exception before its own System.exit(0)
					// ran.
					System.exit(0);
				}
			}, 2000);
		}

	}

	/**
	 * Builds the silent-login body: ssoType 1, the account extra as username, device model, OS
	 * release and app version. A JSONException is only printed, and params then stays null when
	 * the request is made.
	 */
	private void  requestLogin(){
		String userName = getIntent().getStringExtra("account");
    	JSONObject object = new JSONObject();
    	Map<String, Object> params = null;
		try{
			object.put("ssoType",1);
			object.put("username", userName);
			object.put("mobileModel", android.os.Build.MODEL);
			object.put("mobileType", "android");
			object.put("systemVersion", android.os.Build.VERSION.RELEASE);
			object.put("appVersion", AppContext.appVersionName);
		    params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/staff/login", object);
		} catch(JSONException e){
			e.printStackTrace();
		}
       
        // Kept in a field; it casts the response to JSONObject and passes it to the outer
        // submitCallRecord.
        loginCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object obj, AjaxStatus status) {
				submitCallRecord(url, (JSONObject) obj, status);				
			}
        };
        
        Log.d("登录请求的json",""+object.toString());    
        
        AjaxClient.ajax("http://203.0.113.10:8080/MOBILE/api/client/staff/login", params, JSONObject.class,
				loginCallback);
    }
    
	/**
	 * Wraps the login response handling in a ResultHandler whose onSuccess stores the session and
	 * picks the next screen, and hands it with the raw response to
	 * LoginCheckCallback.handleResponse.
	 */
	private void submitCallRecord(String url, JSONObject obj,
			AjaxStatus status) {

		ResultHandler resultHandler = new ResultHandler(AppSplash.this) {
			@Override
			protected void onResultError(int resultCode, String resultMessage) {
				super.onResultError(resultCode, resultMessage);
				// After the base handling, the server's message is shown as a short toast.
				Toast.makeText(AppSplash.this, resultMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onSuccess(JSONObject jResultData) throws Exception {
				Log.d("隐式登录返回的json",""+jResultData.toString());//进入主界面前进行隐式登录返回的信息

				//解析员工基本信息、缺省岗位、常用岗位
				JSONObject jStaffInfo = jResultData.optJSONObject("staffInfo");
				JSONObject jDefaultJob = jResultData.optJSONObject("defaultJob");
				//如果常用岗位是空的，直接默认为登录岗位；
				JSONArray  jNormalJobList =  jResultData.optJSONArray("normalJobList");
				
				Log.d("jStaffInfo",""+jStaffInfo.toString());//进入主界面前进行隐式登录返回的信息
				Log.d("jDefaultJob",""+jDefaultJob.toString());//进入主界面前进行隐式登录返回的信息
				Log.d("jNormalJobList",""+jNormalJobList);//进入主界面前进行隐式登录返回的信息
				
				
				// The inherited mapper turns each JSON object's text into a bean.
				StaffInfo staffInfo =  mapper.readValue(jStaffInfo.toString(), StaffInfo.class);
				JobInfo   defaultJob = mapper.readValue(jDefaultJob.toString(), JobInfo.class);

				//更新全局session信息
				AppContext appContext = (AppContext) getApplication();
				
				//存储员工基本信息和岗位信息
				appContext.getSession().setDefaultJob(defaultJob);
				appContext.getSession().setStaffInfo(staffInfo);
				
				//存储员工映射信息
				JSONArray jStaffMappingList = jResultData.optJSONArray("staffMappingList");
				// Each staff mapping in the array is saved to the local database; a null or empty
				// array saves nothing.
				if(jStaffMappingList != null && jStaffMappingList.length() != 0)
				{
					for(int i = 0; i < jStaffMappingList.length(); i++) {
						AppStaffMapping mapping = mapper.readValue(jStaffMappingList.getString(i), AppStaffMapping.class);
						AppContext.appDatabase.saveStaffMapping(mapping);
					}
				}	
				
				//常用岗位为空时，将缺省岗位设为当前岗位；只有一个岗位时直接设为当前岗位；
				//多个岗位时跳转到岗位选择界面
				if(jNormalJobList==null || jNormalJobList.length() == 0){
					// With no normal jobs, the default job becomes the current job, and its id is
					// passed as both job ids to the menu fetch.
					appContext.getSession().setCurrentJob(defaultJob);
					
					MenuHelper.fetchMenus(AppSplash.this, staffInfo.getStaffId(), defaultJob.getJobId(),defaultJob.getJobId(), 
							new MenuHelper.MenuCallback(){

								@Override
								public void onStart(Context aty) {
									// Shows a waiting dialog while menus load; onFinish dismisses
									// it and opens the main screen with an empty bundle.
									loadingDialog = new DialogFactory().createInfoDialog(AppSplash.this,resources.getString(R.string.loading_menu_and_wait));
									loadingDialog.show();
								}

								@Override
								public void onFinish(Context aty) {
									loadingDialog.dismiss();
									ToastHelper.showMain(AppSplash.this,new Bundle());
								}
					});	
					
				}else if(jNormalJobList.length() == 1){
						//如果登录岗位只包含一个岗位，不用进入岗位选择界面
						JobInfo   jobInfo = mapper.readValue(jNormalJobList.getString(0), JobInfo.class);
						
						// With exactly one normal job, that job becomes current, and menus are
						// fetched for its id alongside the default job's id.
						appContext.getSession().setCurrentJob(jobInfo);
						
						MenuHelper.fetchMenus(AppSplash.this, staffInfo.getStaffId(), jobInfo.getJobId(),defaultJob.getJobId(), 
								new MenuHelper.MenuCallback(){

									@Override
									public void onStart(Context aty) {
										loadingDialog = new DialogFactory().createInfoDialog(AppSplash.this,resources.getString(R.string.loading_menu_and_wait));
										loadingDialog.show();
									}

									@Override
									public void onFinish(Context aty) {
										loadingDialog.dismiss();
										// In this branch the splash activity finishes before the
										// main screen opens.
										finish();
										Bundle bundle = new Bundle();
										ToastHelper.showMain(AppSplash.this,bundle);
									}
						});
						
					}else{  //如果登录岗位多于一个，则进入岗位选择界面；
						// With two or more jobs (for example three), no menus are fetched here.
						// The whole array is passed as a string under "normalJobList" to the
						// job-selection screen.
						Bundle bundle = new Bundle();
						bundle.putString("normalJobList",  jNormalJobList.toString());
						ToastHelper.showJobSelect(AppSplash.this,bundle);
					}
				}
		};

		LoginCheckCallback  handler = new LoginCheckCallback(this);
		handler.handleResponse(url, obj, status,resultHandler);
		
	}
	
	/**
	 * 请求初始化信息
	 */
	private void requestAppInit() {
		// Starts as an empty map so the request still goes out if signing the "{}" body throws.
		Map<String, Object> params = Collections.emptyMap();
		try {
			params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/common/app/init/android", "{}");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		AjaxClient.ajax("http://203.0.113.10:8080/MOBILE/api/client/common/app/init/android", params, JSONObject.class,
				new JsonAjaxCallback() {
					@Override
					public void callback(String url, Object obj, AjaxStatus status) {						
						submitCallRecord(url, (JSONObject) obj, status);				
                    }
					public void submitCallRecord(String url, JSONObject obj, final AjaxStatus status) {
						Log.d(TAG, "返回的状态码: " + status.getCode());
                        // On a network error, a dialog offers exit or retry. Retry calls
                        // requestAppInit again, restarting the whole sequence, with no retry
                        // limit.
                        if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
                        	CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(AppSplash.this);
    						builder.setTitleResId(R.string.opt_prompt);
    						builder.setMessageResId(R.string.pref_network_settings);
    						builder.setPositiveButtonResId(R.string.exit,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									AppManager.getInstance().exitApp(AppSplash.this);
								}
    						});
    						builder.setNegativeButtonResId(R.string.retry,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									//重新初始化
									requestAppInit();
								}
    						});
    						builder.buildAlertDialog().show();
                        } else {	
                		
							try {
								Bundle bundle = new Bundle();
								// A null response leaves the bundle empty, so versionInfo is null
								// and the flow goes straight to enterMainOrLogin.
								if (obj != null) {
									parseInitResult(bundle, obj);
								}
								VersionInfo versionInfo = (VersionInfo) bundle.getSerializable("versionInfo");
								//根据appId查询本地的安装包记录
								AppApkMgrLog localAppInfo = versionInfo == null ? null : AppContext.appDatabase.getApkMgrLog(versionInfo.getAppId(), versionInfo.getVersionName().replace(".", ""), versionInfo.getVersionCode(), BaseConstants.OptionFlags.OPTION_ON);
								Log.e(TAG,"返回的版本号: "+(versionInfo == null ? null : versionInfo.getVersionName()));
								// A matching name and code means the running build is current, so
								// no update is offered.
								if(versionInfo!=null && versionInfo.getVersionName().equals(AppContext.appVersionName) 
										&& versionInfo.getVersionCode().intValue() == AppContext.appVersionCode){
									// 直接进入登陆或者主页
									enterMainOrLogin(bundle);
									
								}else if (versionInfo != null && localAppInfo == null && DownLoadActivity.compareVersion(versionInfo
										.getVersionName(), AppContext.appVersionName) > 0 && versionInfo.getVersionCode().intValue() >= AppContext.appVersionCode) {
									// Reached only when there is no local record, the remote name
									// compares higher and the remote code is at least the local
									// code. For example, remote "2.2.0" with code 5 against local
									// "2.1.0" with code 5 offers the update, using group id -1 in
									// the download URL.
									versionInfo.setDownloadUrl(URLs.appDownloadUrl(
											versionInfo.getAppId(), -1L));
									// The confirm listener does nothing here; cancelling or
									// dismissing the dialog continues to enterMainOrLogin with the
									// same bundle.
									UpdateManager.getInstance().show(
											AppSplash.this, versionInfo,
											new UpdateManager.UpdateConfirmListener() {
												@Override
												public void onConfirmClick(
														DialogInterface dialog,
														int which) {
												}
											}, new UpdateManager.UpdateCancelListener() {
												@Override
												public void onCancelClick(DialogInterface dialog, int which) {
													enterMainOrLogin(bundle);
												}

												@Override
												public void onCancel(DialogInterface dialog) {
													enterMainOrLogin(bundle);										
												}
											});
								} else {
									// Covers every other case, such as an older remote version or
									// an existing local record.
									enterMainOrLogin(bundle);
								}
							} catch (Exception e) {
								// Any exception on this path shows the network-error dialog, and
								// the flow stops there.
								AlertDialogHelper.showDialog(AppSplash.this,
										R.string.opt_prompt,
										R.string.pref_network_error);
								e.printStackTrace();
							}
  					}
                        
										
				}
				});
	}



	/**
	 * An empty account extra opens the login screen and finishes the splash. Otherwise
	 * requestLogin runs, which reads the same extra again as the username.
	 */
	private void enterMainOrLogin(Bundle bundle) {
		//判断是否为第三方自动登录
		String userName = getIntent().getStringExtra("account");
		Log.d(TAG,"account："+userName);

		if (StringUtils2.isEmpty(userName)) {
			ToastHelper.showLogin(AppSplash.this, bundle);
			finish();
		} else {
			requestLogin();
		}
	}

	private void parseInitResult(Bundle bundle, JSONObject obj) {
		Log.d(TAG, "Call parseResult method");
		try {
			// optInt returns 0 when the field is missing, which never equals startCode 1000, so
			// the bundle is left untouched.
			int resultCode = obj.optInt("resultCode");
			if (BaseConstants.RequestCodes.startCode == resultCode) {
				JSONObject jResultData = obj.optJSONObject("resultData");
				// If resultData is absent, the exception is caught below and the parse-failure
				// dialog is shown.
				JSONObject jVersionInfo = jResultData.optJSONObject("versionInfo");
				JSONArray jIntegrAppList = jResultData.optJSONArray("integrAppList");
				// Parsing happens in this order: version, integrated apps, then business apps.
				// updateFlag and versionInfo go into the bundle only when the version parsed.
				VersionInfo versionInfo = parseVersionInfo(jVersionInfo);//解析框架版本信息
				//处理内置应用列表
				parseIntegrAppList(jIntegrAppList);
				//处理业务应用列表
				JSONArray jAppList = jResultData.optJSONArray("AppList");
				parseAppList(jAppList);
				if(versionInfo != null) {
					// 记录框架版本更新信息
					bundle.putBoolean("updateFlag", true);
					bundle.putSerializable("versionInfo", versionInfo);
				}
				
			}
		} catch (Exception e) {
			AlertDialogHelper.showDialog(AppSplash.this,
					R.string.opt_prompt,
					R.string.json_parser_failed);
			e.printStackTrace();
		}
	}

	/***
	 * 解析返回responseObject中的内置的所有应用列表信息
	 */
	private void parseIntegrAppList(JSONArray jsonData) {
		Log.d(TAG, "Call parseFuncAppList method");
		if (jsonData == null) {
			return;
		}
		try {
			int length = jsonData.length();
			for (int i = 0; i < length; i++) {
				AppIntegrApp appInfo = mapper.readValue(jsonData.optString(i), AppIntegrApp.class);
				AppContext.appDatabase.saveIntegrApp(appInfo);
			}
		} catch (Exception e) {
			Log.d(TAG, "parseParamList(final JSONObject json) 解析出错");
			e.printStackTrace();
			new DialogFactory().createConfirmDialog(AppSplash.this, "提示",
					getResources().getString(R.string.json_parser_failed),
					"确定").show();
		}
	}

	/**
	 * 解析业务应用列表信息
	 */
	private void parseAppList(JSONArray jsonData) {
		Log.d(TAG, "Call parseAppList method" + jsonData);
		if (jsonData == null) {
			return;
		}
		try {
			int length = jsonData.length();
			for (int i = 0; i < length; i++) {
				MobileApp mobileApp = mapper.readValue(jsonData.optString(i), MobileApp.class);
				Log.d(TAG, jsonData.optString(i));
				// 从本地读取当前menuID的信息
				MobileApp localMobileApp = AppContext.appDatabase.getMobileAppByMenuId(mobileApp.getMenuId());
				
				if (localMobileApp == null) {
					// 本地没有该应用，按新应用记录
					mobileApp.setAppStatus("0");
					AppContext.appDatabase.addMobileApp(mobileApp);
				} else {
					String remoteAppVersion = mobileApp.getVersionName();
					String localAppVersion = localMobileApp.getVersionName();
					// 远程版本较新时转为待升级状态
					if(remoteAppVersion != null && localAppVersion != null){
						boolean isUpgradable = DownLoadActivity.compareVersion(remoteAppVersion, localAppVersion) > 0;
						if (isUpgradable) {
							mobileApp.setVersionName(remoteAppVersion);
							mobileApp.setAppStatus("1");
						} else {
							mobileApp.setAppStatus(localMobileApp.getAppStatus());
						}
						// 记录接口新下发的数据
						AppContext.appDatabase.updateMobileApp(mobileApp);
					}
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "parseParamList(final JSONObject json) 解析出错");
			e.printStackTrace();
			new DialogFactory().createConfirmDialog(AppSplash.this, "提示",
					getResources().getString(R.string.json_parser_failed),
					"确定").show();
		}
	}
	
	/**
	 * If mapping fails, including when jsonData is null, a dialog is shown and null is returned.
	 */
	private VersionInfo parseVersionInfo(JSONObject jsonData) throws JSONException {
		Log.d(TAG, "Call parseVersionInfo method");
		VersionInfo versionInfo = null;
		try {
			versionInfo = mapper.readValue(jsonData.toString(), VersionInfo.class);
		} catch (Exception e) {
			Log.d(TAG, "parseParamList(final JSONObject json) 解析出错");
			e.printStackTrace();
			new DialogFactory().createConfirmDialog(AppSplash.this, "提示",
					getResources().getString(R.string.json_parser_failed),
					"确定").show();
		}
		return versionInfo;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// HOME and MENU return false, so they are not consumed. BACK goes to
		// ToastHelper.handleBackKey, and SEARCH is consumed with no action. Other keys go to the
		// superclass.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			ret = false;
			break;
		case KeyEvent.KEYCODE_BACK:
			ToastHelper.handleBackKey(AppSplash.this);
			break;
		case KeyEvent.KEYCODE_MENU:
			ret = false;
			break;
		case KeyEvent.KEYCODE_SEARCH:
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}	
}
