/*
 * Shows a tree of TreeNode objects as a flat, indented, checkable list. The constructor walks each
 * given root depth-first into allNodes, in pre-order. visibleNodes is the subset shown now,
 * rebuilt from allNodes by expandToLevel or rebuildVisible, and list positions always index
 * visibleNodes. Checking a box sets the same state on the node's whole subtree. getCheckedNodes
 * gathers checked nodes from allNodes, hidden ones included. Icons and checkbox visibility are
 * read on every bind, so they should be set before the list draws.
 */
package com.welvitor.app.treelist.multitree;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选树列表适配器
 */
public class MultiTreeAdapter extends BaseAdapter {

	private List<TreeNode> visibleNodes = new ArrayList<TreeNode>();
	private List<TreeNode> allNodes = new ArrayList<TreeNode>();
	/**
	 * Lets the checkbox listener inside getView reach this adapter to refresh the list.
	 */
	private MultiTreeAdapter self = this;
	private LayoutInflater inflater;
	private Context context;
	boolean showCheckBox;
	/**
	 * -1 means no icon is set; getView then leaves the expand image as it is.
	 */
	private int expandIconId = -1;
	private int collapseIconId = -1;

	public MultiTreeAdapter(Context context, List<TreeNode> nodes) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.e("MMMMMM", nodes.size() + "");
		for (int i = 0; i < nodes.size(); i++) {
			addNode(nodes.get(i));
		}
	}

	/**
	 * Adds n and then its descendants in pre-order to both lists; for root A with children B (with
	 * child D) and C, the order is A, B, D, C. A node added twice appears twice.
	 */
	public void addNode(TreeNode n) {
		visibleNodes.add(n);
		allNodes.add(n);
		if (!n.isLeaf()) {
			for (int i = 0; i < n.getChildren().size(); i++) {
				addNode(n.getChildren().get(i));
			}
		}
	}

	public void setIcons(int expandIconId, int collapseIconId) {
		this.collapseIconId = collapseIconId;
		this.expandIconId = expandIconId;
	}

	/**
	 * Walks the whole subtree, hidden descendants too, so checking a collapsed folder also checks
	 * everything under it.
	 */
	public void setCheckedRecursive(TreeNode n, boolean checked) {
		n.setChecked(checked);
		for (int i = 0; i < n.getChildren().size(); i++)
			setCheckedRecursive(n.getChildren().get(i), checked);
	}

	public List<TreeNode> getCheckedNodes() {
		List<TreeNode> checked = new ArrayList<TreeNode>();
		for (int i = 0; i < allNodes.size(); i++) {
			TreeNode n = allNodes.get(i);
			if (n.isChecked())
				checked.add(n);
		}
		return checked;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	/**
	 * Leaves are ignored. For a branch the flag flips and visibleNodes is rebuilt from allNodes,
	 * so positions after this row shift by the size of the opened or closed subtree.
	 */
	public void toggleNode(int position) {
		TreeNode n = visibleNodes.get(position);
		if (n == null)
			return;
		if (!n.isLeaf()) {
			n.setExpanded(!n.isExpanded());

			rebuildVisible();
			notifyDataSetChanged();
		}
	}

	/**
	 * Nodes above the level are expanded, nodes at it collapsed, deeper ones left out. With level
	 * 1, roots (depth 0) show expanded, their children (depth 1) show collapsed, and grandchildren
	 * are hidden. It does not notify the list, so it is meant to run before the adapter is
	 * attached.
	 */
	public void expandToLevel(int level) {
		visibleNodes.clear();
		for (int j = 0; j < allNodes.size(); j++) {
			TreeNode n = allNodes.get(j);
			if (n.getDepth() <= level) {

				if (n.getDepth() < level) {
					n.setExpanded(true);
				} else {
					n.setExpanded(false);
				}

				visibleNodes.add(n);
			}
		}
	}

	/**
	 * A node is shown when none of its ancestors is collapsed, and roots always show; allNodes
	 * order is kept.
	 */
	public void rebuildVisible() {
		visibleNodes.clear();
		for (int i = 0; i < allNodes.size(); i++) {
			TreeNode n = allNodes.get(i);
			if (!n.isHidden() || n.isRoot())
				visibleNodes.add(n);
		}
	}

	// 一个checkbox holder
	public class CheckHolder {
		private CheckBox checkBox;
		private ImageView iconView;
		private ImageView expandView;
		private TextView valueView;
	}

	@Override
	public int getCount() {
		return visibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		CheckHolder holder;
		TreeNode node = null;
		if (view == null) {
			view = inflater.inflate(R.layout.multi_tree_list_item, null);
			holder = new CheckHolder();
			holder.checkBox = (CheckBox) view.findViewById(R.id.cb);
			holder.expandView = (ImageView) view.findViewById(R.id.ivec);
			holder.valueView = (TextView) view.findViewById(R.id.itemvalue);
			holder.iconView = (ImageView) view.findViewById(R.id.ivicon);

			// Attached once per inflated row, but it reads the node from the checkbox tag, which
			// is reset on every bind, so it always acts on the row's current node.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TreeNode node = (TreeNode) v.getTag();
					setCheckedRecursive(node, ((CheckBox) v).isChecked());
					// Redraws every row so the descendants' checkboxes pick up the new state.
					self.notifyDataSetChanged();
				}
			});

			view.setTag(holder);
		} else {
			holder = (CheckHolder) view.getTag();
			if (holder == null) {
				System.out.println();
			}
		}

		node = visibleNodes.get(position);

		if (node != null) {
			if (holder == null || holder.checkBox == null) {
				System.out.println();
			}
			holder.checkBox.setTag(node);
			// setChecked does not fire the OnClickListener, which reacts only to clicks, so
			// binding does not spread state through the subtree.
			holder.checkBox.setChecked(node.isChecked());

			if (node.isLeaf())
				holder.expandView.setVisibility(View.GONE);
			else {
				holder.expandView.setVisibility(View.VISIBLE);

				if (node.isExpanded()) {
					if (expandIconId != -1) {
						holder.expandView.setImageResource(expandIconId);
					}
				} else if (collapseIconId != -1) {
					holder.expandView.setImageResource(collapseIconId);
				}
			}

			if (showCheckBox) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}

			if (node.getIconId() != -1) {
				holder.iconView.setImageResource(node.getIconId());
				holder.iconView.setVisibility(View.VISIBLE);
			} else {
				holder.iconView.setVisibility(View.GONE);
			}

			holder.valueView.setText(node.getTitle());

			// Indents 30 pixels per depth: a depth-2 node gets 60 on the left.
			view.setPadding(node.getDepth() * 30, 3, 3, 3);
		}
		return view;
	}

}
