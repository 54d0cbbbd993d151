/*
 * Returns the device-wide mobile traffic total from TrafficStats, not a per-app figure.
 */
package com.welvitor.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import java.util.List;

/**
 * 流量统计工具
 *
 */
public class TrafficUtil {
	
	/**
	 * 获取手机移动网络流量（接收与发送字节数之和）
	 */
	public static Long getTotalTraffic(Context context){
		PackageManager pm = context.getPackageManager(); // 获得PackageManager对象
		List<ApplicationInfo> installedApplications = pm.getInstalledApplications(0);      
        for (ApplicationInfo applicationInfo : installedApplications) {    
            int uid=applicationInfo.uid;
            if(applicationInfo.packageName.equals("com.welvitor.app")){
            }
        }    
		// Sum of bytes received and sent over mobile since boot; where the counters are
		// unsupported each call returns TrafficStats.UNSUPPORTED, so the sum is negative.
		return TrafficStats.getMobileRxBytes()+TrafficStats.getMobileTxBytes();
	}

}
