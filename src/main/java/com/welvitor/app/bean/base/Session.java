/*
 * Holds the logged-in staff member plus two JobInfo references, the default job and the current
 * job. They are independent, so replacing the current job leaves the default untouched.
 */
package com.welvitor.app.bean.base;

/**
 * 登录会话：登录员工信息、缺省岗位和当前岗位
 */
public class Session {

	/**
	 * 登录员工信息
	 */
	private StaffInfo staffInfo;

	/**
	 * 缺省岗位
	 */
	private JobInfo defaultJob;

	/**
	 * 当前岗位
	 */
	private JobInfo currentJob;

	public StaffInfo getStaffInfo() {
		return staffInfo;
	}

	public void setStaffInfo(StaffInfo staffInfo) {
		this.staffInfo = staffInfo;
	}

	public JobInfo getDefaultJob() {
		return defaultJob;
	}

	public void setDefaultJob(JobInfo defaultJob) {
		this.defaultJob = defaultJob;
	}

	public JobInfo getCurrentJob() {
		return currentJob;
	}

	public void setCurrentJob(JobInfo currentJob) {
		this.currentJob = currentJob;
	}

}
