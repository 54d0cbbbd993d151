/*
 * Plain settings read by DownloadManager. init reads threadNum only once, so changing it after
 * init does not resize the pool.
 */
package com.welvitor.app.app_download.multithreaddownload;

/**
 * 下载配置
 */
public class DownloadConfiguration {

	/**
	 * 同时执行的下载线程数，也是一个文件分段下载的段数
	 */
	private int threadNum = 3;

	/**
	 * 连接失败时的重连次数
	 */
	private int retryCount = 3;

	public int getThreadNum() {
		return threadNum;
	}

	public void setThreadNum(int threadNum) {
		this.threadNum = threadNum;
	}

	/**
	 * With the default of 3, a connection is tried up to four times.
	 */
	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
}
