/*
 * Refreshes the shared static AppConfig.networkType each time a connectivity broadcast arrives, so
 * other code can read the latest network type without asking the system.
 */
package com.welvitor.app.receiver.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.welvitor.app.common.AppConfig;

/**
 * 网络变化广播：记录当前网络类型
 *
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the next step checks for
		// null before calling isConnected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		// 无可用网络时记为-1
		AppConfig.networkType = info != null && info.isConnected() ? info.getType() : -1;
		Log.i("NetworkBroadcastReceiver", "当前网络类型: " + AppConfig.networkType);
	}
}
