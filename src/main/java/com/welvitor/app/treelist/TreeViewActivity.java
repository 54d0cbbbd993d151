/*
 * Shows a tree built from the local config entry treeview_elements instead of a server query, and
 * returns the chosen leaf's id and name as the activity result. Entries are read by ConfigReader,
 * parsed by TreeNodeParser and handed to the TreeView before the leaf click listener is
 * registered.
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

public class TreeViewActivity extends BaseActivity{
	private TreeView treeView;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tree_view_layout);	
		Log.i("TreeViewActivity", "-- onCreate ---");
		treeView = (TreeView)findViewById(R.id.tree_view);		
		// Reading and parsing run synchronously on the UI thread inside onCreate.
		List<String> rawTreeElements = ConfigReader.read("treeview_elements", TreeViewActivity.this);
		List<TreeNode> treeElements = TreeNodeParser.parse(rawTreeElements);
		Log.i("TreeViewActivity", "-- treeElements.size ---" + treeElements.size());
		
		TreeView.TreeViewItemClickListener clickCallBackOfLastLevelNode =
			new TreeView.TreeViewItemClickListener(){
			@Override public void onItemClick(int position,TreeListAdapter treeListAdapter){
				TreeNode currentNode = (TreeNode) treeListAdapter.getItem(position);
				// A leaf returns RecoverReasonId and RecoverReasonName with RESULT_OK; a branch
				// only shows its name and keeps the activity open.
				if (!currentNode.hasChildren()){
					// 最后一级节点
					Log.i("TreeViewActivity", " 您已经到了叶子节点了");
					Bundle bundle=new Bundle();
					bundle.putString("RecoverReasonId",currentNode.getId());
					bundle.putString("RecoverReasonName",currentNode.getName());
					Intent intent=new Intent();
					intent.putExtras(bundle);
					
					setResult(RESULT_OK,intent);					
					finish();
				}else{
					// 非叶子节点
					Log.i("TreeViewActivity", " 点击了非叶子节点了");
					
					Dialog errorDialog = new DialogFactory().createConfirmDialog(
							getApplicationContext(),"提示",currentNode.getName(),"确定");
				    errorDialog.show();
				}
			}
		};
		treeView.setNodes(this,treeElements);
		treeView.setLastLevelItemClickCallBack(clickCallBackOfLastLevelNode);
		
		Log.i("TreeViewActivity", "-- onCreate over---");
	}
}
