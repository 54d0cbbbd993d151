/*
 * Loads one work order by the WorkOrderID extra and fills a set of read-only text views with its
 * fields. onCreate applies the theme and action bar before super.onCreate, inflates the layout,
 * finds the views and builds the callback, then calls loadDetail. loadDetail posts the staff
 * identity and order id with a loading dialog showing. The shared ajaxCallback closes the dialog
 * and runs the response through LoginCheckCallback and a ResultHandler. That handler maps the
 * workorderDetail object onto WorkOrderDetailBz and copies its fields into the views.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.bean.workform.revision.bz.WorkOrderDetailBz;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.json.JSONObject;

public class PnetWorkOrderDetailBzActivity extends BaseActivity {
	/**
	 * The tag uses the full class name and is used for the bundle id log and the request log.
	 */
	private static String logTag = PnetWorkOrderDetailBzActivity.class
			.getName();
	private Context context;

	private TextView workOrderCodeTv;
	private TextView serviceNameTv;
	private TextView serviceNbrTv;
	private TextView contactNameTv;
	private TextView contactTelTv;
	private TextView addressTv;
	private TextView subscribeTimeTv;
	private TextView accountNameTv;
	private TextView acceptTimeTv;
	private TextView workOrderIdTv;
	private TextView orderTypeTv;
	private ListView detailListView;
	/**
	 * This field holds the last successfully parsed detail and is replaced on each successful
	 * response.
	 */
	private WorkOrderDetailBz workOrderDetail;
	private Dialog progressDialog;
	private AjaxCallback<JSONObject> ajaxCallback;
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and action bar mode are set before super.onCreate and setContentView, so the
		// layout inflates with them in effect.
		setTheme(themeResId);
		showActionBar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_pnet_workorder_detail_bz);
		initActionBar();
		context = this;

		Bundle bundle = getIntent().getExtras();
		// Only WorkOrderID is read from the extras, and it is passed straight to loadDetail
		// instead of being stored.
		String workOrderId = bundle.getString("WorkOrderID");
		Log.i(logTag, "get Bundle workOrderId==>" + workOrderId);
		
		resources = getResources();
		// The order matters here. Views must exist before a response can fill them, and
		// initCallback must run before loadDetail, because query.ajax receives ajaxCallback and
		// would otherwise receive null.
		initViews();
		initCallback();
		loadDetail(workOrderId);
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setIcon(R.drawable.icon_titlebar_home);
		actionBar.setTitle("工单详情");
	}

	private void initViews() {
		workOrderCodeTv = (TextView) findViewById(R.id.workorder_ordercode_tv);
		serviceNameTv = (TextView) findViewById(R.id.workorder_service_name_tv);
		serviceNbrTv = (TextView) findViewById(R.id.workorder_service_nbr_tv);
		contactNameTv = (TextView) findViewById(R.id.workorder_contact_name_tv);
		contactTelTv = (TextView) findViewById(R.id.workorder_contact_tel_tv);
		addressTv = (TextView) findViewById(R.id.workorder_address_tv);
		subscribeTimeTv = (TextView) findViewById(R.id.workorder_subscribe_time_tv);
		accountNameTv = (TextView) findViewById(R.id.workorder_account_name_tv);
		acceptTimeTv = (TextView) findViewById(R.id.workorder_accept_time_tv);
		workOrderIdTv = (TextView) findViewById(R.id.workorder_id_tv);
		orderTypeTv = (TextView) findViewById(R.id.workorder_ordertype_tv);
		detailListView = (ListView) findViewById(R.id.listViewWorkOrderDetial);

		initOptionalViews();
	}

	private void initOptionalViews() {
	}
	
	/**
	 * Sends the staff name, staff id and the order id under the key WorkOrderID. The params come
	 * from RequestBuilder.createParams, which takes only the data, while the two form screens call
	 * createSignedParams with a path.
	 */
	private void loadDetail(String workOrderId) {
		Map<String, Object> params = null;
		JSONObject data = new JSONObject();
		try {
			data.put("staffName", app.getSession().getStaffInfo().getStaffName());
			data.put("staffId", app.getSession().getStaffInfo().getStaffId());
			data.put("WorkOrderID", workOrderId);

			params = RequestBuilder.createParams(data);
			// The loading dialog is created after the params. The callback dismisses it when a
			// response arrives.
			progressDialog = createLoadingDialog();
			progressDialog.show();
			
			Log.e(logTag, "请求参数json:" + data.toString());
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/bz/workorder/detail", params, JSONObject.class,
					ajaxCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(
					PnetWorkOrderDetailBzActivity.this,
					R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
			progressDialog.dismiss();
		}
	}

	private void initCallback() {
		ajaxCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object res, AjaxStatus status) {
				submitCallRecord(url,(JSONObject) res, status);
			}

			public void submitCallRecord(String url, JSONObject response,
					AjaxStatus status) {
				// Every response, successful or not, first closes the loading dialog and then goes
				// through the activity's handler.
				progressDialog.dismiss();
				PnetWorkOrderDetailBzActivity.this.submitCallRecord(url,
						response, status);
			}
		};
	}

	// 回调方法
	private void submitCallRecord(final String url, JSONObject response, AjaxStatus status) {
		// onSuccess reads the workorderDetail object from the response and converts it with the
		// handler's mapper into WorkOrderDetailBz. When that yields a non-null object, each field
		// goes to its text view.
		ResultHandler handler = new ResultHandler(
				PnetWorkOrderDetailBzActivity.this) {
			@Override
			protected void onSuccess(JSONObject responseJSON) throws Exception {
				JSONObject detailJson = responseJSON
						.optJSONObject("workorderDetail");
				workOrderDetail = mapper.readValue(detailJson.toString(),
						WorkOrderDetailBz.class);
				if (workOrderDetail != null) {
					workOrderCodeTv.setText(workOrderDetail.getWorkOrderCode());
					serviceNameTv.setText(workOrderDetail
							.getWorkOrderServiceName());
					serviceNbrTv.setText(workOrderDetail
							.getWorkOrderServiceNbr());
					contactNameTv.setText(workOrderDetail.getWorkOrderCustName());
					contactTelTv.setText(workOrderDetail
							.getWorkOrderCustLinkPhone());
					addressTv.setText(workOrderDetail.getWorkOrderAddress());
					subscribeTimeTv
							.setText(workOrderDetail.getWorkOrderSubscribeTime());
					accountNameTv.setText(workOrderDetail.getWorkOrderAccount());
					acceptTimeTv
							.setText(workOrderDetail.getWorkOrderAcceptTime());
					// String.valueOf turns whatever the id getter returns into text for setText.
					workOrderIdTv.setText(String.valueOf(workOrderDetail.getWorkOrderId()));
					orderTypeTv.setText(workOrderDetail.getWorkOrderType());
				}
			}
		};
		new LoginCheckCallback(PnetWorkOrderDetailBzActivity.this)
				.handleResponse(url, response, status,
						handler);
	}
	
	/**
	 * Backing out of this dialog aborts the request through ajaxCallback.abort(), where the other
	 * screens call query.ajaxCancel().
	 */
	private Dialog createLoadingDialog() {
		Dialog d = new DialogFactory().createWaitDialog(
				PnetWorkOrderDetailBzActivity.this,
				resources.getString(R.string.loading_and_wait));
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				PnetWorkOrderDetailBzActivity.this.ajaxCallback.abort();
				dialog.dismiss();
			}
		});
		return d;
	}
}
