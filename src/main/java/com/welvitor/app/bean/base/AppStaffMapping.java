/*
 * Serializable link between a local staff member and that person's account in a business system.
 * For one busiSysId and staffId it records the mapped staff id and name, job id and name, role id
 * and name, and username. Each mapped id travels with its display name, but nothing here keeps the
 * two in step; the class stores whatever it is given, and every field is null until set.
 */
package com.welvitor.app.bean.base;

import com.welvitor.app.bean.Entity;

/**
 * 用户关联信息
 */
public class AppStaffMapping extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 用户关联编号
	 */
	private Long staffMappingId;

	/**
	 * 业务系统标识
	 */
	private Long busiSysId;

	/**
	 * 员工编号
	 */
	private Long staffId;

	/**
	 * 关联员工编号
	 */
	private Long mappingStaffId;

	/**
	 * 关联员工名称
	 */
	private String mappingStaffName;

	/**
	 * 关联岗位编号
	 */
	private Long mappingJobId;

	/**
	 * 关联岗位名称
	 */
	private String mappingJobName;

	/**
	 * 关联角色编号
	 */
	private Long mappingRoleId;

	/**
	 * 关联角色名称
	 */
	private String mappingRoleName;

	/**
	 * 关联用户名
	 */
	private String mappingUsername;

	public Long getStaffMappingId() {
		return staffMappingId;
	}

	/**
	 * The mapping id is a boxed Long and stays null until this setter is called.
	 */
	public void setStaffMappingId(Long staffMappingId) {
		this.staffMappingId = staffMappingId;
	}

	public Long getBusiSysId() {
		return busiSysId;
	}

	public void setBusiSysId(Long busiSysId) {
		this.busiSysId = busiSysId;
	}

	public Long getStaffId() {
		return staffId;
	}

	public void setStaffId(Long staffId) {
		this.staffId = staffId;
	}

	/**
	 * mappingStaffId is the id on the mapped side, separate from staffId, which is the local staff
	 * number.
	 */
	public Long getMappingStaffId() {
		return mappingStaffId;
	}

	public void setMappingStaffId(Long mappingStaffId) {
		this.mappingStaffId = mappingStaffId;
	}

	public String getMappingStaffName() {
		return mappingStaffName;
	}

	public void setMappingStaffName(String mappingStaffName) {
		this.mappingStaffName = mappingStaffName;
	}

	public Long getMappingJobId() {
		return mappingJobId;
	}

	public void setMappingJobId(Long mappingJobId) {
		this.mappingJobId = mappingJobId;
	}

	public String getMappingJobName() {
		return mappingJobName;
	}

	public void setMappingJobName(String mappingJobName) {
		this.mappingJobName = mappingJobName;
	}

	public Long getMappingRoleId() {
		return mappingRoleId;
	}

	public void setMappingRoleId(Long mappingRoleId) {
		this.mappingRoleId = mappingRoleId;
	}

	public String getMappingRoleName() {
		return mappingRoleName;
	}

	public void setMappingRoleName(String mappingRoleName) {
		this.mappingRoleName = mappingRoleName;
	}

	public String getMappingUsername() {
		return mappingUsername;
	}

	public void setMappingUsername(String mappingUsername) {
		this.mappingUsername = mappingUsername;
	}

}
