/*
 * Lets the user pick a reason from a server tree chosen by the TreeType extra, returning the
 * chosen leaf and passing an optional DynamicBean back unchanged. onCreate reads TreeType and the
 * reasonbean extra, registers the leaf click listener, then sends jobId, staffId and TreeType as a
 * signed query. The reply closes the wait dialog and goes through LoginCheckCallback to a
 * ResultHandler. That handler flattens Listdata into dash-joined strings, parses them into
 * TreeNode objects and fills the TreeView. Choosing a leaf finishes with RESULT_OK, the reason id
 * and name, and the bean when one was supplied.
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
import com.welvitor.app.bean.workform.revision.DynamicBean;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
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

public class TreeViewReasonActivity extends BaseActivity {
	private TreeView treeView;
	private List<TreeNode> nodes = new ArrayList<TreeNode>();
	private AjaxCallback<JSONObject> queryCallback;
	private Dialog loadingDialog;
	private Resources resources;
	/**
	 * Read from the launching intent and put back unchanged into the leaf result.
	 */
	private DynamicBean reasonBean = null;
	/**
	 * When no TreeType extra is present this stays null, and JSONObject.put with a null value
	 * drops the key from the request.
	 */
	private String treeType;

	ArrayList<String> rawItems;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tree_view_layout);
		setupActionBar("选择原因", false, false);
		resources = this.getResources();
		
		if (getIntent().getStringExtra("TreeType") != null) {
			treeType = getIntent().getStringExtra("TreeType");
		}
		// getExtras returns null when the intent carries no extras at all; reasonBean then stays
		// null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			reasonBean = (DynamicBean) bundle.getSerializable("reasonbean");
		}
		initTreeView();
		// initTreeView must run first so that treeView is assigned before the asynchronous reply
		// calls setNodes.
		queryReasons();
	}

	/**
	 * 查询原因
	 */
	private void queryReasons() {
		/*** 创建JSON对象 ***/
		JSONObject jobj = new JSONObject();
		try {
			// Replaces the dialog made in initTreeView; it stays up until the reply callback
			// dismisses it.
			loadingDialog = createLoadingDialog(R.string.loading_and_wait);

			loadingDialog.show();
			// The keys here are jobId and staffId in lower camel case, unlike JobId in the
			// fault-reason query.
			jobj.put("jobId", SessionManager.getInstance().getCurrentJobId());
			jobj.put("staffId", SessionManager.getInstance().getStaffId());
			jobj.put("TreeType", treeType);
			// 构造请求参数
			Map<String, Object> params = RequestBuilder.createSignedParams(
					"http://203.0.113.10:8080/MOBILE/api/client/xj/treeview/reason/query", jobj);
			queryCallback = new JsonAjaxCallback() {
				@Override
				public void callback(String url, Object json, AjaxStatus status) {
					dismissAndSubmit(url, (JSONObject) json, status);
				}

				public void dismissAndSubmit(String url, JSONObject json,
						AjaxStatus status) {
					// String.valueOf logs "null" instead of throwing when the reply body is null.
					Log.e("TreeViewReasonActivity", String.valueOf(json));
					loadingDialog.dismiss();
					// The dialog is dismissed before handling, so it closes even if parsing fails.
					submitCallRecord(url, json, status);
				}
			};

			Log.e("TreeViewReasonActivity", jobj.toString());
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/treeview/reason/query", params, JSONObject.class,
					queryCallback);

		} catch (Exception e) {
			// Any exception while building or sending the request shows a generic error prompt
			// instead of the tree.
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}

	/**
	 * 初始化树形列表
	 */
	private void initTreeView() {
		loadingDialog = createLoadingDialog(R.string.loading_and_wait);
		treeView = (TreeView) findViewById(R.id.tree_view);
		TreeView.TreeViewItemClickListener clickCallBackOfLastLevelNode = new TreeView.TreeViewItemClickListener() {
			@Override
			public void onItemClick(int position,
					TreeListAdapter treeListAdapter) {
				TreeNode currentNode = (TreeNode) treeListAdapter
						.getItem(position);
				// The leaf test is hasChildren, so a childless node at any level ends the
				// activity.
				if (!currentNode.hasChildren()) {
					// 最后一级节点
					Log.i("RecoverReasonTreeViewActivity", " 您已经到了叶子节点了");
					Bundle bundle = new Bundle();
					bundle.putString("RecoverReasonId", currentNode.getId());
					bundle.putString("RecoverReasonName", currentNode.getName());
					// The bean is attached only when one arrived, so callers that sent none get
					// just the two reason extras.
					if (reasonBean != null) {
						bundle.putSerializable("reasonbean", reasonBean);
					}

					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// 非叶子节点
					Log.i("RecoverReasonTreeViewActivity", " 点击了非叶子节点了");
					// A branch returns nothing and the activity stays open.
					Dialog errorDialog = new DialogFactory()
							.createConfirmDialog(getApplicationContext(), "提示",
									currentNode.getName(), "确定");
					errorDialog.show();
				}
			}
		};
		treeView.setLastLevelItemClickCallBack(clickCallBackOfLastLevelNode);
	}

	/**
	 * 查询原因返回回调
	 * 
	 */

	private void submitCallRecord(String url, JSONObject json,
			AjaxStatus status) {

		// The handler is passed to LoginCheckCallback.handleResponse, which decides whether
		// onSuccess runs.
		ResultHandler resultHandler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject jobj) throws Exception {

				try {
					// A missing Listdata throws into the catch below, which only logs, leaving the
					// tree empty.
					JSONArray ja = jobj.getJSONArray("Listdata");
					// 将返回的json数据转换为树形列表需要的格式
					if (ja.length() > 0) {

						rawItems = new ArrayList<String>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							// This query reads "expanded" in the fourth slot, where the
							// fault-reason picker reads "fold", e.g. id 5, level 2, name B,
							// expanded true, mhasChild false, mhasParent true, parent 3 gives
							// "5-2-B-true-false-true-3".
							String nodeStr = jo.getString("id") + "-"
									+ jo.getString("level") + "-"
									+ jo.getString("name") + "-"
									+ jo.getString("expanded") + "-"
									+ jo.getString("mhasChild") + "-"
									+ jo.getString("mhasParent") + "-"
									+ jo.getString("parent");
							rawItems.add(nodeStr);

						}
						// 将json数据转化为树节点列表
						nodes = TreeNodeParser.parse(rawItems);
						treeView.setNodes(TreeViewReasonActivity.this, nodes);

					} else {
						// An empty list shows the same no-configured-reasons notice as the
						// fault-reason picker and keeps the screen open.
						Dialog errorDialog = new DialogFactory()
								.createConfirmDialog(
										TreeViewReasonActivity.this, "提示",
										"该障碍类型找不到障碍原因，请先确认是否有配置数据", "确定");
						errorDialog.show();

					}
				} catch (Exception e) {
					Log.e("TreeViewReasonActivity", "::List--> 解析json出错"
							+ e.getMessage());
				}
			}
		};

		LoginCheckCallback loginCheckCallback = new LoginCheckCallback(this);
		loginCheckCallback.handleResponse(url, json, status, resultHandler);

	}

	/**
	 * 创建等待提示框
	 */
	private Dialog createLoadingDialog(int messId) {
		DialogFactory factory = new DialogFactory();
		Dialog ld = factory.createWaitDialog(this, resources
				.getString(R.string.loading_and_wait));
		// Cancelling only closes the dialog; the pending request is not stopped and its callback
		// still runs.
		ld.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		return ld;
	}
}
