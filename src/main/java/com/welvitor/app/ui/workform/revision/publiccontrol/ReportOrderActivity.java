/*
 * Lets a staff member submit a text feedback report for a work order. The screen shows the order
 * code and the logged-in staff name. Sending requires non-empty text and a confirmation dialog.
 * submitReport then posts a signed JSON with the staff id, work order id, order id and report
 * text. The reply goes through reportCallback to submitCallRecord, which shows a success dialog
 * and closes the screen. reportCallback must be created before the confirm button can trigger a
 * submit.
 */
package com.welvitor.app.ui.workform.revision.publiccontrol;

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
import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工单反馈
 */
public class ReportOrderActivity extends BaseActivity {
	/**
	 * Tag for the request JSON logged just before the feedback request is sent.
	 */
	private static final String logTag = ReportOrderActivity.class
			.getSimpleName();

	private Button confirmBtn;
	private Button cancelBtn;
	private Resources resources;
	private EditText reportEt;
	private TextView workOrderCodeTv;
	private TextView staffNameTv;
	/**
	 * Created once in onCreate and reused for every submission made from this screen.
	 */
	private AjaxCallback<JSONObject> reportCallback;
	private String workOrderId;
	private String workOrderCode;
	private String orderId;

	/**
	 * Replaced on each submit; the reply handler dismisses whichever dialog the field holds at
	 * that moment.
	 */
	private Dialog loadingDialog;
	private Session session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.xj_workorder_report_bz);
		setupActionBar("反馈", true, false);
		resources = getResources();
		session = SessionManager.getInstance().getSession();

		// The intent must carry extras, or these reads fail on a null bundle.
		Bundle bundle = getIntent().getExtras();
		workOrderId = bundle.getString("WorkOrderID");
		workOrderCode = bundle.getString("WorkOrderCode");
		orderId = bundle.getString("OrderID");
		// initCallback runs before initViews so reportCallback already exists when the confirm
		// button becomes active.
		initCallback();
		initViews();
	}

	private void initCallback() {
		reportCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, org.json.JSONObject json,
					AjaxStatus status) {

				loadingDialog.dismiss();
				submitCallRecord(url, json, status);
			}
		};
	}

	private void initViews() {
		workOrderCodeTv = (TextView) findViewById(R.id.workorder_code_content_tv);
		workOrderCodeTv.setText(workOrderCode);

		staffNameTv = (TextView) findViewById(R.id.report_staff_content_tv);
		staffNameTv.setText(session.getStaffInfo().getStaffName().toString());

		reportEt = (EditText) findViewById(R.id.report_content_et);

		confirmBtn = (Button) findViewById(R.id.confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text shows a toast and never reaches the confirmation dialog or the
				// network.
				if (StringUtils2.isEmpty(reportEt.getText())) {
					ToastHelper.show(ReportOrderActivity.this,
							R.string.report_order_content_null);
				} else {
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
							ReportOrderActivity.this);
					builder.setMessage(
							resources
									.getString(R.string.confirm_to_feedback_order));
					builder.setPositiveButtonResId(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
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

		// Closes without calling setResult, so the caller receives the default cancelled result.
		cancelBtn = (Button) findViewById(io.dcloud.R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds the request from the session staff id, the ids read in onCreate and the current
	 * report text. A JSONException shows the JSON-parse prompt; any other exception shows the
	 * unknown-error prompt.
	 */
	private void submitReport() {

		JSONObject requestJson = new JSONObject();

		try {

			requestJson.put("staffId", session.getStaffInfo().getStaffId());
			requestJson.put("workOrderId", workOrderId);
			requestJson.put("orderId", orderId);
			requestJson.put("reportContent", reportEt.getText());

			String url = "http://203.0.113.1:8080/MOBILE/api/client/xj/workorder/feedback";

			Map<String, Object> params = RequestBuilder.createSignedParams(url,
					requestJson);

			loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
			loadingDialog.show();

			Log.e(logTag, "请求参数json:" + requestJson.toString());

			// query is inherited from BaseActivity; the reply is delivered to reportCallback.
			query.ajax(url, params, JSONObject.class, reportCallback);

		} catch (JSONException je) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.json_parser_failed);
			je.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}

	/**
	 * The text always comes from R.string.loading_and_wait. Cancelling the dialog calls
	 * query.ajaxCancel so the pending request is abandoned.
	 */
	private Dialog createLoadingDialog(int resId) {
		DialogFactory df = new DialogFactory();
		Dialog dialog = df.createWaitDialog(ReportOrderActivity.this,
				resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * LoginCheckCallback routes a successful reply to onSuccess. Confirming the success dialog
	 * finishes the screen without setting a result code.
	 */
	private void submitCallRecord(String url, org.json.JSONObject json,
			AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(org.json.JSONObject json) throws Exception {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
						ReportOrderActivity.this);
				builder.setMessage(resources.getString(R.string.opt_success));
				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
				builder.buildAlertDialog().show();
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}
}
