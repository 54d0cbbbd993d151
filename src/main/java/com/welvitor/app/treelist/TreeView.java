/*
 * Shows a tree as a flat ListView. setNodes keeps every node in allNodes and derives shownNodes,
 * the rows currently visible in depth-first order, which the adapter displays. A click on a row
 * with children flips its expanded flag through toggle, which edits shownNodes in place before the
 * adapter is refreshed. A click on a leaf goes to the registered callback with the row position.
 */
package com.welvitor.app.treelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 树形列表：点击有子节点的行展开或收起，点击叶子节点回调 TreeViewItemClickListener
 */
public class TreeView extends ListView implements AdapterView.OnItemClickListener {

	public interface TreeViewItemClickListener {
		void onItemClick(int position, TreeListAdapter treeListAdapter);
	}

	private List<TreeElement> allNodes = new ArrayList<TreeElement>();
	private List<TreeElement> shownNodes = new ArrayList<TreeElement>();
	private TreeListAdapter adapter;
	private TreeViewItemClickListener lastLevelItemClickCallBack;

	public TreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}

	public void setNodes(Context context, List<TreeNode> nodes) {
		allNodes = new ArrayList<TreeElement>(nodes);
		shownNodes = shownOf(allNodes);
		adapter = new TreeListAdapter(context, shownNodes);
		setAdapter(adapter);
	}

	public void setLastLevelItemClickCallBack(TreeViewItemClickListener listener) {
		this.lastLevelItemClickCallBack = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows with children only toggle and never reach the callback. A leaf click is dropped
		// when no callback is set.
		if (shownNodes.get(position).hasChildren()) {
			toggle(allNodes, shownNodes, position);
			adapter.notifyDataSetChanged();
		} else if (lastLevelItemClickCallBack != null) {
			lastLevelItemClickCallBack.onItemClick(position, adapter);
		}
	}

	/**
	 * 根节点（父编号不是任何节点的编号）及展开节点下的子节点，按深度优先顺序
	 */
	static <T extends TreeElement> List<T> shownOf(List<T> all) {
		Set<String> ids = new HashSet<String>();
		for (T node : all) {
			ids.add(node.getId());
		}
		List<T> shown = new ArrayList<T>();
		for (T node : all) {
			// contains is also false for a null parentId, so such a node is a root. Children are
			// appended right after their parent, which keeps every subtree contiguous; toggle's
			// collapse relies on this.
			if (!ids.contains(node.getParentId())) {
				shown.add(node);
				if (node.isExpanded()) {
					addShownChildren(all, node, shown);
				}
			}
		}
		return shown;
	}

	private static <T extends TreeElement> void addShownChildren(List<T> all, T parent, List<T> shown) {
		for (T node : all) {
			// A collapsed child is still added, but its own children are skipped. Its subtree
			// therefore reappears in the state it had when the child is expanded later.
			if (parent.getId().equals(node.getParentId())) {
				shown.add(node);
				if (node.isExpanded()) {
					addShownChildren(all, node, shown);
				}
			}
		}
	}

	/**
	 * 展开时在该行后插入其可见子孙，收起时移除紧随其后的子孙行
	 */
	static <T extends TreeElement> void toggle(List<T> all, List<T> shown, int position) {
		T node = shown.get(position);
		if (node.isExpanded()) {
			node.setExpanded(false);
			Set<String> removedIds = new HashSet<String>();
			removedIds.add(node.getId());
			// This works because shown rows are depth-first, so descendants directly follow the
			// row. Example: with shown [A, B(parent A), C(parent B), D(root)], collapsing A at 0
			// removes B and C, and D stops the loop. Descendants keep their expanded flags, so
			// expanding A again restores them.
			while (position + 1 < shown.size()
					&& removedIds.contains(shown.get(position + 1).getParentId())) {
				removedIds.add(shown.remove(position + 1).getId());
			}
		} else {
			node.setExpanded(true);
			List<T> children = new ArrayList<T>();
			addShownChildren(all, node, children);
			shown.addAll(position + 1, children);
		}
	}
}
