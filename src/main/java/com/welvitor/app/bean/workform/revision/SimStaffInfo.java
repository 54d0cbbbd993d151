/*
 * Serializable staff record holding only an id and a name, a lighter counterpart to StaffInfo
 * without username or mobile; both fields read null until set.
 */
package com.welvitor.app.bean.workform.revision;

import com.welvitor.app.bean.Entity;

/**
 * 员工简要信息
 */
public class SimStaffInfo extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 员工编号
	 */
	private Long staffId;

	/**
	 * 员工姓名
	 */
	private String staffName;

	public Long getStaffId() {
		return staffId;
	}

	public void setStaffId(Long staffId) {
		this.staffId = staffId;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

}
