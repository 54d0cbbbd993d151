/*
 * Lets the signed-in staff member sign off one work order. The user chooses agree or disagree with
 * two image buttons and must enter a comment. The agree choice is kept in agreeSelected, which
 * starts as true, and submitSign sends it as optMethod together with the staff, organisation and
 * order ids. A single ajaxCallback closes the wait dialog and passes the response to
 * LoginCheckCallback with a ResultHandler. That handler's success dialog sets the result code and
 * finishes the screen. The intent must carry WorkOrderID, OrderCode and OrderID.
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
import android.widget.ImageButton;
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

public class PnetSignOrderBzActivity extends BaseActivity {
	private static final String logTag = PnetSignOrderBzActivity.class
			.getSimpleName();
	private Session session;
	private Resources resources;

	private TextView workOrderCodeTv;
	private TextView staffNameTv;
	private TextView mobileTv;
	private TextView departTv;
	private EditText signContentEt;
	private Button confirmButton;
	private Button cancelButton;
	private ImageButton yesButton;
	private ImageButton noButton;

	private Dialog progressDialog;
	private AjaxCallback<JSONObject> ajaxCallback;
	private String workOrderId;
	private String orderCode;
	private String orderId;
	/**
	 * The action bar title is held in a field and passed to setupActionBar in onCreate.
	 */
	private String title = "签单";
	/**
	 * True means the agree button is selected. It starts true, matching the default optMethod of
	 * "1".
	 */
	boolean agreeSelected = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_pnet_workorder_sign_bz);
		setupActionBar(title, true, false);

		resources = getResources();
		session = app.getSession();

		// The extras bundle is dereferenced without a check, so the activity must be started with
		// it.
		Bundle bundle = getIntent().getExtras();
		workOrderId = bundle.getString("WorkOrderID");
		orderCode = bundle.getString("OrderCode");
		orderId = bundle.getString("OrderID");

		// The callback is built before the listeners, so ajaxCallback is set before submitSign can
		// run.
		initCallback();
		initViews();
	}

	private void initCallback() {
		ajaxCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object res, AjaxStatus status) {
				submitCallRecord(url,(JSONObject) res, status);
			}

			public void submitCallRecord(String url, JSONObject response,
					AjaxStatus status) {
				progressDialog.dismiss();
				PnetSignOrderBzActivity.this.submitCallRecord(url, response,
						status);
			}
		};
	}

	private void initViews() {
		yesButton = (ImageButton) findViewById(R.id.sign_order_opt_yes);
		noButton = (ImageButton) findViewById(R.id.sign_order_opt_no);

		workOrderCodeTv = (TextView) findViewById(R.id.workorder_code_content_tv);
		workOrderCodeTv.setText(orderCode);

		staffNameTv = (TextView) findViewById(R.id.sign_order_staff_content_tv);
		// Name, mobile and department are read-only values from the session.
		staffNameTv.setText(session.getStaffInfo().getStaffName());

		String mobileStr = session.getStaffInfo().getMobile();
		mobileTv = (TextView) findViewById(R.id.sign_order_contact_content_tv);
		// An empty mobile number from the session is displayed as an empty string.
		mobileTv.setText(StringUtils2.isEmpty(mobileStr) ? ""
				: mobileStr);

		departTv = (TextView) findViewById(R.id.sign_order_depart_content_tv);
		// The department shown is the organisation of the session's current job, which is also the
		// orgId sent on submit.
		departTv.setText(session.getCurrentJob().getOrgName());

		signContentEt = (EditText) findViewById(R.id.sign_order_issue_et);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank comment stops the sign with a toast. Otherwise a confirm dialog guards
				// the actual submit.
				if (StringUtils2.isEmpty(signContentEt.getText()))
					ToastHelper.show(
							PnetSignOrderBzActivity.this,
							R.string.sign_order_issue_null);
				else {
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
							PnetSignOrderBzActivity.this);
					builder.setMessage(resources
							.getString(R.string.confirm_to_sign_order));
					builder.setPositiveButtonResId(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									submitSign();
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

		// The cancel button id is taken from io.dcloud.R, not the app's R class.
		cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// One listener serves both image buttons and tells them apart by view id. The tapped
		// button gets the singleselected background and the other gets singleselect. The guarded
		// negation only moves agreeSelected toward the tapped side: from true, tapping no gives
		// false, and tapping no again leaves it false. Tapping yes sets it back to true.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == yesButton.getId()) {
					yesButton.setBackgroundResource(R.drawable.singleselected);
					noButton.setBackgroundResource(R.drawable.singleselect);
					if (!agreeSelected)
						agreeSelected = !agreeSelected;
				} else if (v.getId() == noButton.getId()) {
					yesButton.setBackgroundResource(R.drawable.singleselect);
					noButton.setBackgroundResource(R.drawable.singleselected);
					if (agreeSelected)
						agreeSelected = !agreeSelected;
				}
			}
		};
		yesButton.setOnClickListener(listener);
		noButton.setOnClickListener(listener);
	}

	/**
	 * Unlike the report screen, this method shows the wait dialog before building the JSON. The
	 * generic Exception branch therefore dismisses it before showing the error.
	 */
	private void submitSign() {
		Map<String, Object> params = null;
		progressDialog = createWaitDialog(R.string.submitting_and_wait);
		progressDialog.show();

		JSONObject data = new JSONObject();
		try {
			data.put("staffId", session.getStaffInfo().getStaffId());
			data.put("staffName", session.getStaffInfo().getStaffName());
			data.put("orgId", session.getCurrentJob().getOrgId());
			// The agree choice maps to optMethod "1" and disagree maps to "2", both sent as
			// strings.
			if (agreeSelected)
				data.put("optMethod", "1");
			else
				data.put("optMethod", "2");
			data.put("signContent", signContentEt.getText());
			data.put("workOrderId", workOrderId);
			data.put("orderId", orderId);

			// The body is signed for the same sign path that query.ajax posts to just below.
			params = RequestBuilder.createSignedParams(
					"http://203.0.113.10:8080/MOBILE/api/client/xj/bz/workorder/pnet/sign", data);
			Log.e(logTag, "请求参数json:" + data.toString());
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/bz/workorder/pnet/sign", params,
					JSONObject.class, ajaxCallback);
		} catch (JSONException e) {
			AlertDialogHelper.showDialog(
					PnetSignOrderBzActivity.this,
					R.string.opt_prompt,
					R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			progressDialog.dismiss();
			AlertDialogHelper.showDialog(
					PnetSignOrderBzActivity.this,
					R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}

	/**
	 * Backing out of the wait dialog aborts the request with query.ajaxCancel and closes the
	 * dialog.
	 */
	private Dialog createWaitDialog(int id) {
		Dialog dialog = new DialogFactory().createWaitDialog(
				PnetSignOrderBzActivity.this,
				resources.getString(id));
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
		// Only success is handled here. The success dialog's button sets ToggleState.ENABLED as
		// the result, closes the dialog and finishes.
		ResultHandler handler = new ResultHandler(PnetSignOrderBzActivity.this) {
			@Override
			protected void onSuccess(JSONObject paramJSONObject)
					throws Exception {
				CommonDialog.DialogBuilder b = new CommonDialog.DialogBuilder(PnetSignOrderBzActivity.this);
				b.setMessage(resources.getString(R.string.opt_success));
				b.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setResult(BaseConstants.ToggleState.ENABLED);
								dialog.dismiss();
								finish();
							}
						});
				b.buildAlertDialog().show();
			}
		};
		new LoginCheckCallback(this).handleResponse(url, response,
				status, handler);
	}
}
