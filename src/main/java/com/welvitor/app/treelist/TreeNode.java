/*
 * Presents a TreeElement under the names used for cause trees: getName reads the title and
 * getValue reads the id.
 */
package com.welvitor.app.treelist;

/**
 * 原因树的节点，名称即标题，取值即编号
 */
public class TreeNode extends TreeElement {

	public TreeNode(String id, int level, String name, boolean expanded,
			boolean hasChildren, String parentId) {
		super(id, level, name, expanded, hasChildren, parentId);
	}

	public String getName() {
		return getTitle();
	}

	public String getValue() {
		return getId();
	}
}
