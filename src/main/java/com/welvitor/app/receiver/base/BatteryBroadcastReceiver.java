/*
 * Logs the battery charge as a percentage whenever a battery broadcast arrives.
 */
package com.welvitor.app.receiver.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 电量变化广播
 *
 */
public class BatteryBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int intLevel = intent.getExtras().getInt("level");
		int intScale = intent.getExtras().getInt("scale");
		
		// Integer math truncates: level 45 of scale 50 gives 90, and 1 of 3 gives 33.
		int percent = intLevel * 100 / intScale;//计算剩余电量
		//记录电池电量
		Log.i("BatteryBroadcastReceiver", "现在的电量是"+percent+"%。");
	}
}
