/*
 * Lets the signed-in staff member send a text report against one work order and shows the server's
 * answer. onCreate reads the order ids from the launching intent, builds the response callback and
 * then wires the views. Confirm checks the text box and asks for confirmation before calling
 * submitReport. submitReport posts the data with a wait dialog showing. The shared ajaxCallback
 * closes that dialog and passes the response through LoginCheckCallback into a ResultHandler,
 * whose success path shows a dialog that ends the screen with a result code.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;
import com.welvitor.common.util.StringUtils2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PnetReportOrderBzActivity extends BaseActivity {
	/**
	 * The tag is only used to log the request JSON.
	 */
	private static final String logTag = PnetReportOrderBzActivity.class
			.getSimpleName();
	private Session session;
	private Resources resources;

	private TextView workOrderCodeTv;
	private TextView reportStaffTv;
	private EditText reportContentEt;
	private Button confirmButton;
	private Button cancelButton;

	private Dialog progressDialog;
	private AjaxCallback<JSONObject> ajaxCallback;
	/**
	 * The three extras below come from the launching intent. workOrderId and orderId are sent to
	 * the server, and orderCode is only displayed.
	 */
	private String workOrderId;
	private String orderCode;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_pnet_workorder_report_bz);
		setupActionBar("反馈", true, false);
		resources = getResources();
		session = app.getSession();

		// getExtras() is used without a null check, so the launching intent must carry extras with
		// these keys.
		Bundle bundle = getIntent().getExtras();
		workOrderId = bundle.getString("WorkOrderID");
		orderCode = bundle.getString("OrderCode");
		orderId = bundle.getString("OrderID");
		// The callback is created before the views are wired, so it exists before confirm can be
		// pressed.
		initCallback();
		initViews();
	}

	private void initCallback() {
		// A single callback instance is reused by every submit from this screen.
		ajaxCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object res, AjaxStatus status) {
				submitCallRecord(url, (JSONObject) res, status);
			}

			public void submitCallRecord(String url, JSONObject response,
					AjaxStatus status) {
				// progressDialog is always assigned in submitReport before query.ajax is called,
				// so a response has a dialog to close.
				progressDialog.dismiss();
				PnetReportOrderBzActivity.this.submitCallRecord(url, response,
						status);
			}
		};
	}

	private void initViews() {
		workOrderCodeTv = (TextView) findViewById(R.id.workorder_code_content_tv);
		workOrderCodeTv.setText(orderCode);

		reportStaffTv = (TextView) findViewById(R.id.report_staff_content_tv);
		// The reporter name comes from the session, not from user input.
		reportStaffTv.setText(session.getStaffInfo().getStaffName().toString());

		reportContentEt = (EditText) findViewById(R.id.report_content_et);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text only shows a toast and sends nothing. Non-empty text opens a confirm
				// dialog, and only its positive button reaches submitReport.
				if (StringUtils2.isEmpty(reportContentEt.getText()))
					ToastHelper.show(
							PnetReportOrderBzActivity.this,
							R.string.report_order_content_null);
				else {
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
							PnetReportOrderBzActivity.this);
					builder.setMessage(resources
							.getString(R.string.confirm_to_feedback_order));
					builder.setPositiveButtonResId(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The confirm dialog is closed before the request starts, so
									// the wait dialog created in submitReport is the only one left
									// on screen.
									dialog.dismiss();
									submitReport();
								}
							});
					builder.setNegativeButtonResId(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.buildAlertDialog().show();
				}
			}
		});

		// This cancel id comes from the io.dcloud R class, unlike the other ids, which come from
		// the app's own R.
		cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds the request body from the session staff, the two ids and the typed text, then signs
	 * it. The signer receives the same path that the request is posted to.
	 */
	private void submitReport() {
		Map<String, Object> params = null;
		JSONObject data = new JSONObject();
		try {
			data.put("staffId", session.getStaffInfo().getStaffId());
			data.put("staffName", session.getStaffInfo().getStaffName());
			data.put("workOrderId", workOrderId);
			data.put("orderId", orderId);
			data.put("reportContent", reportContentEt.getText());

			params = RequestBuilder.createSignedParams(
					"http://203.0.113.10:8080/MOBILE/api/client/xj/bz/workorder/pnet/report", data);

			// The wait dialog is created only after the JSON and the signed params are ready. A
			// JSONException from put therefore leaves no dialog behind.
			progressDialog = createWaitDialog(R.string.submitting_and_wait);
			progressDialog.show();

			Log.e(logTag, "请求参数json:" + data.toString());
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/bz/workorder/pnet/report", params,
					JSONObject.class, ajaxCallback);
		} catch (JSONException e) {
			AlertDialogHelper.showDialog(
					PnetReportOrderBzActivity.this,
					R.string.opt_prompt,
					R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(
					PnetReportOrderBzActivity.this,
					R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}
	
	/**
	 * Backing out of the wait dialog cancels the pending query through query.ajaxCancel and closes
	 * the dialog.
	 */
	private Dialog createWaitDialog(int msgId) {
		Dialog dialog = new DialogFactory().createWaitDialog(
				PnetReportOrderBzActivity.this,
				resources.getString(msgId));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dialog;
	}

	// 回调方法
	private void submitCallRecord(final String url, JSONObject response, AjaxStatus status) {
		// Only onSuccess is overridden here. What happens on a failed or rejected response is left
		// to ResultHandler and LoginCheckCallback.
		ResultHandler handler = new ResultHandler(PnetReportOrderBzActivity.this) {

			@Override
			protected void onSuccess(JSONObject paramJSONObject)
					throws Exception {
				CommonDialog.DialogBuilder b = new CommonDialog.DialogBuilder(PnetReportOrderBzActivity.this);
				b.setMessage(resources.getString(R.string.opt_success));
				b.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Closing the success dialog sends ToggleState.ENABLED back to the
								// caller as the result code, then finishes the activity.
								setResult(BaseConstants.ToggleState.ENABLED);
								dialog.dismiss();
								finish();
							}
						});
				b.buildAlertDialog().show();
			}
		};
		new LoginCheckCallback(this).handleResponse(url, response, status,
				handler);
	}
}
