/*
 * Shows a paged list of monitoring items for install work orders, loaded from a remote endpoint. A
 * reload can come from onResume, the action bar's right button, a search submit or an enabled
 * activity result. Each reload resets pageIndex to 1 and swaps in an empty adapter before
 * requesting the page. Tapping the list footer requests the next page while fewer items are shown
 * than the server's totalCount. Each response goes through ajaxCallback into submitCallRecord,
 * which parses the items, advances pageIndex and appends the rows; the requesting flag blocks a
 * second request until the first is handled.
 */
package com.welvitor.app.ui.workform.revision.monitor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.adapter.workorder.list.KtOrderMonitorAdapter;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 装机工单监控
 * 
 */
@SuppressLint("NewApi")
public class KtOrderMonitorActivity extends BaseActivity implements SearchView.OnQueryTextListener{

	/**
	 * A new empty adapter replaces this one on each reload, and responses append to whichever
	 * adapter is current.
	 */
	private KtOrderMonitorAdapter adapter;
	private static final String TAG = KtOrderMonitorActivity.class
			.getSimpleName();

	private JsonAjaxCallback<JSONObject> ajaxCallback; // 请求回调接口;

	private Dialog loadingDialog;

	private Resources resources;

	/**
	 * Set when the footer triggers a next-page request and cleared after each response is handled.
	 */
	private boolean loadingMore;

	/**
	 * The page sent with the next request. It goes back to 1 on reload or search submit and rises
	 * by one after each response with a non-empty MonitorList.
	 */
	private int pageIndex = 1; // 当前页码

	private LinearLayout footerView; // 列表加载更多 底部

	private ListView listView;
	private LinearLayout loadingView;
	private TextView footerText;
	/**
	 * True from the moment loadRemoteData starts until the response has been handled; while it is
	 * set, loadRemoteData returns without sending.
	 */
	private boolean requesting; // 是否正在请求远端数据

	/**
	 * Adapter row count after the last successful response, e.g. two pages of 10 rows gives 20.
	 */
	private int itemCount; // 列表已有数量

	/**
	 * Server-reported total from "totalCount", defaulting to 0; while it is 0 the footer loads
	 * nothing.
	 */
	private long totalCount;
	private boolean needReset; // 是否需要清理列表.
	/**
	 * Collects every parsed item across pages; it is cleared when the first page of a reload
	 * arrives.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();  // 列表数据.
	/**
	 * Updated as the search text changes; it is only logged and never sent with a request.
	 */
	private String queryText = "";

	View.OnClickListener searchClickListener = null;
	View.OnClickListener reloadClickListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kt_order_monitor);

		resources = getResources();

		setupActionBar("装机工单监控", true, true);

		// The button lives in the action bar's custom view and restarts the list from page 1.
		ImageButton rightBtn = (ImageButton) getActionBar().getCustomView()
				.findViewById(R.id.right_btn);

		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadFromStart();
			}
		});

		// The callback and the list view set up here must exist before onResume starts the first
		// load.
		initCallback();

		initFooter();// 初始化尾部栏目

	}

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the list is refetched from page 1 each time.
        reloadFromStart();
    }

    /**
     * Callers set pageIndex to 1 first; this empties the list, shows a wait dialog and requests
     * that page.
     */
    private void refreshAdapter() {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

		adapter = new KtOrderMonitorAdapter(this, app, list);

		listView.setAdapter(adapter);
		listView.setDividerHeight(20);

		loadingDialog = createLoadingDialog();
		loadingDialog.show();

		// 加载远端数据.
		loadRemoteData();
    }

	/**
	 * 设置加载按钮面板.
	 */
	private void initFooter() {

		// 获取页面
		footerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);

		footerText = (TextView) footerView.findViewById(R.id.tv_msg);
		footerText.setText("");
		loadingView = (LinearLayout) footerView.findViewById(R.id.loading); // 加载栏目.

		// The footer is added here, before refreshAdapter calls setAdapter, which older Android
		// versions require.
		listView = (ListView) findViewById(R.id.listViewWorkOrder);
		listView.addFooterView(footerView);

		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loadingDialog = createLoadingDialog();

				// Loads more only when the server total is known and not yet reached, e.g. 20
				// shown of 35 loads, while 0 of 0 does nothing.
				if (itemCount < totalCount && totalCount != 0) {
					loadingDialog.show();

					loadingMore = true;
					Log.i(TAG,
							"list_footer clicked. loadRemoteData request.");
					loadRemoteData();
					showLoadingView();
				}
			}
		});

	}

	/**
	 * 加载数据，执行具体请求.
	 */
	private void loadRemoteData() {

	
		Log.d(TAG, "调用loadRemoteData, 获取服务器的数据");
		// A reload or footer tap during an outstanding request sends nothing more.
		if (requesting) {
			return;
		}
		setLoadingFlag(true);
		setLoadingState(true);

		// 构造请求参数
		JSONObject params = new JSONObject();

		Map<String, Object> signedParams = null;
		try {
			params.put("username", SessionManager.getInstance().getUsername());
			params.put("jobId", SessionManager.getInstance().getCurrentJob().getJobId());
			params.put("QueryType", "KT");//查询的工单类型
			params.put("ServiceType", "SVC0001");
			params.put("pageIndex", pageIndex);
			
			// Signs the parameters for the same URL the request below is sent to.
			signedParams = RequestBuilder.createSignedParams(
					"http://203.0.113.10:8080/MOBILE/api/client/ltgz/monitor/count",
					params);

		} catch (JSONException e) {
			e.printStackTrace();
			// Clears the busy state so a later load is not blocked after a parameter error.
			setLoadingFlag(false);
			setLoadingState(false);
		}
		Log.e(TAG, "请求参数json:" + params.toString());

		// Asynchronous call; the response arrives in ajaxCallback.
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/ltgz/monitor/count", signedParams,
				JSONObject.class, ajaxCallback); // 获取数据.
	}

	/**
	 * 设置callback的回调方法
	 */
	private void initCallback() {

		// create a callback;
		ajaxCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// Handles the response first, then closes the current wait dialog.
				submitCallRecord(url, json, status);
			}
			public void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
				KtOrderMonitorActivity.this.submitCallRecord(url, json, status);

				// setLoadingState(false) may already have dismissed the dialog, so it is only
				// dismissed if still visible.
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			}
		};

	}

	/**
	 * 回传信息.
	 * 
	 * @param url
	 * @param json
	 * @param status
	 */
	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {

		// Outcome handlers passed to LoginCheckCallback.handleResponse below.
		ResultHandler rh = new ResultHandler(app) {

			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onResultError(int resultCode, String message) {
				super.onResultError(resultCode, message);
				// A server error empties the displayed list.
				adapter.clearItems();
			}

			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				Log.e("返回数据", json.toString());
				JSONArray array = json.optJSONArray("MonitorList");

				// A missing MonitorList counts as an empty page, which leaves pageIndex and the
				// rows unchanged.
				int len = array != null ? array.length() : 0;
				if (len != 0) {
					pageIndex++;
					// After a reload pageIndex is 1, so the first non-empty page makes it 2 and
					// drops the items of earlier loads; pages 3, 4 and so on only add to the list.
					if(pageIndex ==2){
						dataList.clear();
					}

					List<Map<String, String>> newItems = new ArrayList<Map<String, String>>(
							len);
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("Mname", obj.optString("Mname", ""));  // 监控项目
						map.put("Mcount", obj.optString("Mcount", ""));// 监控
						map.put("Mtype", obj.optString("Mtype", ""));  // 项目类型

						newItems.add(map);
						dataList.add(map);
					}
					// Only this page's items go to the adapter; earlier pages are already in it.
					appendItems(newItems);
				}
				itemCount = adapter.getCount();
				totalCount = json.optLong("totalCount", 0);

				// 重置.
				needReset = false;
			}
		};

		new LoginCheckCallback(this) {
			@Override
			protected void handleError(String url, JSONObject json,
					AjaxStatus status) {
				super.handleError(url, json, status);
			}
		}.handleResponse(url, json, status, rh);

		// 设置标志
		setLoadingFlag(false);
		setLoadingState(false);

		if (loadingMore) {
			loadingMore = false;
		}

		if (needReset) {
			needReset = false;
		}
	}

	private void setLoadingState(boolean loading) {

		if (loading) {
			showLoadingView();
			// The footer and reload paths create a dialog first, so one is made here only if none
			// exists yet.
			if (loadingDialog == null) {
				loadingDialog = createLoadingDialog();
			}

			loadingDialog.show();

		} else {
			hideLoadingView();
			loadingDialog.dismiss();
		}
	}

	private void appendItems(List<Map<String, String>> newItems) {

		// Swaps in a fresh empty adapter when a reset is pending, before the new page is added.
		if (needReset) {
			resetAdapter();
			bindAdapter();
		}

		adapter.addItems(newItems);
	}

	/**
	 * 绑定数据.
	 */
	private void bindAdapter() {
		listView.setAdapter(adapter);
	}

	/**
	 * 重置Adapter
	 */
	private void resetAdapter() {
		// This local list shadows the dataList field, so the new adapter starts empty and the
		// field keeps its items.
		ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		adapter = new KtOrderMonitorAdapter(this, app, dataList);
	}

	/**
	 * Each call makes a new dialog; cancelling it aborts the shared ajaxCallback.
	 */
	private Dialog createLoadingDialog() {
		DialogFactory dialogFactory = new DialogFactory();

		Dialog dialog = dialogFactory.createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));

		/*取消dialog时中止请求*/
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				ajaxCallback.abort();
				dialog.dismiss();
			}
		});

		return dialog;
	}
	/**
	 * Synchronized so writes to the busy flag are serialized.
	 */
	private synchronized void setLoadingFlag(boolean isLoading) {
		requesting = isLoading;
	}
	private void showLoadingView() {

	}

	private void hideLoadingView() {

	}

	private void reloadFromStart() {
		pageIndex = 1;
		refreshAdapter();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Reloads only when the returned result code equals the enabled toggle value; other
		// results just pass to the superclass.
		if (resultCode == BaseConstants.ToggleState.ENABLED.intValue()) {

			reloadFromStart();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		queryText = newText;
		Log.d(TAG, queryText);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// Submitting restarts from page 1 with the same request parameters as any reload.
		pageIndex = 1;

		Log.e(TAG, queryText);
		refreshAdapter();
		return true;
	}

}
