/*
 * Serializable profile of the logged-in staff member: id, display name, username and mobile
 * number. It is held by Session. Fields are stored as given with no validation and read null until
 * set.
 */
package com.welvitor.app.bean.base;

import com.welvitor.app.bean.Entity;

/**
 * 登录员工信息
 */
public class StaffInfo extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 员工编号
	 */
	private Long staffId;

	/**
	 * 员工姓名
	 */
	private String staffName;

	/**
	 * 用户名
	 */
	private String username;

	/**
	 * 手机号码
	 */
	private String mobile;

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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
