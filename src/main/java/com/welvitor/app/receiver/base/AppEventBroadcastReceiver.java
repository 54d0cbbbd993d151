/*
 * Keeps the local app database in step with package install and removal broadcasts. An added
 * package marks the menu entry named by AppContext.extraInfo as status 2 and asks the list
 * fragment to reload. A removed package writes an uninstall log row, either for this app itself or
 * for a matching integrated app; other actions are ignored.
 */
package com.welvitor.app.receiver.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvitor.app.AppContext;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.app_download.ui.fragment.ListViewFragment;
import com.welvitor.app.bean.base.AppApkMgrLog;
import com.welvitor.app.bean.base.AppIntegrApp;
import com.welvitor.app.bean.base.MobileApp;
import com.welvitor.app.util.DateUtil;

public class AppEventBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 判断是否是安装程序监听的事件
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){//判断包的添加
			//判断状态是否为安装
			if(AppContext.extraInfo != null){
				// extraInfo is read as a menu id, and status "2" is written whichever package was
				// added.
				MobileApp mobileApp = AppContext.appDatabase.getMobileAppByMenuId(new Long(AppContext.extraInfo));
				mobileApp.setAppStatus("2");
				//更新数据库
				AppContext.appDatabase.updateMobileApp(mobileApp);
				//刷新listview
				if(ListViewFragment.activeListener != null){
					ListViewFragment.activeListener.onReload();
				}
			}
			Log.d("AppEventBroadcastReceiver", "接收程序已安装的事件");
		}	
		
		//包的卸载
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){   //判断包的卸载
			String dataString = intent.getDataString();
			// Package broadcasts carry data such as package:com.example.app, so the text after the
			// first colon is the package name.
			String packageName = dataString.substring(dataString.indexOf(":")+1);
			Log.d("AppEventBroadcastReceiver", "接收程序已卸载的事件");
			if(packageName.equals(context.getApplicationContext().getPackageName())){
				
				AppApkMgrLog appApkMgrLog = new AppApkMgrLog();
				// This app's own removal has no app id here, so -1 is used and the versions come
				// from AppContext.
				appApkMgrLog.setAppId(-1l);
				appApkMgrLog.setAppMgrStatus(BaseConstants.OptionFlags.OPTION_OFF); //安装卸载标识
				appApkMgrLog.setOptTime(DateUtil.getCurrentTime());	//时间
				appApkMgrLog.setPackageName(packageName); //应用包名
				appApkMgrLog.setVersionCode(AppContext.appVersionCode);  //数字版本号
				appApkMgrLog.setVersionName(AppContext.appVersionName); //显示版本号
				//将数据保存到数据库
				AppContext.appDatabase.saveApkMgrLog(appApkMgrLog);
				Log.d("AppEventBroadcastReceiver",packageName+"程序的安装事件已记录");
			}else{
				// Other packages are logged only if the integrated-app table knows them; otherwise
				// just a debug line is written.
				AppIntegrApp app=AppContext.appDatabase.queryIntegrApp(packageName);
				if(app!=null){
				AppApkMgrLog appApkMgrLog = new AppApkMgrLog();
				appApkMgrLog.setAppId(app.getAppId());
				appApkMgrLog.setAppMgrStatus(BaseConstants.OptionFlags.OPTION_OFF); //安装卸载标识
				appApkMgrLog.setOptTime(DateUtil.getCurrentTime());	//时间
				appApkMgrLog.setPackageName(packageName); //应用包名
				appApkMgrLog.setVersionCode(app.getVersionCode());  //数字版本号
				appApkMgrLog.setVersionName(app.getAccessPackage()); //显示版本号
				//将数据保存到数据库
				AppContext.appDatabase.saveApkMgrLog(appApkMgrLog);
				Log.d("AppEventBroadcastReceiver",packageName+"程序的卸载事件已记录");
				}else{
					Log.d("AppEventBroadcastReceiver",packageName+"程序的卸载事件记录失败");
				}
			}
		}	
	}

}
