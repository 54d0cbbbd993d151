/*
 * Serializable description of an integrated application: id, display name, version code and name,
 * download URL, the package used to access it, and its business-system id. Every field has a
 * matching getter and setter with no validation, so each reads null until set.
 */
package com.welvitor.app.bean.base;

import com.welvitor.app.bean.Entity;

/**
 * 一体化应用
 */
public class AppIntegrApp extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 应用ID
	 */
	private Long appId;

	/**
	 * 应用名称
	 */
	private String appName;

	/**
	 * build号
	 */
	private Integer versionCode;

	/**
	 * 版本
	 */
	private String versionName;

	/**
	 * 下载路径
	 */
	private String downloadUrl;

	/**
	 * 应用访问包名
	 */
	private String accessPackage;

	/**
	 * 业务系统标识
	 */
	private Long busiSysId;

	public Long getAppId() {
		return appId;
	}

	public void setAppId(Long appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * Returns the boxed build number, so a caller that unboxes it to int before it is set gets a
	 * NullPointerException.
	 */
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

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getAccessPackage() {
		return accessPackage;
	}

	public void setAccessPackage(String accessPackage) {
		this.accessPackage = accessPackage;
	}

	public Long getBusiSysId() {
		return busiSysId;
	}

	public void setBusiSysId(Long busiSysId) {
		this.busiSysId = busiSysId;
	}

}
