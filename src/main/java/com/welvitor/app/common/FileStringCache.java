/*
 * Caches string values under string keys in a directory on disk through the cwac BaseCache. The
 * constructor hands over the directory, the expiry check and the in-memory entry limit, and every
 * override below only forwards to the superclass, so all storage and expiry behaviour comes from
 * BaseCache.
 */
package com.welvitor.app.common;

import java.io.File;

import com.commonsware.cwac.cache.BaseCache;

/**
 * 基于文件系统缓存的字符串缓存
 * 
 * ClassName:FileStringCache
 * 
 */
public class FileStringCache extends BaseCache<String, String> {

	/**
	 * 构造函数
	 * 
	 * @param directory 缓存对应的路径
	 * @param check 判断没有超时的缓存对象
	 * @param maxSize 内存中最多保留的条目数
	 */
	public FileStringCache(File directory, BaseCache.ExpiryCheck check, int maxSize) {
		super(directory, check, maxSize);
	}

	@Override
	public String get(String key) {
		return super.get(key);
	}

	/**
	 * 检查缓存的状态
	 */
	@Override
	public int checkStatus(String key) {
		return super.checkStatus(key);
	}

	@Override
	public void put(String key, String value) {
		super.put(key, value);
	}

	@Override
	protected File getDirectory() {
		return super.getDirectory();
	}


}
