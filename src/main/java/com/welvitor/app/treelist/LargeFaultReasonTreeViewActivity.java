/*
 * Fetches fault-reason rows from a remote endpoint and shows them as an expandable tree from which
 * the user picks a reason. onCreate sets up the view and click listener first; queryReasons then
 * shows a wait dialog and sends a signed request. The reply goes through handleResult, which
 * dismisses the dialog, and on to submitCallRecord. There LoginCheckCallback checks the response
 * and the ResultHandler turns each Listdata entry into a dash-joined row for TreeNodeParser. A tap
 * on any node returns its value and name as RecoverReasonId and RecoverReasonName with RESULT_OK.
 */
package com.welvitor.app.treelist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LargeFaultReasonTreeViewActivity extends BaseActivity {
	private List<TreeNode> treeElements=new ArrayList<TreeNode>();
	private LargeFaultTreeView treeView;
	/**
	 * Read from the FaultKind extra but sent to the server under the OrgId key; stays null when no
	 * OrgId extra is present.
	 */
	private String faultKind;
	private AjaxCallback<JSONObject> queryCallback;
	private Dialog loadingDialog;
	private Resources resources;
	/**
	 * Rebuilt for each non-empty reply, holding one dash-joined row per node.
	 */
	ArrayList<String> rowList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.large_tree_view_layout);
		String title = "\u9009\u62e9\u6545\u969c\u539f\u56e0";
		setupActionBar(title, false, false);
		resources = getResources();
		if(getIntent().getStringExtra("OrgId")!=null){
			faultKind = getIntent().getStringExtra("FaultKind");
		}
		initTreeView();
		queryReasons();
		
	}
	
	private void queryReasons(){
		JSONObject params = new JSONObject();
		try {
			// A fresh wait dialog replaces the one built in initTreeView, so this is the instance
			// handleResult later dismisses.
			loadingDialog=buildLoadingDialog(R.string.loading_and_wait);
			loadingDialog.show();
			params.put("OrgId", faultKind);
			String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/tree/largefault/reason/query";
			// RequestBuilder signs the parameters together with the URL before the request is
			// sent.
			Map<String, Object> ajaxParams = RequestBuilder.createSignedParams(
					url, params);
			queryCallback=new JsonAjaxCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
					handleResult(url,jsonObject,status);
				}
				// The wait dialog is dismissed before the response is checked, so it closes
				// whatever the reply holds.
				public void handleResult(String url, JSONObject jsonObject, AjaxStatus status) {
					loadingDialog.dismiss();
					submitCallRecord(url,jsonObject,status);
				}
				
			};
			Log.e("LargeFaultReasonTreeViewActivity", params.toString());
			// The call returns at once; the tree is filled later from submitCallRecord.
			query.ajax(url, ajaxParams, JSONObject.class,queryCallback);
            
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
				// Both branches return the same extras, so a parent node is as selectable as a
				// leaf; only the log message differs.
				if (!treeNode.hasChildren()) {
					android.util.Log.i("LargeFaultReasonTreeViewActivity", " \u60a8\u5df2\u7ecf\u5230\u4e86\u53f6\u5b50\u8282\u70b9\u4e86");
					Bundle bundle = new Bundle();
					bundle.putString("RecoverReasonId",  treeNode.getValue());
		            bundle.putString("RecoverReasonName",  treeNode.getName());  
		            Intent intent = new Intent();  
		            intent.putExtras(bundle);
		            LargeFaultReasonTreeViewActivity.this.setResult(RESULT_OK, intent);
		            LargeFaultReasonTreeViewActivity.this.finish();
				}else{
					android.util.Log.i("LargeFaultReasonTreeViewActivity", " \u70b9\u51fb\u4e86\u975e\u53f6\u5b50\u8282\u70b9\u4e86");
					Bundle bundle = new Bundle();  
		            bundle.putString("RecoverReasonId",  treeNode.getValue());  
		            bundle.putString("RecoverReasonName",  treeNode.getName());  
		            Intent intent = new Intent();  
		            intent.putExtras(bundle);
		            LargeFaultReasonTreeViewActivity.this.setResult(RESULT_OK, intent);
		            LargeFaultReasonTreeViewActivity.this.finish();
				}
			}
		};
		treeView.setLastLevelItemClickCallBack(l);
	}
	
	private void submitCallRecord(String url, JSONObject jsonObject, AjaxStatus status) {
		
		// onSuccess receives the data that LoginCheckCallback passes on after handling the
		// response.
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject jsonData) throws Exception {
				try {
					Log.e("LargeFaultReasonTreeViewActivity", jsonData.toString());
					// Each Listdata element needs id, level, name, expanded, mhasChild, mhasParent
					// and parent keys. getString throws on a missing key, and the catch below only
					// logs it, leaving the tree as it was.
					JSONArray arr = jsonData.getJSONArray("Listdata");
					if(arr.length()>0){
						rowList = new ArrayList<String>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject object = arr.getJSONObject(i);
							// Example: id 7, level 1, name Power, expanded false, mhasChild true,
							// mhasParent true and parent 0 build the row
							// "7-1-Power-false-true-true-0".
							String row= object.getString("id");
							row= row+"-";
							row= row+object.getString("level");
							row= row+"-";
							row= row+object.getString("name");
							row= row+"-";
							row= row+object.getString("expanded");
							row= row+"-";
							row= row+object.getString("mhasChild");
							row= row+"-";
							row= row+object.getString("mhasParent");
							row= row+"-";
							row= row+object.getString("parent");
							rowList.add(row);
						}
						treeElements=TreeNodeParser.parse(rowList);
						treeView.setItems(LargeFaultReasonTreeViewActivity.this, treeElements);
					}else {
						// An empty Listdata leaves the tree empty and shows a confirm dialog
						// instead.
						DialogFactory mFactory = new DialogFactory();
						Dialog dialog3 = mFactory.createConfirmDialog(
								LargeFaultReasonTreeViewActivity.this, "\u63d0\u793a", "\u8be5\u5730\u5e02\u627e\u4e0d\u5230\u62a5\u969c\u539f\u56e0",
								"\u786e\u5b9a");
						dialog3.show();
					}
				} catch (Exception ex) {
					Log.e("LargeFaultReasonTreeViewActivity", "::List--> \u89e3\u6790json\u51fa\u9519"
							+ ex.getMessage());
				}
			}
		};

		// The URL, payload and status are handed on together with the handler defined above.
		new LoginCheckCallback(this)
				.handleResponse(url, jsonObject, status, handler);

	}
	
    /*
	 * 构建等待框
	 */
	private Dialog buildLoadingDialog(int msg) {
		// Needs resources to be assigned, which onCreate does before initTreeView calls this;
		// cancelling the dialog dismisses it.
		Dialog dialog = new DialogFactory().createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		return dialog;
	}
}
