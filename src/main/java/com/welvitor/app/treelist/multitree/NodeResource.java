/*
 * Plain serializable record of one tree entry, built in MultiTreeActivity and turned into a
 * TreeNode by TreeListView.
 */
package com.welvitor.app.treelist.multitree;

import java.io.Serializable;

/**
 * 树节点资源数据
 */
public class NodeResource implements Serializable {

	private static final long serialVersionUID = -529447851016401354L;

	protected String parentId;

	protected String title;

	protected String value;

	protected String curId;

	protected String type;

	protected int iconId;

	/**
	 * Takes the parent id first and its own id second, an order unlike the fields'.
	 */
	public NodeResource(String parentId, String curId, String title,
			String value, String type, int iconId) {
		this.parentId = parentId;
		this.title = title;
		this.value = value;
		this.type = type;
		this.iconId = iconId;
		this.curId = curId;

	}
}
