/*
 * Adds alternate names for AppUiHelper's static helpers, plus short toasts, by delegating each
 * call to the inherited method.
 */
package com.welvitor.app.common;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 界面辅助函数类
 *
 */
public class AppUiHelperExt extends AppUiHelper {
	private static final String TAG = AppUiHelperExt.class.getSimpleName();

	/**
	 * Toasts use LENGTH_SHORT. The int overload resolves a string resource id.
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int msgResId) {
		Toast.makeText(context, msgResId, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, String msg) {
		showToast(context, msg);
	}

	public static void show(Context context, int msgResId) {
		showToast(context, msgResId);
	}

	public static void showMessage(Context context, String msgContent) {
		showMessageDialog(context, msgContent);
	}

	public static void showMessage(Context context, int msgContentResId) {
		showResourceDialog(context, msgContentResId);
	}

	public static void showText(Context context, String msgContent) {
		// Passes Toast.LENGTH_SHORT as the duration argument, but the result is a confirm dialog,
		// not a toast.
		showTextDialog(context, msgContent, Toast.LENGTH_SHORT);
	}

	/**
	 * The five image methods below all open ImagePreviewActivity with the path.
	 */
	public static void showImage(Context context, String imagePath) {
		startImagePreview(context, imagePath);
	}

	public static void openPhoto(Context context, String imagePath) {
		startImagePreview(context, imagePath);
	}

	public static void showPhoto(Context context, String imagePath) {
		startImagePreview(context, imagePath);
	}

	public static void previewImage(Context context, String imagePath) {
		startImagePreview(context, imagePath);
	}

	public static void openImage(Context context, String imagePath) {
		startImagePreview(context, imagePath);
	}

	public static void showFlowWarning(Context context) {
		showTrafficNotification(context);
	}

	/**
	 * Shows the exit confirmation instead of leaving directly.
	 */
	public static void handleBackKey(Context context) {
		confirmExit(context);
	}

	public static void showLogin(Context context, Bundle bundle) {
		startLoginActivity(context, bundle);
	}

	public static void showMain(Context context, Bundle bundle) {
		startMainActivity(context, bundle);
	}

	public static void showJobSelect(Context context, Bundle bundle) {
		startJobListActivity(context, bundle);
	}
}
