/*
 * Holds one node of an organisation/staff tree. Id, name, parent link, child flag, type and the
 * allowed and isMs strings are set once in the constructor and have only getters. level and
 * expanded also have setters, so they are the only fields that change after creation. mhasParent
 * has no getter, so nothing outside this class can read it.
 */
package com.welvitor.app.bean;

/**
 * 组织机构/员工树节点
 */
public class StaffOrgTreeBean {

	/**
	 * 节点编号
	 */
	private String id;

	/**
	 * 节点名称
	 */
	private String name;

	/**
	 * 是否有父节点
	 */
	private boolean mhasParent;

	/**
	 * 是否有子节点
	 */
	private boolean mhasChild;

	/**
	 * 父节点编号，根节点为"0"
	 */
	private String parent;

	/**
	 * 层级
	 */
	private int level;

	/**
	 * 是否展开
	 */
	private boolean expanded;

	/**
	 * 节点类型：ORG 部门，STA 员工
	 */
	private String partyType;

	/**
	 * 是否允许选择，"0" 不允许
	 */
	private String allowed;

	/**
	 * MS标识："1" 是，缺省 "0"
	 */
	private String isMs;

	/**
	 * Stores every argument exactly as given, with no validation, so a null id, parent or code
	 * passes straight through to the getters.
	 */
	public StaffOrgTreeBean(String id, String name, boolean mhasParent,
			boolean mhasChild, String parent, int level, boolean expanded,
			String partyType, String allowed, String isMs) {
		this.id = id;
		this.name = name;
		this.mhasParent = mhasParent;
		this.mhasChild = mhasChild;
		this.parent = parent;
		this.level = level;
		this.expanded = expanded;
		this.partyType = partyType;
		this.allowed = allowed;
		this.isMs = isMs;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isMhasChild() {
		return mhasChild;
	}

	public String getParent() {
		return parent;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getPartyType() {
		return partyType;
	}

	public String getAllowed() {
		return allowed;
	}

	public String getIsMs() {
		return isMs;
	}

}
