/*
 * Serializable menu catalog entry: its id, name, position index and icon URI, plus the staff and
 * job ids it is tied to. Fields are plain boxed values with getters and setters and no checks.
 */
package com.welvitor.app.bean.base;

import com.welvitor.app.bean.Entity;

/**
 * 菜单分类
 */
public class AppMenuCatalog extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 菜单目录编号
	 */
	private Long menuCatalogId;

	/**
	 * 目录名称
	 */
	private String catalogName;

	/**
	 * 目录位置
	 */
	private Integer catalogIndex;

	/**
	 * 目录图标url
	 */
	private String catalogIconUri;

	/**
	 * 员工编号
	 */
	private Long staffId;

	/**
	 * 岗位
	 */
	private Long jobId;

	public Long getMenuCatalogId() {
		return menuCatalogId;
	}

	public void setMenuCatalogId(Long menuCatalogId) {
		this.menuCatalogId = menuCatalogId;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	/**
	 * catalogIndex is a boxed Integer, so an unset index comes back as null rather than 0.
	 */
	public Integer getCatalogIndex() {
		return catalogIndex;
	}

	public void setCatalogIndex(Integer catalogIndex) {
		this.catalogIndex = catalogIndex;
	}

	/**
	 * Returns the icon URI as stored; ResourceUtils.getResIdByName can map such a path to a
	 * built-in drawable by its file name.
	 */
	public String getCatalogIconUri() {
		return catalogIconUri;
	}

	public void setCatalogIconUri(String catalogIconUri) {
		this.catalogIconUri = catalogIconUri;
	}

	public Long getStaffId() {
		return staffId;
	}

	public void setStaffId(Long staffId) {
		this.staffId = staffId;
	}

	public Long getJobId() {
		return jobId;
	}

	public void setJobId(Long jobId) {
		this.jobId = jobId;
	}

}
