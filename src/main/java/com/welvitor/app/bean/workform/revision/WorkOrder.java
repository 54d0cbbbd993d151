/*
 * Serializable summary of a work order: code, title, current step name, state name, and the
 * current and previous appointment times as strings. It declares getters only, with no setters and
 * no constructor, so nothing in this class assigns the fields.
 */
package com.welvitor.app.bean.workform.revision;

import com.welvitor.app.bean.Entity;

/**
 * 工单基本信息
 */
public class WorkOrder extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 工单编码
	 */
	private String orderCode;

	/**
	 * 工单标题
	 */
	private String orderTitle;

	/**
	 * 环节名称
	 */
	private String tacheName;

	/**
	 * 工单状态名称
	 */
	private String workOrderStateName;

	/**
	 * 预约时间
	 */
	private String bespDate;

	/**
	 * 上次预约时间
	 */
	private String preBespDate;

	public String getOrderCode() {
		return orderCode;
	}

	public String getOrderTitle() {
		return orderTitle;
	}

	public String getTacheName() {
		return tacheName;
	}

	public String getWorkOrderStateName() {
		return workOrderStateName;
	}

	public String getBespDate() {
		return bespDate;
	}

	public String getPreBespDate() {
		return preBespDate;
	}

}
