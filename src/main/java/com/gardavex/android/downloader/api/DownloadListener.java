/*
 * Callbacks for a download's lifecycle. DownloadResponseImpl invokes each one on the main thread
 * according to the status number of the updated DownloadInfo.
 */
package com.gardavex.android.downloader.api;

import com.gardavex.android.downloader.domain.DownloadInfo;
import com.gardavex.android.downloader.exception.DownloadException;

/**
 * 监听下载更新的回调接口
 */
public interface DownloadListener {	

	void onStart();	
	
	void onWaited();	
	
	void onPaused();
		
	void onDownloading(long progress, long size);
	
	void onRemoved();
	
	void onDownloadSuccess(DownloadInfo info);
		
	void onDownloadFailed(DownloadInfo info, DownloadException e);
}
