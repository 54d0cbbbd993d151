/*
 * Describes one segment: its thread id, owning download id, URI, the inclusive byte range from
 * start to end sent in the Range header, and the bytes fetched so far. Only progress changes after
 * construction.
 */
package com.gardavex.android.downloader.domain;

/**
 * 一个下载线程负责的分段：start到end，progress为已下载的字节数
 */
public class DownloadThreadInfo {

	private int threadId;
	private int downloadInfoId;
	private String uri;
	private long start;
	private long end;
	/**
	 * Volatile because the segment task writes it while other threads read it.
	 */
	private volatile long progress;

	public DownloadThreadInfo(int threadId, int downloadInfoId, String uri, long start, long end) {
		this.threadId = threadId;
		this.downloadInfoId = downloadInfoId;
		this.uri = uri;
		this.start = start;
		this.end = end;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getDownloadInfoId() {
		return downloadInfoId;
	}

	public String getUri() {
		return uri;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}
}
