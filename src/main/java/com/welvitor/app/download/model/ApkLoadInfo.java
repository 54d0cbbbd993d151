/*
 * Plain holder for an APK's name, version and total byte size; initFile in the download task fills
 * it from the server's content length and hands it to the DAO for saving.
 */
package com.welvitor.app.download.model;

/**
 * apk信息封装类
 * */

public class ApkLoadInfo {

	public int fileSize;//apk总大小
	private String apkName;//apk名称
	private String version;//版本
	
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public String getApkName() {
		return apkName;
	}
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	@Override
	public String toString() {
		return "LoadInfo [fileSize=" + fileSize + ", apkName=" + apkName + ", version=" + version + "]";
	}
		
}
