/*
 * Holds one row of a tree list. The tree shape comes only from the id and parentId links, which
 * TreeView follows to decide which rows are roots and which rows are shown.
 */
package com.welvitor.app.treelist;

/**
 * 树形列表的一个节点：编号、级别、标题、是否展开、是否有子节点及父节点编号
 */
public class TreeElement {
	private String id;
	private int level;
	private String title;
	/**
	 * This is the only field that changes after construction. TreeView.toggle flips it when a row
	 * with children is clicked.
	 */
	private boolean expanded;
	private boolean hasChildren;
	private String parentId;

	public TreeElement(String id, int level, String title, boolean expanded,
			boolean hasChildren, String parentId) {
		this.id = id;
		this.level = level;
		this.title = title;
		this.expanded = expanded;
		this.hasChildren = hasChildren;
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public String getTitle() {
		return title;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean hasChildren() {
		return hasChildren;
	}

	public String getParentId() {
		return parentId;
	}
}
