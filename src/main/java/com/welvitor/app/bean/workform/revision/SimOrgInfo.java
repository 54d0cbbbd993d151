/*
 * Serializable organisation record with only an id, a name and a leaf flag.
 */
package com.welvitor.app.bean.workform.revision;

import com.welvitor.app.bean.Entity;

/**
 * 组织机构简要信息
 */
public class SimOrgInfo extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 组织机构编号
	 */
	private Long orgId;

	/**
	 * 组织机构名称
	 */
	private String orgName;

	/**
	 * 是否叶子节点（Y/N）
	 */
	private String isLeaf;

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
	 * The leaf flag is returned as text, not a boolean, so callers compare strings and must handle
	 * null.
	 */
	public String getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(String isLeaf) {
		this.isLeaf = isLeaf;
	}

}
