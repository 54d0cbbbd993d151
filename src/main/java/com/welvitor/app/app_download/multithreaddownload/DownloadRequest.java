/*
 * Immutable description of a download, built through Builder. The private constructor copies the
 * builder's fields without checking them, so missing values stay null. DownloadManager joins
 * destination and fileName into the target file.
 */
package com.welvitor.app.app_download.multithreaddownload;

import java.io.File;

/**
 * 下载请求：下载地址、保存目录和文件名
 */
public class DownloadRequest {

	private String url;
	private File destination;
	private String fileName;

	private DownloadRequest(Builder builder) {
		this.url = builder.url;
		this.destination = builder.destination;
		this.fileName = builder.fileName;
	}

	public String getUrl() {
		return url;
	}

	public File getDestination() {
		return destination;
	}

	public String getFileName() {
		return fileName;
	}

	public static class Builder {
		private String url;
		private File destination;
		private String fileName;

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder setDestination(File destination) {
			this.destination = destination;
			return this;
		}

		public Builder setFileName(String fileName) {
			this.fileName = fileName;
			return this;
		}

		/**
		 * Each call returns a new request, so one builder can produce several.
		 */
		public DownloadRequest build() {
			return new DownloadRequest(this);
		}
	}
}
