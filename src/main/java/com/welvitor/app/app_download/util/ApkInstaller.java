/*
 * Static helpers around APK files: open the system installer for a file, read the package name
 * stored in an archive, and check whether a package is on the device. getPackageNameFromApk and
 * isInstalled can be chained, because a null name from an invalid archive makes isInstalled return
 * false.
 */
package com.welvitor.app.app_download.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * apk安装相关
 */
public class ApkInstaller {

	/**
	 * 打开系统安装界面安装apk
	 */
	public static void installApk(Context context, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets this start an activity from a non-activity context such as an application
		// or service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 读取apk文件的包名，不是有效的apk时返回null
	 */
	public static String getPackageNameFromApk(Context context, File apkFile) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
		if (info == null) {
			return null;
		}
		return info.packageName;
	}

	/**
	 * 该包名的应用是否已安装
	 */
	public static boolean isInstalled(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
