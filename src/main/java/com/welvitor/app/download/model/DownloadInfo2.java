/*
 * Record of one download segment: a thread id, the inclusive byte range it covers and how many
 * bytes of that range are already written, tagged with the URL. It has no setters, so its fields
 * change only through the constructors.
 */
package com.welvitor.app.download.model;

/**
 * 下载线程信息
 * */
public class DownloadInfo2 {
	private int threadId; //下载器id 
	private int  startPos ; //开始点
	/**
	 * Inclusive: a segment covers endPos - startPos + 1 bytes, so 0..2 is three bytes.
	 */
	private int endPos; // 结束点

	private int compeleteSize; // 完成度
	private String url; // 下载器网络标识

	public DownloadInfo2(int threadId, int startPos, int endPos, int compeleteSize, String url) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
	}
	
	public DownloadInfo2() {
		super();
	}
	public String getUrl() {
		return url;
	}
	public int getThreadId() {
		return threadId;
	}
	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompleteSize() {
		return compeleteSize;
	}

	@Override
	public String toString() {
		return "DownloadInfo [threadId=" + threadId + ", startPos=" + startPos + ", endPos=" + endPos
				+ ", compeleteSize=" + compeleteSize + "]";
	}

}
