/*
 * Sink for download state. The controller and its tasks push updated info and errors here.
 */
package com.gardavex.android.downloader.callback;

import com.gardavex.android.downloader.domain.DownloadInfo;
import com.gardavex.android.downloader.exception.DownloadException;

/**
 * 用于接收下载任务变化的接口
 */
public interface DownloadResponse {
	
	void onInfoUpdated(DownloadInfo info);
	
	void onException(DownloadException e);
}
