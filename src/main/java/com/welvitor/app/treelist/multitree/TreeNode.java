/*
 * Mutable node of the selection tree, holding display data, the entry's ids, links to parent and
 * children, and its own checked and expanded flags. Depth and hidden state are not stored but
 * worked out on each call by walking up the parent chain. So they stay right whenever links or
 * expansion change. New nodes start expanded and unchecked.
 */
package com.welvitor.app.treelist.multitree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点
 */
public class TreeNode {
	private TreeNode parent = null;
	private String title;
	private String value;
	private String type;

	private List<TreeNode> children = new ArrayList<TreeNode>();
	private int iconId = -1;
	private boolean checked = false;
	/**
	 * Starts expanded, so until expandToLevel runs no node is hidden.
	 */
	private boolean expanded = true;
	private boolean enabled = true;
	private String parentId = null;
	private String curId = null;
	private boolean loaded = true;

	public TreeNode(String title, String value, String type, String parentId,
			String curId, int iconId) {
		this.title = title;
		this.value = value;
		this.setType(type);
		this.parentId = parentId;
		this.iconId = iconId;
		this.curId = curId;
	}

	public void setParent(TreeNode p) {
		parent = p;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public int getIconId() {
		return iconId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getTitle() {
		return title;
	}

	public void addChild(TreeNode child) {
		// TreeNode does not override equals, so this rejects only the same object, not a node with
		// the same ids.
		if (!children.contains(child))
			children.add(child);
	}

	public int getDepth() {
		// Counts parent links up to the root: root 0, child 1, grandchild 2.
		return parent == null ? 0 : parent.getDepth() + 1;
	}

	// 任一祖先节点收起时即为隐藏
	public boolean isHidden() {
		// Hidden when any ancestor is closed: if A is open, its child B closed and C is B's child,
		// then C is hidden and B is not.
		return parent == null ? false : (!parent.isExpanded() ? true : parent
				.isHidden());
	}

	public boolean isLeaf() {
		// A node is a leaf just when it has no children, whatever its type.
		return children.size() < 1;
	}

	public String getCurId() {
		return this.curId;
	}

	public String getParentId() {
		return this.parentId;
	}

	public void setType(String type) {
		this.type = type;
	}

}
