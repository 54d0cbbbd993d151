/*
 * Lets the user pick from a tree of entries and returns the pick to the calling activity. onCreate
 * reads an optional "SelectType" extra, builds the network callback and then calls loadNodes.
 * loadNodes either builds the tree straight from a "jsonString" extra whose "showTree" is "true",
 * or sends that JSON as signed parameters and waits for the reply. Both paths end in buildTree.
 * buildTree turns the "LEADER_LIST" array into NodeResource records, then finishes at once when
 * exactly one non-ORG entry exists, or else shows a TreeListView. A loading dialog covers the
 * wait, and cancelling it aborts the request.
 */
package com.welvitor.app.treelist.multitree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MultiTreeActivity extends BaseActivity {

	private Dialog loadingDialog;
	private TreeListView treeView;
	private RelativeLayout rootLayout;
	private Resources resources;
	/**
	 * Stays empty when the intent has no extras or no "SelectType" string.
	 */
	private String selectType = "";
	private JsonAjaxCallback<JSONObject> callback;
	private Boolean pending = false;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.main);
		// 获取Resources对象
		resources = getResources();
		setupActionBar("请选择", false, true);
		ImageButton right = (ImageButton) getActionBar().getCustomView()
				.findViewById(R.id.right_btn);
		// Hides the right-hand button of the custom action bar view, so this screen shows no extra
		// action there.
		right.setVisibility(View.GONE);
		// Created now but only shown once buildTree has a tree to put in it; until then the screen
		// shows R.layout.main.
		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Bundle bundle = getIntent().getExtras();
		if (null != bundle && bundle.getString("SelectType") != null) {
			selectType = bundle.getString("SelectType");
		}
		// Must run before loadNodes, because loadNodes hands callback to the request and the
		// dialog's cancel listener calls callback.abort().
		createCallback();
		loadNodes();
	}

	private void loadNodes() {
		// Shown before any work; each path dismisses it only if it is still showing, so a dialog
		// already dismissed by cancelling is left alone.
		loadingDialog = createLoadingDialog();
		loadingDialog.show();
		JSONObject jsonObj = new JSONObject();
		String json = getIntent().getStringExtra("jsonString");
		String url = "http://203.0.113.10:8080/MOBILE/api/client/sx/todo/detail/choosestaff";
		Map<String, Object> params = null;
		try {
			// The local path: when the caller's JSON has showTree "true", that JSON itself must
			// hold LEADER_LIST and no request is made.
			if (json != null && !"".equalsIgnoreCase(json)) {
				jsonObj = new JSONObject(json);
				String showTree = jsonObj.optString("showTree");
				if ("true".equals(showTree)) {
					buildTree(jsonObj);
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					return;
				}
			}
			// Otherwise the caller's JSON, or an empty object when no extra was given, is signed
			// into request parameters. An exception from parsing, buildTree or signing is only
			// printed, and execution falls through to the request with params as left, null if
			// signing did not finish.
			params = RequestBuilder.createSignedParams(url,
					jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("MultiTreeActivity", "请求参数json:" + jsonObj.toString());
		// The reply arrives in callback, which passes it on to submitCallRecord.
		query.ajax(url, params, JSONObject.class, callback);
	}

	private void createCallback() {
		callback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleCallback(url, json, status);
			}

			public void handleCallback(String url, JSONObject json,
					AjaxStatus status) {
				// The reply is handled first and the dialog dismissed after, so the dismissal
				// still runs even when buildTree has already finished the activity.
				submitCallRecord(url, json, status);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
	}

	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		// Only a successful result builds the tree; errors are handed to the base handler, and
		// result messages are also logged.
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onException(Exception ex) {
				super.onException(ex);
			}

			@Override
			protected void onResultError(int resultCode, String resultMessage) {
				super.onResultError(resultCode, resultMessage);
				Log.d("MultiTreeActivity", resultMessage);
			}

			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				buildTree(json);
			}
		};
		// The raw reply, with the handler above, is passed to a LoginCheckCallback's
		// handleResponse.
		new LoginCheckCallback(this) {
			@Override
			protected void handleError(String url, JSONObject json,
					AjaxStatus status) {
				super.handleError(url, json, status);
			}
		}.handleResponse(url, json, status, handler);
	}

	/**
	 * 创建树
	 * 
	 * @param json
	 * @throws Exception
	 */
	protected void buildTree(JSONObject json) throws Exception {
		Log.d("tree返回数据", json.toString());
		// getJSONArray throws JSONException when the key is missing, so such a reply never reaches
		// the cancel branch below; the exception goes to the caller.
		JSONArray array = json.getJSONArray("LEADER_LIST");
		if (null != array && array.length() > 0) {
			// Counts entries whose type is not ORG; map keeps the id, title, type and value of the
			// first such entry.
			int count = 0;
			List<TreeNode> TreeNodes = new ArrayList<TreeNode>();
			List<NodeResource> nodeResources = new ArrayList<NodeResource>();
			Map<String, String> map = new HashMap<String, String>();
			// 将json数据转换成TREE节点资源数据格式
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String pid;
				// A parent id of "0" is rewritten to "-1"; TreeListView makes a node a root when
				// its parent id matches no node's id.
				if (obj.getString("pid").equals("0")) {
					pid = "-1";
				} else {
					pid = obj.getString("pid");
				}
				String id = obj.getString("id");
				String title = obj.getString("text");
				String type = obj.getString("type");
				String value = obj.getString("value");
				// ORG entries get the org_flodernotopen icon and are not counted; all other types
				// get org_floderopen.
				if ("ORG".equals(type)) {
					NodeResource resource = new NodeResource(pid, id, title, value,
							type, R.drawable.org_flodernotopen);
					nodeResources.add(resource);
				} else {
					NodeResource resource = new NodeResource(pid, id, title, value,
							type, R.drawable.org_floderopen);
					nodeResources.add(resource);
					count++;
					if (1 == count) {
						map.put("id", id);
						map.put("name", title);
						map.put("type", type);
						map.put("value", value);
					}
				}
			}
			// 只有一个非组织节点时直接返回该节点
			if (1 == count) {
				List<Map<String, String>> selectList = new ArrayList<Map<String, String>>();
				selectList.add(map);
				Bundle bundle = new Bundle();
				bundle.putSerializable("SelectList",
						(Serializable) selectList);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				this.setResult(Activity.RESULT_OK, intent);
				this.finish();
				return;
			} else {
				treeView = new TreeListView(this, nodeResources);
				rootLayout.addView(treeView);
				// Replaces the first layout with rootLayout, which now holds the tree list.
				this.setContentView(rootLayout);
			}
		} else {
			// An empty LEADER_LIST ends the activity as cancelled, with an empty result intent.
			this.setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
		}
	}

	/**
	 * Cancelling the dialog (for example with back) aborts the pending request; callback must
	 * already exist by then, which onCreate ensures.
	 */
	private Dialog createLoadingDialog() {
		Dialog dialog = new DialogFactory().createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.abort();
				dialog.dismiss();
			}
		});
		return dialog;
	}

}
