/*
 * Runs the probe step of a download. It marks the record as started, requests the whole file with
 * an open Range, and passes the reported size to the TaskListener together with whether the server
 * answered 206 Partial Content. Any I/O failure instead records a DownloadException, sets status 6
 * and notifies the DownloadResponse.
 */
package com.gardavex.android.downloader.callback.task;

import com.gardavex.android.downloader.callback.DownloadResponse;
import com.gardavex.android.downloader.domain.DownloadInfo;
import com.gardavex.android.downloader.exception.DownloadException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 连接服务器取得文件大小和是否支持分段下载，再交给TaskListener开始下载
 */
public class DownloadTask implements Runnable {

	public interface TaskListener {
		void startDownload(long fileSize, boolean multiThread);
	}

	private final DownloadResponse response;
	private final DownloadInfo info;
	private final TaskListener listener;

	public DownloadTask(DownloadResponse response, DownloadInfo info, TaskListener listener) {
		this.response = response;
		this.info = info;
		this.listener = listener;
	}

	@Override
	public void run() {
		info.setStatus(1);
		response.onInfoUpdated(info);

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(info.getUri()).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			// A 206 reply to bytes=0- shows that the server honours ranges; a plain 200 means it
			// ignored the header.
			conn.setRequestProperty("Range", "bytes=0-");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("服务器返回 " + code);
			}
			// getContentLength gives -1 when the server sends no length, and that -1 is passed on
			// as the file size.
			long fileSize = conn.getContentLength();
			conn.disconnect();
			// Cleared after disconnecting so the finally block does not disconnect a second time.
			conn = null;
			listener.startDownload(fileSize, code == HttpURLConnection.HTTP_PARTIAL);
		} catch (IOException e) {
			info.setException(new DownloadException("连接失败: " + e.getMessage(), e));
			info.setStatus(6);
			response.onInfoUpdated(info);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
