/*
 * Snapshot of a whole download's progress. On a first download it holds the fresh content length
 * with zero done; on resume it holds totals summed over all saved segments.
 */
package com.welvitor.app.download.model;

/**
 * 1.文件总长度
 * 2.已完成度
 * 3.文件标识(URL)
 * */
public class LoadInfo {

	public int fileSize; //文件总长度
	private int complete; //已完成度
	private String urlString; //文件标识
	

	public LoadInfo(int fileSize ,int complete ,String urlString){
		this.fileSize = fileSize;
		this.complete = complete;
		this.urlString = urlString;
	}
	public LoadInfo() {
		super();
	}
	public int getFileSize() {
		return fileSize;
	}
	public int getComplete() {
		return complete;
	}
	@Override
	public String toString() {
		return "LoadInfo [fileSize=" + fileSize + ", complete=" + complete + ", urlstring=" + urlString + "]";
	}
}
