/*
 * Shows the details of one work plan order whose ID comes in the launching intent. onCreate shows
 * a wait dialog, binds the views and the list adapter, builds the response callback and then sends
 * an asynchronous JSON query. When the reply arrives, the callback passes it to a login-checking
 * handler whose success branch fills the text views and appends maintenance-object rows to the
 * list. The callback then closes the wait dialog. Activity dialog ids 2 and 4 produce the timeout
 * and network-interruption alerts.
 */
package com.welvitor.app.ui.workform.revision.workplan;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.adapter.list.query.workplan.MaintainObjectAdapter;
import com.welvitor.app.common.CommonDialog.DialogBuilder;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;
import com.welvitor.app.util.AlertDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmosZyInfoActivity extends BaseActivity {
	private String workOrderId;
	private String staffId;
	private Dialog loadingDialog;
	private Resources resources;

	/**
	 * Created by initCallback and passed to query.ajax, so it must be set before
	 * requestWorkOrderDetail runs.
	 */
	private AjaxCallback<JSONObject> ajaxCallback;
	private TextView orderCodeView;
	private TextView titleView;
	private TextView contentView;
	private TextView beginTimeView;
	private TextView endTimeView;
	private TextView stateView;
	private TextView orgView;
	private TextView staffView;
	private TextView sourceTypeView;	
	private TextView curTypeView;
	private ListView maintainObjectList;
	private MaintainObjectAdapter maintainAdapter;

	/** 处理服务器端超时和网络中断 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 2 maps to the timeout alert and id 4 to the network-interruption alert; any other id
		// returns null.
		switch (id) {
		case 2:
			dialog = createTimeoutDialog(this);
			break;
		case 4:
			dialog = createNetworkErrorDialog(this);
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar("作业计划详情", true, false);
		this.resources = this.getResources();
		// Shown before the layout is set, and dismissed either by the response callback or by the
		// request's exception path.
		loadingDialog = createLoadingDialog();
		loadingDialog.show();

		setContentView(R.layout.emos_workplan_detail);

		Bundle extras = getIntent().getExtras();
		// Without extras, no views are bound and no request is sent, so the wait dialog only goes
		// away if the user cancels it.
		if (extras != null) {
			workOrderId = extras.getString("WorkOrderID");
			// 第一步，获得当前登录用户的信息
			staffId = SessionManager.getInstance().getSession().getStaffInfo().getStaffId() + "";
			Log.i("EmosZyInfoActivity", "workOrderId="+workOrderId);
			// The order matters: initAdapter needs the list view from bindViews, and the request
			// needs the callback from initCallback.
			bindViews();
			initAdapter();
			initCallback();
			requestWorkOrderDetail();
		}
	}
	
	private void bindViews() {
		orderCodeView = (TextView) findViewById(R.id.workorder_ordercode_tv);
		titleView = (TextView) findViewById(R.id.workplan_title_tv);
		contentView = (TextView) findViewById(R.id.workplan_content_tv);
		beginTimeView = (TextView) findViewById(R.id.workplan_begintime_tv);
		endTimeView = (TextView) findViewById(R.id.workplan_endtime_tv);
		stateView = (TextView) findViewById(R.id.workplan_workstate_tv);
		orgView = (TextView) findViewById(R.id.workplan_org_tv);
		staffView = (TextView) findViewById(R.id.workplan_staff_tv);
		sourceTypeView = (TextView) findViewById(R.id.workplan_wosourcetype_tv);
		curTypeView = (TextView) findViewById(R.id.workplan_curtype_tv);
		maintainObjectList = (ListView) findViewById(R.id.listViewMaintainObject);
	}
	
	@SuppressWarnings("unchecked")
	private void initAdapter() {
		// The adapter starts with no rows; rows are added only when a successful reply arrives.
		List<Map<String, String>> items = new ArrayList<Map<String,String>>();
		maintainAdapter = new MaintainObjectAdapter(this, app, items);
		maintainObjectList.setAdapter(maintainAdapter);
	}
	
	/** 查询作业计划详情 */
	private void requestWorkOrderDetail() {
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("ServiceType", "SVC0059");
			requestData.put("UserName", SessionManager.getInstance().getUsername());
			requestData.put("StaffId", staffId);
			requestData.put("JobId", SessionManager.getInstance().getCurrentJob().getJobId());
			requestData.put("WorkOrderID", workOrderId);
			// RequestBuilder converts the JSON body into the parameter map that query.ajax posts.
			Map<String, Object> params = RequestBuilder.createParams(requestData);
			String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/workplan/workorder/detail/query";
			Log.e("EmosZyInfoActivity", "请求参数json:" + requestData.toString());

			// Returns at once; the reply is delivered later to ajaxCallback.
			query.ajax(url, params, JSONObject.class, ajaxCallback);
		} catch (Exception e) {
			// If any step of building or sending the request throws, a generic prompt is shown and
			// the wait dialog is closed here.
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
			loadingDialog.dismiss();
		}

	}

	private void initCallback() {
		// 查询作业计划详情的回调
		ajaxCallback = new JsonAjaxCallback() {

			@Override
			public void callback(String url, Object jo, AjaxStatus status) {
				handleCallback(url, (JSONObject) jo, status);
			}

			public void handleCallback(String url, JSONObject jsonObject,
					AjaxStatus status) {
				// The reply is processed first, and the wait dialog is then closed whether or not
				// processing succeeded; the null and isShowing checks avoid closing a missing or
				// already-closed dialog.
				submitCallRecord(url, jsonObject, status);

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

		};
	}

	@SuppressWarnings("rawtypes")
	private void submitCallRecord(String url, JSONObject jsonObject,
			AjaxStatus status) {
		// onSuccess only fills the screen; LoginCheckCallback.handleResponse inspects the status
		// and reply and decides whether to call it.
		ResultHandler resultHandler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject result) throws Exception {
				Log.e("EmosZyInfoActivity", result.toString());
				JSONArray workorderDetail = result
						.optJSONArray("workorderDetail");
				// A missing array counts as length 0, so a null or empty workorderDetail leaves
				// every view unchanged.
				int workorderDetailLength = workorderDetail == null ? 0 : workorderDetail.length();
				if (workorderDetail != null && workorderDetailLength != 0) {
					// Only the first entry is shown; for example, a reply with two detail objects
					// displays index 0 and ignores index 1.
					JSONObject detailData = workorderDetail.getJSONObject(0);

					// optString with a "" default shows a blank field when a key is absent instead
					// of throwing.
					orderCodeView.setText(detailData.optString("WorkOrderCode", ""));
					titleView.setText(detailData.optString("OrderTitle", ""));
					contentView.setText(detailData.optString("WorkContent", ""));
					beginTimeView.setText(detailData.optString("BeginTime", ""));
					endTimeView.setText(detailData.optString("EndTime", ""));
					stateView.setText(detailData.optString("WorkOrderState", ""));
					orgView.setText(detailData.optString("OrgName", ""));
					staffView.setText(detailData.optString("StaffName", ""));
					sourceTypeView.setText(detailData.optString("WoSourceTypeName", ""));
					curTypeView.setText(detailData.optString("CurTypeName", ""));					
					
					// 维护对象列表
					JSONArray maintainJSonArray = detailData
							.optJSONArray("MaintainObjectList");
					// Each maintenance object becomes a map of five strings, again defaulting to
					// ""; for example, three objects yield three maps in the same order.
					List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
					int dataArrayLength = maintainJSonArray.length();
					for (int i = 0; i < dataArrayLength; i++) {
						JSONObject maintainObj = maintainJSonArray
								.getJSONObject(i);
						Map<String, String> item = new HashMap<String, String>();
						item.put("ExecMainobjectId", maintainObj.optString("ExecMainobjectId", ""));
						item.put("WorkOrderOperId", maintainObj.optString("WorkOrderOperId", ""));
						item.put("MaintainObjectId", maintainObj.optString("MaintainObjectId", ""));
						item.put("MaintainObjectGrpId", maintainObj.optString("MaintainObjectGrpId", ""));
						item.put("MaintainObjectName", maintainObj.optString("MaintainObjectName", ""));
						itemList.add(item);
					}
					// Appends to the adapter's existing rows rather than replacing them.
					maintainAdapter.appendItems(itemList);
				}
			}

		};
		LoginCheckCallback loginCallback = new LoginCheckCallback(this);
		loginCallback.handleResponse(url, jsonObject, status, resultHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 创建等待框 */
	private Dialog createLoadingDialog() {
		DialogFactory dialogFactory = new DialogFactory();
		Dialog waitDialog = dialogFactory.createWaitDialog(
				EmosZyInfoActivity.this,
				resources.getString(R.string.loading_and_wait));
		// 设置等待框可取消
		waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		return waitDialog;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.finish();
	}

	/** 超时对话框 */
	private Dialog createTimeoutDialog(Context context) {
		// A warning alert with a single confirm button that only dismisses the dialog.
		DialogBuilder builder = new DialogBuilder(context);
		builder.setTitle("警告");
		builder.setMessage("连接服务端超时！！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.buildAlertDialog();
	}

	/** 网络中断对话框 */
	private Dialog createNetworkErrorDialog(Context context) {
		// Built the same way as the timeout alert, with a different message.
		DialogBuilder builder = new DialogBuilder(context);
		builder.setTitle("警告");
		builder.setMessage("网络中断！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.buildAlertDialog();
	}		
}
