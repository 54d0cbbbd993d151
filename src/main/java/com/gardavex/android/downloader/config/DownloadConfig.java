/*
 * Holds fixed download settings with no setters: three threads, and ten-second connect and read
 * timeouts.
 */
package com.gardavex.android.downloader.config;

/**
 * 下载配置
 */
public class DownloadConfig {

	/**
	 * 一个下载分段使用的线程数
	 */
	private int threadCount = 3;
	/**
	 * In milliseconds, the unit HttpURLConnection's timeout setters take.
	 */
	private int connectTimeout = 10 * 1000;
	private int readTimeout = 10 * 1000;

	public int getThreadCount() {
		return threadCount;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}
}
