/*
 * Holds one row of the app download list. Two switches turn its status code into the row's status
 * label and its button label. A code outside the documented set gives an empty status label and
 * the download button.
 */
package com.welvitor.app.app_download.entity;

/**
 * 应用下载列表中的一项
 */
public class AppInfo {

	private String appId;
	private String name;
	private String image;
	private String apkUrl;

	/**
	 * 0 未下载，1 排队中，3 下载中，4 已暂停，5 下载失败，6 下载完成，7 已安装，8 可更新
	 */
	private int status;
	private int progress;
	/**
	 * Starts as an empty string, so getProgressText returns null only if null was set.
	 */
	private String progressText = "";

	/**
	 * 应用对应的菜单id，安装时作为附加信息交给AppEventBroadcastReceiver
	 */
	private Long menuId;
	private String packageName;

	public AppInfo(String appId, String name, String image, String apkUrl) {
		this.appId = appId;
		this.name = name;
		this.image = image;
		this.apkUrl = apkUrl;
	}

	public String getAppId() {
		return appId;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getProgressText() {
		return progressText;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}

	public void setMenuId(Long menuId) {
		this.menuId = menuId;
	}

	/**
	 * Returns the menu id, which is null until setMenuId is called.
	 */
	public Object getExtraInfo() {
		return menuId;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getStatusText() {
		switch (status) {
		case 0:
			return "未下载";
		case 1:
			return "排队中";
		case 3:
			return "下载中";
		case 4:
			return "已暂停";
		case 5:
			return "下载失败";
		case 6:
			return "下载完成";
		case 7:
			return "已安装";
		case 8:
			return "可更新";
		default:
			return "";
		}
	}

	/**
	 * Queued and downloading rows offer cancel, paused offers continue, and failed offers retry.
	 * Finished and installed offer install, updatable offers update, and every other code offers
	 * download.
	 */
	public String getButtonText() {
		switch (status) {
		case 1:
		case 3:
			return "取消";
		case 4:
			return "继续";
		case 5:
			return "重试";
		case 6:
		case 7:
			return "安装";
		case 8:
			return "更新";
		default:
			return "下载";
		}
	}
}
