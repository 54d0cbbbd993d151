/*
 * Shows a tree of description reasons read from a configuration entry and returns the name of the
 * leaf the user taps. onCreate reads the rows through ConfigReader, parses them into TreeNode
 * items, hands them to the TreeView and registers a click listener. Tapping a leaf sets RESULT_OK
 * with a DescReasonName extra and finishes the activity. Tapping a node with children only shows a
 * confirm dialog carrying that node's name.
 */
package com.welvitor.app.treelist;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.List;

public class DescReasonActivity extends BaseActivity {
	private TreeView treeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tree_view_layout);
		
		android.util.Log.i("DescReasonActivity", "-- onCreate ---");
		treeView=(TreeView)findViewById(R.id.tree_view);
		List<TreeNode> treeElements=TreeNodeParser.parse(ConfigReader.read("desc_reason_treeview_elements", this));
		android.util.Log.i("DescReasonActivity", "-- treeElements.size ---"+treeElements.size());
		TreeView.TreeViewItemClickListener l = new TreeView.TreeViewItemClickListener() {

			@Override
			public void onItemClick(int position, TreeListAdapter adapter) {
				TreeNode treeNode = (TreeNode) adapter.getItem(position);
				// Only a node without children ends the activity, so the caller gets a result
				// solely for leaf picks. Leaving without a pick keeps the platform's default
				// RESULT_CANCELED.
				if (!treeNode.hasChildren()) {
					android.util.Log.i("DescReasonActivity", " \u60a8\u5df2\u7ecf\u5230\u4e86\u53f6\u5b50\u8282\u70b9\u4e86");
					// The bundle carries only the node's name under DescReasonName, not its value.
					Bundle bundle = new Bundle();  
		            bundle.putString("DescReasonName",  treeNode.getName());  
		            Intent intent = new Intent();  
		            intent.putExtras(bundle);
		            DescReasonActivity.this.setResult(RESULT_OK, intent);
		            DescReasonActivity.this.finish();
				}else{
					android.util.Log.i("DescReasonActivity", " \u70b9\u51fb\u4e86\u975e\u53f6\u5b50\u8282\u70b9\u4e86");
					DialogFactory mFactory = new DialogFactory();
					Dialog dialog3 = mFactory.createConfirmDialog(
							getApplicationContext(), "\u63d0\u793a", treeNode.getName(),
							"\u786e\u5b9a");
					dialog3.show();
				}
			}
		};
		treeView.setNodes(this, treeElements);
		treeView.setLastLevelItemClickCallBack(l);
		android.util.Log.i("DescReasonActivity", "-- onCreate over---");
	}
	
	
}
