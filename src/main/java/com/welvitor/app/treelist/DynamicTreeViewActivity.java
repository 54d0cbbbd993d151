package com.welvitor.app.treelist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds a selectable tree from the valueList extra, a list of maps with value, level, name,
 * has_Child and parent_Id keys. It returns the clicked node's value and name.
 */
public class DynamicTreeViewActivity extends BaseActivity {
	private List<TreeNode> treeElements=new ArrayList<TreeNode>();
	private LargeFaultTreeView treeView;
	
	private Dialog loadingDialog;
	private Resources resources;
	ArrayList<String> rowList;
	private List<Map<String, String>> valueList;
	private String title; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.large_tree_view_layout);
		String abTitle = "\u8bf7\u9009\u62e9";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			valueList = (List<Map<String, String>>) extras.getSerializable("valueList");
			title = extras.getString("title");
			// A null or empty title extra keeps the default title.
			if(title!=null&&!"".equals(title)){
				abTitle = title;
			}
		}
		setupActionBar(abTitle, true, false);
		resources = getResources();
		// initTreeView must run first, because loadTreeData calls treeView.setItems and would hit
		// a null treeView otherwise.
		initTreeView();
		loadTreeData();
		
	}
	
	private void loadTreeData(){
		JSONObject result = new JSONObject();
		try {
			// Without an extras bundle, valueList stays null. This line then throws, and the catch
			// below shows the unknown-error dialog.
			Log.e("DynamicTreeViewActivity", valueList.toString());
			// An empty list shows a confirm dialog and leaves the tree empty.
			if(valueList.size()>0){
				rowList = new ArrayList<String>();
				for (int i = 0; i < valueList.size(); i++) {
					String hasChildStr = "false";
					String parentStr = "";
					
					Map<String, String> treeViewMap = valueList.get(i);
					String treeValue = treeViewMap.get("value");
					String treeLevel = treeViewMap.get("level");
					String treeName = treeViewMap.get("name");
					String treeHasChild = treeViewMap.get("has_Child");
					// Only an exact "Y" counts as having children. Null or any other value means a
					// leaf.
					if(treeHasChild!=null&&treeHasChild.equals("Y")){
						hasChildStr = "true";
					}
					String parentId = treeViewMap.get("parent_Id");
					// A parent_Id that is null or "0" marks a top-level node and sets the sixth
					// field to "true"; any other id sets it to "false".
					if(parentId!=null&&!"0".equals(parentId)){
						parentStr = "false";
					}else{
						parentStr = "true";
					}
					// 格式：id-level-name-expanded-mhasChild-mhasParent-parent
					String row= treeValue+"-"+treeLevel+"-"+treeName+"-"+"false"+"-"+hasChildStr+"-"+parentStr
							+"-"+(treeViewMap.get("parent_Id")==null||"".equals(treeViewMap.get("parent_Id"))?"0":treeViewMap.get("parent_Id"));
					// Example: value 12, level 2, name Cable, has_Child Y and parent_Id 5 give
					// "12-2-Cable-false-true-false-5". The expanded field is always "false", and a
					// null or empty parent_Id is written as "0".
					rowList.add(row);
				}
				treeElements=TreeNodeParser.parse(rowList);
				treeView.setItems(this, treeElements);
			}else {
				DialogFactory mFactory = new DialogFactory();
				Dialog dialog3 = mFactory.createConfirmDialog(
						DynamicTreeViewActivity.this, "\u63d0\u793a", "\u8bf7\u786e\u8ba4\u6570\u636e\u662f\u5426\u5b8c\u5168",
						"\u786e\u5b9a");
				dialog3.show();
				return;
			}
		}catch (Exception e) {
			AlertDialogHelper.showDialog(this,
					R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}
	
	private void initTreeView(){
		loadingDialog = buildLoadingDialog(R.string.loading_and_wait);
		treeView=(LargeFaultTreeView)findViewById(R.id.tree_view);
		LargeFaultTreeView.LargeFaultItemClickListener l = new LargeFaultTreeView.LargeFaultItemClickListener() {

			@Override
			public void onItemClick(int position, TreeItemAdapter adapter) {
				TreeNode treeNode = (TreeNode) adapter.getItem(position);
				// Both branches return value and name with RESULT_OK, so a node with children can
				// be picked as well as a leaf.
				if (!treeNode.hasChildren()) {
					android.util.Log.i("DynamicTreeViewActivity", " \u60a8\u5df2\u7ecf\u5230\u4e86\u53f6\u5b50\u8282\u70b9\u4e86");
					Bundle bundle = new Bundle();
					bundle.putString("value",  treeNode.getValue());
		            bundle.putString("name",  treeNode.getName());  
		            Intent intent = new Intent();  
		            intent.putExtras(bundle);
		            DynamicTreeViewActivity.this.setResult(RESULT_OK, intent);
		            DynamicTreeViewActivity.this.finish();
				}else{
					android.util.Log.i("DynamicTreeViewActivity", " \u70b9\u51fb\u4e86\u975e\u53f6\u5b50\u8282\u70b9\u4e86");
					Bundle bundle = new Bundle();  
		            bundle.putString("value",  treeNode.getValue());  
		            bundle.putString("name",  treeNode.getName());  
		            Intent intent = new Intent();  
		            intent.putExtras(bundle);
		            DynamicTreeViewActivity.this.setResult(RESULT_OK, intent);
		            DynamicTreeViewActivity.this.finish();
				}
			}
		};
		treeView.setLastLevelItemClickCallBack(l);
	}
	
	
    /*
	 * 构建等待框
	 */
	private Dialog buildLoadingDialog(int msg) {
		Dialog dialog = new DialogFactory().createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		// Cancelling the wait dialog only dismisses it.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		return dialog;
	}
}
