/*
 * A ListView that builds its own tree from NodeResource records and shows it through a
 * MultiTreeAdapter. The constructor styles the list and adds a click handler that opens or closes
 * the tapped row. It then links the records into TreeNode parents and children. Last, it sets up
 * an adapter with checkboxes shown, the default icons, and the roots expanded to one level.
 * getCheckedNodes passes the selection through from the adapter.
 */
package com.welvitor.app.treelist.multitree;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TreeListView extends ListView {

	/**
	 * Refers to this view itself.
	 */
	ListView listView = null;
	MultiTreeAdapter adapter = null;

	public TreeListView(Context context, List<NodeResource> nodeResources) {
		super(context);
		listView = this;
		// 不获取焦点,焦点由其子对象获取
		listView.setFocusable(false);
		// 背景色
		listView.setBackgroundColor(0xffffff);
		// 渐变长度
		listView.setFadingEdgeLength(0);
		// listView宽度设为窗口宽度,高度自适应
		listView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// 选择器不绘制在条目之上
		listView.setDrawSelectorOnTop(false);
		// 滚动缓存颜色,透明
		listView.setCacheColorHint(0xffffff);
		// 设置分隔线
		listView.setDivider(getResources().getDrawable(R.drawable.line_seq_h));
		// 设置分割线高度
		listView.setDividerHeight(2);
		// 启动快速滚动功能
		listView.setFastScrollEnabled(true);
		// 滚动条样式
		listView.setScrollBarStyle(-1);
		// 添加点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("print", "被点击");
				// The adapter here is always the MultiTreeAdapter set in setupAdapter; taps on
				// leaves change nothing.
				MultiTreeAdapter t = (MultiTreeAdapter) parent.getAdapter();
				t.toggleNode(position);

			}
		});
		List<TreeNode> roots = buildNodes(nodeResources);
		// Passing -1 for both icons picks the default drawables; level 1 shows roots open and
		// their children closed.
		setupAdapter(context, roots, true, -1, -1, 1);
	}

	/***
	 * 构造树
	 */
	public List<TreeNode> buildNodes(List<NodeResource> nodeResources) {
		List<TreeNode> list = new ArrayList<TreeNode>();
		List<TreeNode> roots = new ArrayList<TreeNode>();
		// LinkedHashMap keeps input order, so roots and the later list order follow the records; a
		// repeated id replaces the earlier node but keeps its first position.
		Map<String, TreeNode> nodeMap = new LinkedHashMap<String, TreeNode>();
		// 创建树节点
		for (int i = 0; i < nodeResources.size(); i++) {
			NodeResource res = nodeResources.get(i);
			TreeNode node = new TreeNode(res.title, res.value, res.type,
					res.parentId, res.curId, res.iconId);
			nodeMap.put(node.getCurId(), node);
		}
		// 构造树
		// 父节点不存在的节点为根节点
		Set<String> keySet = nodeMap.keySet();
		for (TreeNode node : nodeMap.values()) {
			// A root is a node whose parent id matches no node id; the "-1" from MultiTreeActivity
			// makes a node a root when no node has id "-1".
			if (!keySet.contains(node.getParentId())) {
				// 保存根节点
				roots.add(node);
			}
			list.add(node);
		}
		// 两两比较,建立父子关系
		for (int i = 0; i < list.size(); i++) {
			TreeNode node = list.get(i);
			for (int j = i + 1; j < list.size(); j++) {
				TreeNode n = list.get(j);
				if (n.getParentId().equals(node.getCurId())) {
					node.addChild(n);
					n.setParent(node);
				} else if (n.getCurId().equals(node.getParentId())) {
					n.addChild(node);
					node.setParent(n);
				}
			}
		}

		return roots;
	}

	/** 生成listview适配器 **/
	public void setupAdapter(Context context, List<TreeNode> nodes,
			boolean showCheckBox, int expandIconId, int collapseIconId,
			int expandLevel) {
		adapter = new MultiTreeAdapter(context, nodes);
		adapter.setShowCheckBox(showCheckBox);

		// -1 means use the default tree_ex and tree_ec drawables.
		if (expandIconId == -1)
			expandIconId = R.drawable.tree_ex;
		if (collapseIconId == -1)
			collapseIconId = R.drawable.tree_ec;

		adapter.setIcons(expandIconId, collapseIconId);
		// Runs before setAdapter, so the first draw already has the right visible rows.
		adapter.expandToLevel(expandLevel);
		setAdapter(adapter);
	}

	/** 获取所有选中的值 **/
	public List<TreeNode> getCheckedNodes() {
		return adapter.getCheckedNodes();
	}

}
