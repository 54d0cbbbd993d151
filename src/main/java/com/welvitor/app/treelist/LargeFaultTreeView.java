/*
 * A ListView that shows the visible subset of a node list and expands or collapses parents in
 * place. setItems copies the caller's nodes into allNodes and derives the visible rows with
 * TreeView.shownOf. The adapter is built over that same visible list, so onItemClick can toggle a
 * parent through TreeView.toggle and then needs only notifyDataSetChanged to redraw. setItems must
 * run before any row can be clicked.
 */
package com.welvitor.app.treelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障原因树形列表：行用 TreeItemAdapter 显示（点标题即选中该节点），点击有子节点的行展开或收起，
 * 点击叶子节点回调 LargeFaultItemClickListener
 */
public class LargeFaultTreeView extends ListView implements AdapterView.OnItemClickListener {

	public interface LargeFaultItemClickListener {
		void onItemClick(int position, TreeItemAdapter adapter);
	}

	private List<TreeNode> allNodes = new ArrayList<TreeNode>();
	private List<TreeNode> shownNodes = new ArrayList<TreeNode>();
	private TreeItemAdapter adapter;
	private LargeFaultItemClickListener lastLevelItemClickCallBack;

	public LargeFaultTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}

	public void setItems(Context context, List<TreeNode> nodes) {
		allNodes = new ArrayList<TreeNode>(nodes);
		shownNodes = TreeView.shownOf(allNodes);
		adapter = new TreeItemAdapter(context, shownNodes);
		setAdapter(adapter);
	}

	public void setLastLevelItemClickCallBack(LargeFaultItemClickListener listener) {
		this.lastLevelItemClickCallBack = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes shownNodes, not allNodes, and the callback receives that same visible
		// position.
		if (shownNodes.get(position).hasChildren()) {
			TreeView.toggle(allNodes, shownNodes, position);
			adapter.notifyDataSetChanged();
		} else if (lastLevelItemClickCallBack != null) {
			lastLevelItemClickCallBack.onItemClick(position, adapter);
		}
	}
}
