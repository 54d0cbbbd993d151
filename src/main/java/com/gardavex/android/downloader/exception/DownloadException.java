/*
 * Pairs a message with its cause; the download tasks store it on DownloadInfo rather than throwing
 * it.
 */
package com.gardavex.android.downloader.exception;

/**
 * 下载失败
 */
public class DownloadException extends Exception {

	private static final long serialVersionUID = 1L;

	public DownloadException(String message, Throwable cause) {
		super(message, cause);
	}
}
