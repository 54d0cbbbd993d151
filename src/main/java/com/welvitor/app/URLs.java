/*
 * Adds only a serialVersionUID; every address comes from BusiURLs.
 */
package com.welvitor.app;

/**
 * 应用使用的服务地址
 */
public class URLs extends BusiURLs {

	private static final long serialVersionUID = 1L;
}
