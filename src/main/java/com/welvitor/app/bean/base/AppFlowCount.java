/*
 * Serializable pair of a traffic byte count and the date it was counted for. The date is a plain
 * String with no format enforced, and the count is a boxed Long that is null until set.
 */
package com.welvitor.app.bean.base;

import com.welvitor.app.bean.Entity;

/**
 * 流量计数
 */
public class AppFlowCount extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 流量字节数
	 */
	private Long flowCountBytes;

	/**
	 * 计数日期
	 */
	private String flowCountDate;

	public Long getFlowCountBytes() {
		return flowCountBytes;
	}

	public void setFlowCountBytes(Long flowCountBytes) {
		this.flowCountBytes = flowCountBytes;
	}

	public String getFlowCountDate() {
		return flowCountDate;
	}

	public void setFlowCountDate(String flowCountDate) {
		this.flowCountDate = flowCountDate;
	}

}
