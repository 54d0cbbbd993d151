/*
 * Shows a paged list of monitor entries fetched from the server with query type BZ, adding one
 * page per request. onCreate sets up the callback and list views, then loadOrders binds an empty
 * adapter and calls loadRemoteData, which sends the current page and page size. The response goes
 * through queryCallback into submitCallRecord, which turns each returned entry into a row,
 * advances page and records the loaded and total counts. The footer, the refresh button, an
 * activity result and a search submit all restart or continue this same path. They share page, the
 * stored sort values and the requesting flag, which holds back a second request while one is
 * pending.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.adapter.workorder.list.OrderMonitorAdapter;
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

@SuppressLint("NewApi")
public class BzOrderMonitorActivity extends BaseActivity implements SearchView.OnQueryTextListener {
	private static final String TAG = BzOrderMonitorActivity.class.getSimpleName();

	/**
	 * 数据改变标志
	 */
	private boolean reloadPending;

	/**
	 * 加载更多标志
	 */
	private boolean loadMorePending;

	/**
	 * 已加载的数据条数
	 */
	private int loadedCount;

	/**
	 * 服务器返回的数据总数
	 */
	private long totalCount;


	/**
	 * 获取数据pageindex待加载
	 */
	private int pendingIndex = -1;

	/**
	 * 查询条件
	 */
	private String pendingValue = "";


	/**
	 * 上一次，获取数据总数
	 */
	private int pendingCount = -1;

	/**
	 * 上一次，读取数据的分页索引
	 */
	private int page = 1;

	/**
	 * 分页大小
	 */
	private int pageSize = 10;


	/**
	 * 已加载的数据
	 */
	private List<Map<String, String>> monitorItems = new ArrayList<Map<String, String>>();

	/**
	 * 远程加载是否在进行中
	 */
	private boolean requesting;

	/**
	 * 加载中弹出框
	 */
	private Dialog loadingDialog;

	/**
	 * 适配器
	 */
	private OrderMonitorAdapter adapter;


	/**
	 * 观察的列表对象
	 */
	private ListView listView;


	/**
	 * footerView 根视图
	 */
	private LinearLayout footerView;

	/**
	 * 加载更多内容
	 */
	private TextView footerMessage;

	/**
	 * 加载动画
	 */
	private LinearLayout footerLoadingView;



	private String filterField = "accNbr";

	/**
	 * Latest search box text, replaced on every change and logged on submit.
	 */
	private String queryText = "";

	/**
	 * 主视图
	 */
	private RelativeLayout mainLayout;


	View.OnClickListener clickListener = null;

	View.OnClickListener altClickListener = null;


	/**
	 * Last field passed to loadRemoteData; the footer and refreshList reuse it with sortOrder so
	 * later loads repeat the same arguments.
	 */
	private String sortField;

	private String sortOrder;

	private Resources resources;


	private SearchView searchView;


	/**
	 * 远程获取数据回调
	 */
	private JsonAjaxCallback<JSONObject> queryCallback;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kt_order_monitor);
		resources = getResources();
		setupActionBar("修机工单监控", true, true);
		((ImageButton) getActionBar().getCustomView().findViewById(R.id.right_btn)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				refreshList();
			}
		});
		// initCallback runs first so queryCallback exists before any request, and initViews must
		// come before loadOrders because loadOrders binds an adapter to listView.
		initCallback();
		initViews();
		// The first load asks for page 1, and CreateDate with ASC become the stored sort values.
		loadOrders("CreateDate", "ASC");
	}


	/**
	 * 按条件加载数据
	 *
	 * @param field 字段名称
	 * @param order 排序方式
	 */
	private void loadOrders(String field, String order) {
		// Each call swaps in an empty adapter, so rows from earlier loads leave the list at once;
		// monitorItems is cleared only when the first page comes back non-empty.
		List<Map<String, String>> listDatas = new ArrayList<Map<String, String>>();
		adapter = new OrderMonitorAdapter(this, app, listDatas);
		listView.setAdapter(adapter);
		listView.setDividerHeight(20);
		// A new dialog replaces the field each time, and the callback dismisses whichever one is
		// current when the reply arrives.
		loadingDialog = createLoadingDialog();
		loadingDialog.show();
		loadRemoteData(field, order);
	}


	/**
	 * 初始化当前列表脚部视图
	 */
	private void initViews() {

		footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		footerMessage = (TextView) footerView.findViewById(R.id.tv_msg);
		footerMessage.setText("");
		footerLoadingView = (LinearLayout) footerView.findViewById(R.id.loading);
		listView = (ListView) findViewById(R.id.listViewWorkOrder);
		// The footer is attached here, before loadOrders sets the first adapter.
		listView.addFooterView(footerView);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				loadingDialog = createLoadingDialog();

				// More is requested only while fewer rows are shown than the server's totalCount;
				// e.g. with 10 of 25 loaded a click sends pageIndex 2, and with 20 of 20 loaded
				// clicks do nothing.
				if (loadedCount < totalCount) {
					if (totalCount != 0) {
						loadingDialog.show();
						loadMorePending = true;
						Log.i(TAG, "list_footer clicked. loadRemoteData request.");
						loadRemoteData(sortField, sortOrder);
						showProgress();
					}
				}
			}
		});
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);


	}


	/**
	 * 加载数据
	 *
	 * @param field 字段名称
	 * @param order 排序方式
	 */
	private void loadRemoteData(String field, String order) {
		// The field and order are stored even when a request is already running, and they are not
		// put into the request parameters.
		this.sortField = field;
		this.sortOrder = order;
		Log.d(TAG, "调用loadRemoteData, 获取服务器的数据");
		// A call made before the previous reply has been handled only updates the sort values and
		// sends nothing.
		if (!requesting) {
			setRequesting(true);
			setLoadingVisible(true);
			JSONObject params = new JSONObject();
			Map<String, Object> requestParams = null;
			try {
				params.put("username", SessionManager.getInstance().getUsername());
				params.put("jobId", SessionManager.getInstance().getCurrentJob().getJobId());
				params.put("QueryType", "BZ");
				params.put("ServiceType", "SVC0001");
				// page starts at 1 and moves on only after a non-empty reply, so an empty reply
				// makes the next request ask for the same page.
				params.put("pageIndex", page);
				params.put("pageSize", pageSize);
				requestParams = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/ltgz/monitor/count", params);
			} catch (JSONException e) {
				e.printStackTrace();
				setRequesting(false);
				setLoadingVisible(false);
			}
			Log.e(TAG, "请求参数json:" + params.toString());
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/ltgz/monitor/count", requestParams, JSONObject.class, queryCallback);
		}


	}

	/**
	 * 远程请求回调对象
	 */
	private void initCallback() {
		queryCallback = new JsonAjaxCallback<JSONObject>() {
			@Override public void callback(String url, JSONObject json, AjaxStatus status) {
				handleResult(url, json, status);
			}

			public void handleResult(String url, JSONObject json, AjaxStatus status) {
				// The reply is processed before the dialog check, and the dialog checked is the
				// current loadingDialog field, which the footer may have replaced.
				submitCallRecord(url, json, status);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
	}


	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this.app) {//callback



			@Override protected void onException(Exception e) {
				super.onException(e);
			}

			@Override protected void onResultError(int retCode, String errorMsg) {
				super.onResultError(retCode, errorMsg);
				// On a server error the rows already shown are removed, while loadedCount and
				// totalCount keep their earlier values.
				adapter.clearItems();
			}

			@Override protected void onSuccess(JSONObject result) throws Exception {
				Log.e("返回数据", result.toString());
				JSONArray workArray = result.optJSONArray("MonitorList");
				int count = workArray != null ? workArray.length() : 0;
				if (workArray != null && count != 0) {
					// E.g. a first reply with 10 entries turns page 1 into 2; reaching 2 means
					// this was the first page, so monitorItems is emptied before being refilled.
					page = page + 1;

					if (page == 2) {
						monitorItems.clear();
					}

					List<Map<String, String>> listData = new ArrayList<Map<String, String>>(count);

					for (int i = 0; i < count; i++) {
						JSONObject obj = workArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						// Missing keys become empty strings, so every row map holds all three
						// keys.
						map.put("Mname", obj.optString("Mname", ""));
						map.put("Mcount", obj.optString("Mcount", ""));
						map.put("Mtype", obj.optString("Mtype", ""));
						listData.add(map);
						monitorItems.add(map);
					}
					showItems(listData);
				}

				//加载下一页数据(总数)
				loadedCount = adapter.getCount();
				totalCount = result.optLong("totalCount", 0);
				reloadPending = false;
			}


		};

		LoginCheckCallback callback = new LoginCheckCallback(this) {
			@Override protected void handleError(String url, JSONObject json, AjaxStatus status) {
				super.handleError(url, json, status);
			}
		};
		// handleResponse passes the reply to the handler above; the lines after it run whatever
		// the outcome and release the requesting flag for the next load.
		callback.handleResponse(url, json, status, handler);

		setRequesting(false);
		setLoadingVisible(false);
		if (loadMorePending) {
			loadMorePending = false;
		}

		if (reloadPending) {
			reloadPending = false;
		}
	}


	/**
	 * 设置动画状态
	 *
	 * @param visible true,开启,fasle 隐藏
	 */
	private void setLoadingVisible(boolean visible) {
		if (visible) {
			showProgress();
			// A dialog is created here only if none exists yet; otherwise the one made by
			// loadOrders or the footer is shown.
			if (loadingDialog == null) {
				loadingDialog = createLoadingDialog();

			}
			loadingDialog.show();
		} else {
			hideProgress();
			loadingDialog.dismiss();

		}

	}


	/**
	 * 显示数据项
	 *
	 * @param items 需要添加的数据合集
	 */
	private void showItems(List<Map<String, String>> items) {
		// When reloadPending is set, a fresh empty adapter is bound first so these items replace
		// the list instead of being appended.
		if (reloadPending) {
			recreateAdapter();
			bindAdapter();
		}
		adapter.addItems(items);
	}

	/**
	 * 绑定适配器
	 */
	private void bindAdapter() {
		listView.setAdapter(adapter);
	}

	/**
	 * 重新创建适配器
	 */
	private void recreateAdapter() {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		adapter = new OrderMonitorAdapter(this, app, items);
	}


	/**
	 * 创建加载数据的等待框
	 *
	 * @return Dialog
	 */
	private Dialog createLoadingDialog() {
		DialogFactory factory = new DialogFactory();
		Dialog dialog = factory.createWaitDialog(this, resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				// Backing out of the wait dialog aborts the pending queryCallback.
				queryCallback.abort();
				dialog.dismiss();
			}
		});
		return dialog;
	}


	/**
	 * 设置加载状态
	 *
	 * @param loading true, 在加载数据...fasle 加载结束
	 */
	private synchronized void setRequesting(boolean loading) {
		requesting = loading;
	}


	private void showProgress() {
	}

	private void hideProgress() {
	}


	/**
	 * 重新载入列表
	 */
	private void refreshList() {
		// Resetting page to 1 makes the next non-empty reply count as the first page, which
		// empties monitorItems.
		page = 1;
		loadOrders(sortField, sortOrder);

	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code equal to the enabled toggle value triggers a reload; other results
		// leave the list as it is.
		if (resultCode == BaseConstants.ToggleState.ENABLED.intValue()) {
			refreshList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 搜索/模糊查找 事件实现
	 * @param newText 输入文本内容
	 * @return true
	 */
	@Override public boolean onQueryTextChange(String newText) {
		// Only stores the text; nothing is sent until submit.
		queryText = newText;
		Log.d(TAG, queryText);
		return true;
	}


	@Override public boolean onQueryTextSubmit(String newText) {
		// A submit restarts from page 1 with the stored sort values; the search text is logged but
		// not added to the request parameters.
		page = 1;
		Log.e(TAG, queryText);
		loadOrders(sortField, sortOrder);
		searchView.requestFocus();
		return true;
	}
}
