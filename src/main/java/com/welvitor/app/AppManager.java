/*
 * Tracks the app's open activities on one static stack and tears the app down on exit. The single
 * AppManager is created lazily in getInstance. pushActivity creates the stack on its first call,
 * so it must run before finishActivity or finishAllActivities touch the stack. exitApp runs in
 * order: clear the cached password, stop the push client, finish every activity, cancel
 * notifications, then end the process.
 */
package com.welvitor.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvitor.app.common.AppConfig;
import com.welvitor.app.ui.base.MainActivity;
import com.welvitor.app_hn.R;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {
	/**
	 * Static, so every caller shares one stack; it stays null until the first pushActivity.
	 */
	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivities() {
		// The size is read once, and every non-null entry is finished before the stack is emptied
		// in one step.
		for (int i = 0, size = activityStack.size(); i < size; i++) {
			if (null != activityStack.get(i)) {
				activityStack.get(i).finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 退出应用程序
	 */
	public void exitApp(Context context) {
		try {
			//未开启自动登录时，清除密码缓存
			SharedPreferences settings = context.getSharedPreferences(
					context.getResources().getString(R.string.preferences_key), Context.MODE_PRIVATE);
			// The default of false means a missing preference counts as auto-login off, so the
			// password is blanked.
			if(!settings.getBoolean(context.getResources().getString(R.string.preferences_auto_login),false)){
				// This writes through AppConfig.appContext, not the passed context, and overwrites
				// the value with an empty string.
				SharedPreferences.Editor editor = AppConfig.appContext.getSharedPreferences("secrecy", 0).edit();
				editor.putString("password","");
				editor.commit();
			}

			//关闭推送服务
			if (MainActivity.pnClient != null) {
				MainActivity.pnClient.stop();
			}
			finishAllActivities();
			NotificationManager noticeManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (noticeManager != null) {
				noticeManager.cancelAll();
			}
			// Everything above must finish first, because System.exit(0) ends the process.
			System.exit(0);
		} catch (Exception e) {
			// On any exception the process is not exited and keeps running.
			Log.e("AppManager", "finish crashed.");
			e.printStackTrace();
		}
	}
}
