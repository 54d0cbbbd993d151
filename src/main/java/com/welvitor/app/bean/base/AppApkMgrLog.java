/*
 * Serializable record of one APK management event: the app id, package, install/uninstall flag,
 * operation time, and the version code and name involved. Every field is boxed or a String, so
 * each one stays null until its setter is called.
 */
package com.welvitor.app.bean.base;

import com.welvitor.app.bean.Entity;

/**
 * APK安装、启动、被删除日志
 */
public class AppApkMgrLog extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 日志编号
	 */
	private Long apkMgrLogId;

	/**
	 * 应用ID
	 */
	private Long appId;

	/**
	 * 应用包名
	 */
	private String packageName;

	/**
	 * 安装卸载标识
	 */
	private Integer appMgrStatus;

	/**
	 * 操作时间
	 */
	private String optTime;

	/**
	 * 数字版本号
	 */
	private Integer versionCode;

	/**
	 * 显示版本号
	 */
	private String versionName;

	/**
	 * The log id can be set but has no getter here, so it is written but never read back through
	 * this class.
	 */
	public void setApkMgrLogId(Long apkMgrLogId) {
		this.apkMgrLogId = apkMgrLogId;
	}

	public Long getAppId() {
		return appId;
	}

	public void setAppId(Long appId) {
		this.appId = appId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Integer getAppMgrStatus() {
		return appMgrStatus;
	}

	public void setAppMgrStatus(Integer appMgrStatus) {
		this.appMgrStatus = appMgrStatus;
	}

	public String getOptTime() {
		return optTime;
	}

	/**
	 * The operation time is held as a String, so its format is whatever the caller supplies.
	 */
	public void setOptTime(String optTime) {
		this.optTime = optTime;
	}

	public Integer getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
