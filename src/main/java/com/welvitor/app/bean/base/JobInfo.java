/*
 * Serializable description of a job post: its id and name, the organisation and area it belongs
 * to, and the staff name and username attached to it. Session holds two of these, the default job
 * and the current job, so the same fields describe either one.
 */
package com.welvitor.app.bean.base;

import com.welvitor.app.bean.Entity;

/**
 * 岗位信息
 */
public class JobInfo extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 岗位编号
	 */
	private Long jobId;

	/**
	 * 岗位名称
	 */
	private String jobName;

	/**
	 * 归属组织机构编号
	 */
	private Long orgId;

	/**
	 * 归属组织机构名称
	 */
	private String orgName;

	/**
	 * 归属地市区域编号
	 */
	private Long areaId;

	/**
	 * 归属地市区域编码
	 */
	private String areaCode;

	/**
	 * 员工姓名
	 */
	private String staffName;

	/**
	 * 用户名
	 */
	private String username;

	public Long getJobId() {
		return jobId;
	}

	public void setJobId(Long jobId) {
		this.jobId = jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	/**
	 * areaId and areaCode are separate values, a numeric id and a text code, and nothing here
	 * derives one from the other.
	 */
	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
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

}
