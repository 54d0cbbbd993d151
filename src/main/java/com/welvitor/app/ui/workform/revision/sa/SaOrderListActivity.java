/*
 * Shows a paged list of work orders for the logged-in staff member, fetched from a server and
 * cached in local database tables. onCreate reads staff and area ids from SessionManager, builds
 * an empty adapter, then syncOrders posts a page request. The shared ajaxCallback routes each
 * response to submitCallRecord. On success, that method replaces the staff member's cached rows
 * through WorkOrderSyncHelper, re-reads them, appends them to the adapter and advances pageIndex.
 * A footer click asks for the next page while loadedCount is below totalCount, and the loading
 * flag keeps requests from overlapping.
 */
package com.welvitor.app.ui.workform.revision.sa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.AppContext;
import com.welvitor.app.adapter.list.query.workorder.WorkOrderAdapter;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.eoms.deal.WorkOrderSyncHelper;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SaOrderListActivity extends BaseActivity {

	/** 成员对象 */
	private ListView listView;
	private LinearLayout footerView;
	private LinearLayout loadingView;
	private TextView footerText;
	private WorkOrderAdapter adapter;
	private Session session;
	private Dialog loadingDialog;
	private Resources resources;
	private Button leftButton, rightButton;

	private AjaxCallback<JSONObject> ajaxCallback;
	private List<Map<String, Object>> workOrders;

	/**
	 * Set once in onCreate from the session. It is sent as StaffId, embedded in the cache delete
	 * conditions and passed to every helper call.
	 */
	private String staffId = "";
	/** 状态 */
	private String statusLabel = "";
	/**
	 * Set to "zt" in onCreate and passed to queryWorkOrders with staffId to select which cached
	 * rows are listed.
	 */
	private String systemCode = "";
	/** 校验未通过原因 */
	private String failReason = "";
	/**
	 * When it is "1", dismissing the submit dialog shows dialog 6, re-enables both buttons and
	 * resets it to "0".
	 */
	private String submitState = "0";
	/**
	 * Text of dialog 7, reapplied by onPrepareDialog on every show.
	 */
	private String errorMessage = "";

	private String extraInfo = "";

	private String areaId = "";

	private String regionCode = "";
	private String sourceCode = "";

	private String pendingMessage = null;
	String flag = "0";
	Date startDate = null;
	Date endDate = null;

	/** 工单列表同步需要的数据 */
	// 分页的页码信息
	private int pageIndex = 1;
	// 是否正在加载数据
	private boolean loading = false;
	private int retryCount = 0;
	// 是否正在加载刷新请求
	private boolean refreshing = false;
	/**
	 * Number of rows in the adapter after the last success, clamped so it never exceeds
	 * totalCount.
	 */
	private long loadedCount = 0;
	/**
	 * Taken from the response's "totalCount", defaulting to 0; with 0 the footer click does
	 * nothing.
	 */
	private long totalCount = 0;
	/**
	 * Set by a footer click and cleared at the end of submitCallRecord.
	 */
	private boolean loadingMore = false;

	WorkOrderSyncHelper dealHelper;
	/**
	 * Assigned only in createSubmitDialog. onPrepareDialog(5) uses this field rather than its
	 * parameter, which works because Activity builds a dialog before preparing it.
	 */
	ProgressDialog submitDialog = null;
	private String submitMessage = "";

	/**
	 * Maps showDialog ids 1 to 7 to their builders. Activity keeps the result per id, so each
	 * builder runs once; any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = createNoOrderDialog(this);
			break;
		case 2:
			dialog = createVerifyFailDialog(this);
			break;
		case 3:
			dialog = createNetworkErrorDialog(this);
			break;
		case 4:
			dialog = createVerifyFailRetryDialog(this);
			break;
		case 5:
			dialog = createSubmitDialog(this);
			break;
		case 6:
			dialog = createTimeoutDialog(this);
			break;
		case 7:
			dialog = createErrorDialog(this);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 5:
			submitDialog.setMessage(submitMessage);
			break;
		case 7:
			AlertDialog alertDialog = (AlertDialog) dialog;
			alertDialog.setMessage(errorMessage);
			break;
		}
	}

	/**
	 * 初始化布局
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The order below matters: initViews must run before initAdapter, which needs listView,
		// and initCallback must run before syncOrders, which passes ajaxCallback.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_border_contorl_query_zy);

		setupActionBar("综保装移单列表", true, false);
		resources = getResources();
		session = app.getSession();

		this.showActionBar();
		this.dealHelper = new WorkOrderSyncHelper(this);
		// 初始化布局中使用的到组件
		initViews();

		// 初始化请求回调
		initCallback();
		staffId = SessionManager.getInstance().getStaffInfo().getStaffId()
				.toString();
		statusLabel = "在途装移工单";

		areaId = SessionManager.getInstance().getAreaId().toString();
		systemCode = "zt";
		Log.e("SaOrderListActivity", "staffId=" + staffId);
		initAdapter();
		syncOrders(staffId);
	}

	/**
	 * Replaces any existing adapter with a new empty one, so all earlier rows are dropped;
	 * reloadList relies on this to restart from page one.
	 */
	private void initAdapter() {
		ArrayList<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		adapter = new WorkOrderAdapter(SaOrderListActivity.this, app, listItems);
		listView.setAdapter(adapter);
	}

	/**
	 * 同步工单列表
	 */
	public void syncOrders(String staffId) {
		// Sends one page request of 10 rows for pageIndex, unless a request is still in flight. If
		// building the parameters throws, the exception is printed, request stays the empty map
		// and the call is still sent.
		JSONObject jParam = new JSONObject();
		Map<String, Object> request = Collections.emptyMap();
		Log.d("SaOrderListActivity", "调用synInstallInfo, 获取服务器的数据");
		if (!loading) {
			setLoading(true);
			try {
				// Reuses a loading dialog that is already showing, for example the one a footer
				// click just showed, instead of stacking a second one.
				if (loadingDialog == null || !loadingDialog.isShowing()) {
					loadingDialog = this.createLoadingDialog();// 加载等候对话框
					loadingDialog.show();
				}
				jParam.put("StaffId", staffId);
				jParam.put("PageIndex", pageIndex);
				jParam.put("PageNum", 10);
				jParam.put("JobId", SessionManager.getInstance().getCurrentJob().getJobId());
				request = RequestBuilder.createParams(jParam);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The request is fired asynchronously; the loading flag stays true until
			// submitCallRecord clears it.
			Log.e("SaOrderListActivity", "请求参数json:" + jParam.toString());

			// 发送请求
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/workorder/syn", request, JSONObject.class, ajaxCallback);
		}
	}

	/**
	 * 初始化 列表 listView
	 */
	private void initViews() {
		// The footer row carries the "current/total more" text and is attached here, before
		// initAdapter sets the adapter on listView.
		footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.tv_msg);
		loadingView = (LinearLayout) footerView.findViewById(R.id.loading);
		listView = (ListView) this.findViewById(R.id.listViewWorkOrder);
		listView.addFooterView(footerView);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				loadingDialog = SaOrderListActivity.this.createLoadingDialog();
				// Example: with 10 of 25 loaded, the next page is requested; with 25 of 25, or a
				// total of 0, the click returns and the dialog just created is never shown.
				if (loadedCount >= totalCount || totalCount == 0) {
					return;
				}
				loadingDialog.show();

				loadingMore = true;
				Log.i("SaOrderListActivity", "list_footer clicked. loadRemoteData request.");
				syncOrders(staffId);
				hideFooter();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// Item taps are only logged; opening details is not wired here.
				Log.i("SaOrderListActivity", "Item clicked.");
			}
		});

	}

	/**
	 * 记录异步调用的返回结果定义
	 */
	private void initCallback() {
		// One callback object serves every request; it forwards the raw result as a JSONObject.
		ajaxCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object jo, AjaxStatus status) {
				onJsonResult(url, (JSONObject) jo, status);
			}

			public void onJsonResult(String url, JSONObject jo, AjaxStatus status) {
				submitCallRecord(url, jo, status);
				// Dismissed after handling so the dialog covers the database work done in
				// onSuccess.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
	}

	/**
	 * 对调用异步函数后 对返回的结果信息进行处理
	 */
	@SuppressWarnings("deprecation")
	private void submitCallRecord(String url, JSONObject jo, AjaxStatus status) {

		// LoginCheckCallback.handleResponse checks the response and dispatches to this handler's
		// error, exception or success branch. Afterwards the loading flag is cleared and the
		// footer is shown again whatever the outcome.
		ResultHandler resultHandler = new ResultHandler(this) {

			// 结果为错误的情况下处理
			@Override
			protected void onResultError(int errorCode, String description) {

				super.onResultError(errorCode, description);
				// A server-side error empties the list, but pageIndex and the counters keep their
				// values.
				adapter.clearItems();
				footerText.setText("更多");
			}

			// 异常情况下处理
			@Override
			protected void onException(Exception e) {

				super.onException(e);
			}

			// 成功情况下处理
			@Override
			protected void onSuccess(JSONObject jo) throws Exception {
				Log.e("returnJson", jo.toString());
				// Child rows in dz_if_orderinfo and dz_if_resource are deleted first because their
				// conditions select order ids from dz_if_worder. Deleting dz_if_worder first would
				// leave those child rows unmatched.
				AppContext.appDatabase.delete("dz_if_orderinfo", "WorkOrderID IN (SELECT WorkOrderID FROM dz_if_worder WHERE STAFF_ID = '"
						+ staffId + "')", null);
				AppContext.appDatabase.delete("dz_if_resource", "WorkOrderID IN (SELECT WorkOrderID FROM dz_if_worder WHERE STAFF_ID = '"
						+ staffId + "')", null);

				AppContext.appDatabase.delete("dz_if_worder", "  STAFF_ID = '" + staffId
						+ "'", null);

				// The response is saved into the now-emptied tables, and then the rows for this
				// staff member and systemCode are read back for display.
				SaOrderListActivity.this.dealHelper.saveWorkOrderSync(jo, staffId,
						"2");
				SaOrderListActivity.this.dealHelper.updateOverDates(staffId);
				workOrders = SaOrderListActivity.this.dealHelper.queryWorkOrders(staffId, systemCode, SaOrderListActivity.this);
				Log.e("listitem.size", "" + workOrders.size());

				// pageIndex advances only when rows come back, so an empty result leaves the same
				// page to be requested on the next footer click.
				if (workOrders.size() > 0) {
					List<Map<String, String>> listItems = new ArrayList<Map<String, String>>(
							workOrders.size());
					for (int i = 0; i < workOrders.size(); i++) {
						Map item = workOrders.get(i);
						Map<String, String> map = new HashMap<String, String>();
						// Copies each cached row into the key names the adapter reads, turning
						// null values into empty strings.
						map.put("workOrderCode",
								item.get("worderCode") == null ? "" : item.get(
										"worderCode").toString());
						map.put("Contact_P",
								item.get("contactP") == null ? "" : item.get(
										"contactP").toString());
						map.put("Cust_Name",
								item.get("custName") == null ? "" : item.get(
										"custName").toString());
						map.put("Busin_Type",
								item.get("businType") == null ? "" : item.get(
										"businType").toString());
						map.put("Logic_Num", item.get("logicNum") == null ? ""
								: item.get("logicNum").toString());
						map.put("Zj_Addr",
								item.get("zjAddr") == null ? "" : item.get(
										"zjAddr").toString());
						map.put("Applic_Date", item.get("applicDate") == null ? ""
								: item.get("applicDate").toString());
						map.put("Appoin_Date",
								item.get("appoinDate") == null ? "" : item.get(
										"appoinDate").toString());
						map.put("workOrderId",
								item.get("workOrderId") == null ? "" : item.get(
										"workOrderId").toString());
						map.put("Lan_ID",
								item.get("lanId") == null ? "" : item.get("lanId")
										.toString());
						map.put("Order_ID",
								item.get("orderId") == null ? "" : item.get("orderId")
										.toString());
						listItems.add(map);
					}
					adapter.appendItems(listItems);
					pageIndex++;
				}

				// 更新分页信息
				loadedCount = adapter.getCount();
				totalCount = jo.optLong("totalCount", 0);
				if (loadedCount > totalCount) {
					loadedCount = totalCount;
				}

				footerText.setText("当前(" + loadedCount + "/" + totalCount + ") 更多");
			}
		};

		new LoginCheckCallback(this) {
			@Override
			protected void handleError(String url, JSONObject jo, AjaxStatus status) {

				super.handleError(url, jo, status);
			}
		}.handleResponse(url, jo, status, resultHandler);

		// Clearing the flag here is what allows the next syncOrders call to send a request.
		setLoading(false);
		showLoading(false);
		if (loadingMore) {
			loadingMore = false;
		}
		if (refreshing) {
			refreshing = false;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("SaOrderListActivity", "requestCode=" + requestCode);
		Log.e("SaOrderListActivity", "resultCode=" + resultCode);
		// 工单详情返回后重新加载列表
		if (requestCode == 101
				&& 102 == resultCode) {
			// Triggered only for requestCode 101 returning resultCode 102.
			this.reloadList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("SaOrderListActivity", "onResume");
	}

	/**
	 * Synchronized so the flag that gates syncOrders is read and written under the activity's
	 * lock.
	 */
	private synchronized void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * The false branch assumes loadingDialog exists, which holds after any syncOrders call.
	 */
	private void showLoading(boolean loading) {
		if (loading) {
			hideFooter();
			if (loadingDialog == null) {
				loadingDialog = createLoadingDialog();
			}
			loadingDialog.show();
		} else {
			showFooter();
			loadingDialog.dismiss();
		}
	}

	private void hideFooter() {
		footerText.setVisibility(View.GONE);
	}

	private void showFooter() {
		footerText.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets paging and the adapter before fetching. If a request is still in flight, syncOrders
	 * skips the call and the list stays empty until another sync.
	 */
	private void reloadList() {
		pageIndex = 1;

		this.initAdapter();
		syncOrders(staffId);
	}

	/**
	 * 创建一个等待对话框
	 * @return Dialog
	 */
	private Dialog createLoadingDialog() {
		// Cancelling, for example with the back button, just dismisses the dialog; the request
		// keeps running and its callback still updates the list.
		DialogFactory wdf = new DialogFactory();
		Dialog dialog = wdf.createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				arg0.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Dialog id 1.
	 */
	private Dialog createNoOrderDialog(Context context) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
				context);
		builder.setTitle("提示");
		builder.setMessage("未返回可用工单！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.buildAlertDialog();
	}

	/**
	 * Dialog id 2. The message includes failReason as it stands at creation time.
	 */
	private Dialog createVerifyFailDialog(Context context) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
				context);
		builder.setTitle("提示");
		builder.setMessage("返回工单存在未成功验证信息\n原因为'" + failReason
				+ "'\n请重新手工验证!!");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.buildAlertDialog();
	}

	/**
	 * Dialog id 3.
	 */
	private Dialog createNetworkErrorDialog(Context context) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
				context);
		builder.setTitle("提示");
		builder.setMessage("网络中断！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.buildAlertDialog();
	}

	/**
	 * Dialog id 4, with the same text as dialog 2.
	 */
	private Dialog createVerifyFailRetryDialog(Context context) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
				context);
		builder.setTitle("提示");
		builder.setMessage("返回工单存在未成功验证信息\n原因为'" + failReason
				+ "'\n请重新手工验证!!");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.buildAlertDialog();
	}

	/**
	 * Dialog id 5. Its message is replaced by submitMessage on each show.
	 */
	private Dialog createSubmitDialog(Context context) {
		submitDialog = new ProgressDialog(context);
		submitDialog.setTitle("请稍候……");
		submitDialog.setMessage("正在提交中,请稍候");
		DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only the "1" state turns a dismissal into the timeout prompt; any other value
				// leaves the buttons as they are.
				if (submitState.equals("1")) {
					showDialog(6);
					rightButton.setEnabled(true);
					leftButton.setEnabled(true);
					submitState = "0";
				}
			}
		};
		submitDialog.setOnDismissListener(listener);
		return submitDialog;
	}

	/**
	 * Dialog id 6, shown from the submit dialog's dismiss listener.
	 */
	private Dialog createTimeoutDialog(Context context) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
				context);
		builder.setTitle("提示");
		builder.setMessage("连接服务端超时！！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.buildAlertDialog();
	}

	/**
	 * Dialog id 7. The message set here is overwritten with errorMessage by onPrepareDialog before
	 * each show.
	 */
	private Dialog createErrorDialog(Context context) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
				context);
		builder.setTitle("提示");
		builder.setMessage(errorMessage);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.buildAlertDialog();
	}

}
