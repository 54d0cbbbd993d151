package com.welvitor.app.common;

import java.io.File;

import com.commonsware.cwac.cache.a_2;

/**
 * 基于文件系统缓存的字符串缓存
 * 
 * ClassName:FileStringCache
 * 
 */
public class FileStringCache extends a_2<String, String> {

	/**
	 * 构造函数
	 * 
	 * @param directory 缓存对应的路径
	 * @param ecHandler 判断没有超时的缓存对象
	 * @param version 版本号
	 */
	public FileStringCache(File directory, a_2.b_2 ecHandler, int version) {
		super(directory, ecHandler, version);
	}

	@Override
	public String a(String key) {
		return super.a(key);
	}

	/**
	 * 检查缓存的状态
	 */
	@Override
	public int b(String key) {
		return super.b(key);
	}

	@Override
	public void a(String key, String value) {
		super.a(key, value);
	}

	@Override
	protected File a() {
		return super.a();
	}


}
