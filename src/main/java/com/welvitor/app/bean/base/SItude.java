package com.welvitor.app.bean.base;

/**
 * 基站定位结果
 */
public class SItude {

	/**
	 * 结果：1 成功，0 失败
	 */
	public String result;

	/**
	 * 失败提示
	 */
	public String msg;

	/**
	 * 网络编号
	 */
	public int LAC;

	/**
	 * 基站编号
	 */
	public int CID;

	/**
	 * 纬度
	 */
	public String latitude;

	/**
	 * 经度
	 */
	public String longitude;

}
