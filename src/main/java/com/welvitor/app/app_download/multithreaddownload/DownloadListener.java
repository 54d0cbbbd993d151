/*
 * DownloadManager calls onPrepare and onQueued, then onStart and onProgress once connecting
 * succeeds. It ends each run with exactly one of onComplete, onPaused, onCanceled or onError.
 */
package com.welvitor.app.app_download.multithreaddownload;

/**
 * 下载状态回调，均在主线程执行
 */
public interface DownloadListener {

	/**
	 * 下载请求已受理
	 */
	void onPrepare();

	/**
	 * 排队等待下载线程
	 */
	void onQueued();

	/**
	 * 已连接服务器，开始下载
	 */
	void onStart(long fileSize, boolean isSupportRange);

	/**
	 * progress is a percentage, and it stays 0 while the total is unknown.
	 */
	void onProgress(long currentSize, long totalSize, int progress);

	void onComplete();

	/**
	 * 已暂停
	 */
	void onPaused();

	/**
	 * 已取消，文件已删除
	 */
	void onCanceled();

	void onError(DownloadException e);
}
