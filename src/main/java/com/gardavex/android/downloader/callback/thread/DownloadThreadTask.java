/*
 * Downloads one DownloadThreadInfo segment into the shared file at the segment's own offset,
 * resuming after the bytes already counted in its progress. Each chunk written advances that
 * progress and calls ThreadListener.onProgress; reaching the end of the stream calls onComplete.
 * The loop checks DownloadInfo's status between chunks, so a pause or removal set by another
 * thread ends it. An I/O failure marks the download failed through the DownloadResponse.
 */
package com.gardavex.android.downloader.callback.thread;

import com.gardavex.android.downloader.callback.DownloadResponse;
import com.gardavex.android.downloader.config.DownloadConfig;
import com.gardavex.android.downloader.domain.DownloadInfo;
import com.gardavex.android.downloader.domain.DownloadThreadInfo;
import com.gardavex.android.downloader.exception.DownloadException;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个分段，写入文件中该分段的位置
 */
public class DownloadThreadTask implements Runnable {

	public interface ThreadListener {
		void onProgress();

		void onComplete();
	}

	private final DownloadThreadInfo threadInfo;
	private final DownloadResponse response;
	private final DownloadConfig config;
	private final DownloadInfo info;
	private final ThreadListener listener;

	public DownloadThreadTask(DownloadThreadInfo threadInfo, DownloadResponse response,
			DownloadConfig config, DownloadInfo info, ThreadListener listener) {
		this.threadInfo = threadInfo;
		this.response = response;
		this.config = config;
		this.info = info;
		this.listener = listener;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		RandomAccessFile raf = null;
		try {
			// 不支持分段时只能从头下载
			if (!info.isSupportRanges()) {
				threadInfo.setProgress(0);
			}
			// Example: start 1000 and progress 200 give from 1200, so the request becomes
			// bytes=1200-end, with end inclusive.
			long from = threadInfo.getStart() + threadInfo.getProgress();
			conn = (HttpURLConnection) new URL(threadInfo.getUri()).openConnection();
			conn.setConnectTimeout(config.getConnectTimeout());
			conn.setReadTimeout(config.getReadTimeout());
			conn.setRequestMethod("GET");
			if (info.isSupportRanges()) {
				conn.setRequestProperty("Range", "bytes=" + from + "-" + threadInfo.getEnd());
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("服务器返回 " + code);
			}
			raf = new RandomAccessFile(info.getPath(), "rw");
			// Several segment tasks open the same path, and each writes only inside its own byte
			// range.
			raf.seek(from);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				// 暂停或移除后停止
				if (info.getStatus() == 4 || info.getStatus() == 7) {
					// The chunk just read is dropped without being written and progress is not
					// advanced, so a resume requests those bytes again.
					in.close();
					return;
				}
				raf.write(buffer, 0, len);
				// Progress is advanced only after the write returns, so it never counts bytes that
				// are missing from the file.
				threadInfo.setProgress(threadInfo.getProgress() + len);
				listener.onProgress();
			}
			in.close();
			listener.onComplete();
		} catch (IOException e) {
			info.setException(new DownloadException("下载失败: " + e.getMessage(), e));
			info.setStatus(6);
			response.onInfoUpdated(info);
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
