/*
 * Serializable version record for an application: id and name, numeric build number and display
 * version, update notes, download URL and an operation-type string. It only carries values;
 * comparing versionCode with an installed build and acting on optType are left to callers, and no
 * field has a default.
 */
package com.welvitor.app.bean.base;

import com.welvitor.app.bean.Entity;

/**
 * 应用版本信息
 */
public class VersionInfo extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 应用编号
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
	 * 更新说明
	 */
	private String updateLog;

	/**
	 * 下载路径
	 */
	private String downloadUrl;

	/**
	 * 操作类型
	 */
	private String optType;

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

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * optType is a free string whose values are not checked here, so callers must match it
	 * exactly.
	 */
	public String getOptType() {
		return optType;
	}

	public void setOptType(String optType) {
		this.optType = optType;
	}

}
