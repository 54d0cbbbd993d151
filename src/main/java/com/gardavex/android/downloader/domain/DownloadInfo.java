/*
 * Mutable record of one download: source URI, target path, size, byte progress, status code, range
 * support, segment list, listener and last failure. The download tasks share one instance. They
 * set status and exception, and the segment tasks poll status between chunks to notice a pause or
 * removal.
 */
package com.gardavex.android.downloader.domain;

import com.gardavex.android.downloader.api.DownloadListener;
import com.gardavex.android.downloader.exception.DownloadException;

import java.util.List;

/**
 * 一个下载的记录
 */
public class DownloadInfo {

	private int id;
	private String uri;
	private String path;
	private long size;
	private long progress;
	/**
	 * 1 开始，2 下载中，3 等待，4 暂停，5 完成，6 失败，7 已移除
	 */
	private volatile int status;
	private boolean supportRanges;
	private List<DownloadThreadInfo> downloadThreadInfos;
	private DownloadListener downloadListener;
	private DownloadException exception;

	/**
	 * Only id, uri, path and listener are set here. Size and progress start at 0, status at 0
	 * (none of the listed codes), and the segment list and exception at null.
	 */
	public DownloadInfo(int id, String uri, String path, DownloadListener downloadListener) {
		this.id = id;
		this.uri = uri;
		this.path = path;
		this.downloadListener = downloadListener;
	}

	public int getId() {
		return id;
	}

	public String getUri() {
		return uri;
	}

	public String getPath() {
		return path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isSupportRanges() {
		return supportRanges;
	}

	public void setSupportRanges(boolean supportRanges) {
		this.supportRanges = supportRanges;
	}

	public List<DownloadThreadInfo> getDownloadThreadInfos() {
		return downloadThreadInfos;
	}

	public void setDownloadThreadInfos(List<DownloadThreadInfo> downloadThreadInfos) {
		this.downloadThreadInfos = downloadThreadInfos;
	}

	public DownloadListener getDownloadListener() {
		return downloadListener;
	}

	public DownloadException getException() {
		return exception;
	}

	/**
	 * Both download tasks set this before setting the volatile status to 6, so a thread that reads
	 * status 6 also sees the cause.
	 */
	public void setException(DownloadException exception) {
		this.exception = exception;
	}
}
