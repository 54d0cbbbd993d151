/*
 * Turns dash-separated text rows into TreeNode objects, one per row and in input order, ready for
 * TreeView.setNodes.
 */
package com.welvitor.app.treelist;

import java.util.ArrayList;
import java.util.List;

/**
 * 把"id-level-name-expanded-mhasChild-mhasParent-parent"格式的行转换为树节点列表
 */
public class TreeNodeParser {

	/**
	 * The name sits between the first two and the last four fields, so a name holding "-" keeps
	 * it. mhasParent is not used: the roots are found from the parent ids.
	 */
	public static List<TreeNode> parse(List<String> rows) {
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		for (String row : rows) {
			// The -1 limit keeps trailing empty fields, so an empty parent id at the end still
			// counts and n stays right. A row needs at least seven fields. Example:
			// "7-1-a-b-true-false-x-3" gives n=8, name "a-b", expanded true, hasChildren false and
			// parent "3".
			String[] f = row.split("-", -1);
			int n = f.length;
			StringBuilder name = new StringBuilder(f[2]);
			for (int i = 3; i < n - 4; i++) {
				name.append("-").append(f[i]);
			}
			nodes.add(new TreeNode(f[0], Integer.parseInt(f[1].trim()), name.toString(),
					Boolean.parseBoolean(f[n - 4].trim()), Boolean.parseBoolean(f[n - 3].trim()),
					f[n - 1]));
		}
		return nodes;
	}
}
