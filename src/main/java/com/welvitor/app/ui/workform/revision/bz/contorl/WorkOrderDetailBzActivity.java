/*
 * Shows the detail screen for one work order: onCreate reads the order's identifiers and contact
 * data from the launching intent, binds the text views, prepares a JSON callback and sends a
 * signed request for the full detail. The contact header is filled straight from the intent, while
 * the remaining fields are filled only when the response arrives. The response dismisses the
 * shared loading dialog and goes to LoginCheckCallback together with a ResultHandler whose
 * onSuccess maps the "workorderDetail" object into WorkOrderDetailBz and copies its fields into
 * the views. bindViews and initCallback must run before loadDetail, because the request uses the
 * callback field and the response handler writes to the bound views.
 */
package com.welvitor.app.ui.workform.revision.bz.contorl;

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
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.json.JSONObject;

public class WorkOrderDetailBzActivity extends BaseActivity {

	private static String TAG = WorkOrderDetailBzActivity.class.getName();

	private TextView orderCodeTv;
	private TextView acceptTimeTv;
	private TextView custGradeTv;
	private TextView servGradeTv;

	private TextView titleTv;
	private TextView addressTv;
	private TextView serviceNbrTv;
	private TextView phenomenonTv;
	private TextView descTv;

	private TextView limitTimeTv;
	private TextView subscribeTimeTv;
	
	private TextView custNameTv;
	private TextView contactTelTv;
	
	private ListView listView;
	private AjaxCallback<JSONObject> callback;
	private Dialog loadingDialog;
	private Resources resources;
	private Context context;
	private WorkOrderDetailBz workOrderDetail;
	private String workOrderCode;
	private String contactName;
	private String contactTel;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme is called before super.onCreate and setContentView so that the theme applies to
		// the inflated layout.
		setTheme(themeResId);
		showActionBar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_workorder_fault_detail_bz);
		setupActionBar();
		context = this;
		// getExtras returns null when the intent carries no extras, so the launcher must supply
		// them. A single missing key only yields a null string for that field.
		Bundle bundle = this.getIntent().getExtras();
		String workOrderId = bundle.getString("WorkOrderID");
		workOrderCode = bundle.getString("WorkOrderCode");
		contactName=bundle.getString("ContactName");
		contactTel=bundle.getString("ContactTel");
		orderId=bundle.getString("OrderID");
		resources = getResources();
		bindViews();
		// Must precede loadDetail, which passes the callback field to query.ajax; the loading
		// dialog's cancel listener also aborts through this same field.
		initCallback();
		loadDetail(workOrderId);
		// The header values come from the intent rather than the response, so they are visible
		// while the request is still loading.
		fillHeaderInfo();
	}

	private void fillHeaderInfo(){
		orderCodeTv.setText(workOrderCode);
		custNameTv.setText(contactName);
		contactTelTv.setText(contactTel);
	}
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setIcon(R.drawable.icon_titlebar_home);
		actionBar.setTitle("工单详情");
	}

	private void bindViews() {
		orderCodeTv = (TextView) this.findViewById(R.id.fault_workorder_ordercode_tv);
		acceptTimeTv = (TextView) this.findViewById(R.id.fault_workorder_accept_time_tv);
		custGradeTv = (TextView) this.findViewById(R.id.fault_workorder_cust_grade_tv);
		servGradeTv = (TextView) this.findViewById(R.id.fault_workorder_serv_grade_tv);
		titleTv = (TextView) this.findViewById(R.id.fault_workorder_title_tv);
		addressTv = (TextView) this.findViewById(R.id.fault_workorder_address_tv);
		serviceNbrTv = (TextView) this.findViewById(R.id.fault_workorder_service_nbr_tv);
		phenomenonTv = (TextView) this.findViewById(R.id.fault_workorder_phenomenon_tv);
		descTv = (TextView) this.findViewById(R.id.fault_workorder_desc_tv);
		limitTimeTv = (TextView) this.findViewById(R.id.fault_workorder_limit_time_tv);
		subscribeTimeTv = (TextView) this.findViewById(R.id.fault_workorder_subscribe_time_tv);
		custNameTv=(TextView)this.findViewById(R.id.workorder_cust_name_tv);
		contactTelTv=(TextView)this.findViewById(R.id.workorder_contact_tel_tv);
		listView = (ListView) this.findViewById(R.id.listViewWorkOrderDetial);
		afterBindViews();
	}

	private void afterBindViews() {

	}

	/**
	 * Sends the logged-in staff name and id from SessionManager plus both order ids, signed by
	 * RequestBuilder. Any exception during building, signing or sending shows a generic error
	 * prompt instead.
	 */
	private void loadDetail(String workOrderId) {
		JSONObject json = new JSONObject();
		try {
			json.put("staffName", SessionManager.getInstance().getStaffInfo().getStaffName());
			json.put("staffId", SessionManager.getInstance().getStaffInfo().getStaffId());
			json.put("WorkOrderID", workOrderId);
			json.put("OrderID", orderId);
			final Map<String, Object> data = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/xj/bz/workorder/barrier/detail", json);
			// Kept in a field so that the response callback and the error path can dismiss the
			// same dialog.
			loadingDialog = createLoadingDialog();
			loadingDialog.show();
			Log.e("qing ", json.toString());
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/bz/workorder/barrier/detail", data, JSONObject.class, callback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
			// The exception may come before the dialog is created, for example from the session
			// lookup or the signing step, so it can still be null here.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}

	}

	private void initCallback() {

		callback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				JSONObject jsonObj = (JSONObject) json;
				handleResult(url, jsonObj, status);
			}

			public void handleResult(String url, JSONObject json,
					AjaxStatus status) {
				// Dismissed before the result is examined, so the dialog closes whatever the
				// outcome of the response.
				loadingDialog.dismiss();
				submitCallRecord(url, json, status);
			}
		};

	}

	private void submitCallRecord(String url, JSONObject jsonObject,
			AjaxStatus status) {
		// Only the success path is overridden here; the handler is passed to
		// LoginCheckCallback.handleResponse together with the raw response and its status.
		ResultHandler resultHandler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				Log.e("工单详情", json.toString());
				JSONObject detail = json.optJSONObject("workorderDetail");
				// mapper is inherited from ResultHandler and converts the nested JSON object into
				// the bean. onSuccess declares Exception, so mapping errors leave this method
				// rather than being caught here.
				workOrderDetail = mapper.readValue(detail.toString(), WorkOrderDetailBz.class);
				if(workOrderDetail!=null){
					acceptTimeTv.setText(workOrderDetail.getWorkOrderAcceptTime());
					custGradeTv.setText(workOrderDetail.getWorkOrderCustGrade());
					servGradeTv.setText(workOrderDetail.getWorkOrderServGrade());
					titleTv.setText(workOrderDetail.getWorkOrderTitle());
					addressTv.setText(workOrderDetail.getWorkOrderAddress());
					serviceNbrTv.setText(workOrderDetail.getWorkOrderServiceNbr());
					phenomenonTv.setText(workOrderDetail.getWorkOrderPhenomenon());
					descTv.setText(workOrderDetail.getWorkOrderDesc());
					// String.valueOf turns the limit time into text; passing a numeric value
					// straight to setText would select the resource-id overload instead.
					limitTimeTv.setText(String.valueOf(workOrderDetail.getWorkOrderLimitTime()));
					subscribeTimeTv.setText(workOrderDetail.getWorkOrderSubscribeTime());
				}
			}
		};
		new LoginCheckCallback(this).handleResponse(url, jsonObject, status,
				resultHandler);

	}

	/**
	 * Builds a wait dialog that can be cancelled, which lets the user stop a slow request.
	 */
	private Dialog createLoadingDialog() {
		DialogFactory dialogFactory = new DialogFactory();
		Dialog dialog = dialogFactory.createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Aborting the pending request held by the callback before closing the dialog
				// stops the request that was in flight.
				callback.abort();
				dialog.dismiss();
			}
		});
		return dialog;
	}

}
