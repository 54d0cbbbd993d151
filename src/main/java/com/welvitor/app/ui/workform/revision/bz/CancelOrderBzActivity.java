/*
 * Lets the user send a work order back with a reason. onCreate reads the order id and code from
 * the launching intent, shows the code and the current staff name, and then asks the server for
 * cancellation reasons to fill a spinner. The confirm button needs non-empty reason text and a
 * confirmation dialog before submitCancel sends the reason text, the selected reason code, the
 * staff id, the user name and the order id. Both requests show a cancelable wait dialog and pass
 * the response through LoginCheckCallback into a ResultHandler. The spinner listener keeps
 * reasonId matched to the selected row, so reasonList and reasonNames must stay in the same order.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退单
 */
public class CancelOrderBzActivity extends BaseActivity {

	private static final String TAG = CancelOrderBzActivity.class
			.getSimpleName();

	private TextView workOrderCodeTv;

	private TextView cancelStaffTv;

	private Spinner cancelReasonTypeSp;

	private EditText cancelReasonEt;

	private Button confirmBtn;

	private Button cancelBtn;

	/**
	 * Callback for the reason query; queryCancelReasons replaces the instance built in
	 * initCallbacks with one that routes to submitCallRecord before sending.
	 */
	private AjaxCallback<JSONObject> queryCallback;

	/**
	 * Callback for the cancel submission; submitCancel builds a new instance before each send.
	 */
	private AjaxCallback<JSONObject> submitCallback;

	/**
	 * Wait dialog of the latest request; each request overwrites it, and each callback dismisses
	 * whatever dialog the field holds when the response arrives.
	 */
	private Dialog loadingDialog;

	private String workOrderId;

	private String workOrderCode;

	/**
	 * Reason code sent as CancelReasonId: set to the first reason's code when the list loads, then
	 * updated on each spinner selection.
	 */
	private String reasonId;

	/**
	 * One map per reason with keys RETURN_REASON_CODE, RETURN_REASON_NAME and TARGET_TACHE, in the
	 * same order as reasonNames so one spinner position indexes both.
	 */
	private List<Map<String, String>> reasonList = new ArrayList<Map<String, String>>();

	private ArrayAdapter<String> reasonAdapter;

	private String[] reasonNames;

	private Resources resources;

	private Session session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_workorder_cancel_bz);
		resources = getResources();
		session = SessionManager.getInstance().getSession();
		setupActionBar("退单", true, false);
		// The intent must carry extras: getExtras returns null when it has none, and the next line
		// would then throw.
		Bundle extras=getIntent().getExtras();
		workOrderId=extras.getString("WorkOrderID");
		workOrderCode=extras.getString("WorkOrderCode");

		// initViews must run before the query because the query's success handler writes to
		// cancelReasonTypeSp.
		initCallbacks();
		initViews();
		queryCancelReasons();
	}

	private void initCallbacks() {
		// Both initial callbacks dismiss the wait dialog and hand the response to
		// handleSubmitResult; the request methods replace them before they are used.
		queryCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response,
					AjaxStatus status) {
				onResult(url, response, status);
			}

			public void onResult(String url, JSONObject response,
					AjaxStatus status) {
				loadingDialog.dismiss();
				handleSubmitResult(url, response, status);
			}
		};
		submitCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response,
					AjaxStatus status) {
				onResult(url, response, status);
			}

			public void onResult(String url, JSONObject response,
					AjaxStatus status) {
				loadingDialog.dismiss();
				handleSubmitResult(url, response, status);
			}
		};
	}

	private void queryCancelReasons() {
		JSONObject reqBody = new JSONObject();
		Map<String, Object> params = null;
		try {
			// Cancelling this wait dialog aborts pending requests through query.ajaxCancel.
			loadingDialog = createLoadingDialog(queryCallback);
			loadingDialog.show();
			reqBody.put("WorkOrderID", workOrderId);
			// Signs the body for the endpoint; any exception from put, signing or ajax falls
			// through to the generic unknown-error dialog.
			params = RequestBuilder.createSignedParams(
					"http://203.0.113.10:8080/MOBILE/api/client/xj/bz/cancelorder/reason/query", reqBody);
			// This instance sends the reason list to submitCallRecord, which builds the spinner.
			queryCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject response,
						AjaxStatus status) {
					onResult(url, response, status);
				}

				public void onResult(String url, JSONObject response,
						AjaxStatus status) {
					loadingDialog.dismiss();
					submitCallRecord(url, response, status);
				}
			};
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/bz/cancelorder/reason/query", params,
					JSONObject.class, queryCallback);

		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}

	private void initViews() {
		workOrderCodeTv = (TextView) findViewById(R.id.workorder_code_content_tv);
		workOrderCodeTv.setText(workOrderCode);

		cancelStaffTv = (TextView) findViewById(R.id.cancel_staff_content_tv);
		// The session must hold staff info, because the name is read from it without a check.
		cancelStaffTv.setText(session.getStaffInfo().getStaffName()
				.toString());

		cancelReasonTypeSp = (Spinner) findViewById(R.id.cancel_reason_type_sp);

		cancelReasonEt = (EditText) findViewById(R.id.cancel_reason_et);

		confirmBtn = (Button) findViewById(R.id.confirm);
		confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty reason only shows a toast, so nothing is sent.
				if (StringUtils2.isEmpty(cancelReasonEt.getText())) {
					ToastHelper.showToast(CancelOrderBzActivity.this,
							R.string.cancelorder_reason_null);
				} else {

					// submitCancel runs only from the positive button; the negative button just
					// closes the dialog.
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
							CancelOrderBzActivity.this);

					builder.setMessage(resources
							.getString(R.string.confirm_to_cancel_order));
					builder.setPositiveButtonResId(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									submitCancel();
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
		// Closes without setting a result, so the caller gets the default canceled result.
		cancelBtn = (Button) findViewById(io.dcloud.R.id.cancel);
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CancelOrderBzActivity.this.finish();
			}
		});
	}

	/**
	 * 提交退单
	 */
	private void submitCancel() {
		JSONObject reqBody = new JSONObject();
		Map<String, Object> params = null;
		try {
			reqBody.put("CancelReason", cancelReasonEt.getText());
			// Android's JSONObject.put removes the key when the value is null, so CancelReasonId
			// is left out if no reason code has been set.
			reqBody.put("CancelReasonId", reasonId);
			reqBody.put("staffId", session.getStaffInfo().getStaffId());
			reqBody.put("userName", session.getStaffInfo().getUsername());
			reqBody.put("WorkOrderID", workOrderId);
			params = RequestBuilder.createSignedParams(
					"http://203.0.113.10:8080/MOBILE/api/client/xj/bz/cancelorder/submit", reqBody);
			// The dialog is created before submitCallback is reassigned; its cancel listener goes
			// through query in any case.
			loadingDialog = createLoadingDialog(submitCallback);
			loadingDialog.show();
			// Dismisses the wait dialog and passes the response on to handleSubmitResult.
			submitCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject response,
						AjaxStatus status) {
					onResult(url, response, status);
				}

				public void onResult(String url, JSONObject response,
						AjaxStatus status) {
					loadingDialog.dismiss();
					handleSubmitResult(url, response, status);
				}
			};
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/bz/cancelorder/submit", params,
					JSONObject.class, submitCallback);
		} catch (JSONException e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}

	}

	/**
	 * Builds the wait dialog shared by both requests; cancelling it aborts pending requests
	 * through query and then dismisses it.
	 */
	private Dialog createLoadingDialog(final AjaxCallback<JSONObject> callback) {

		Dialog dialog = new DialogFactory().createWaitDialog(
				CancelOrderBzActivity.this,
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
	 * 处理查询结果
	 * 
	 * @param url
	 * @param response
	 * @param status
	 */
	private void submitCallRecord(String url, JSONObject response,
			AjaxStatus status) {
		ResultHandler resultHandler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject response) throws Exception {
				// Each element must be an object holding ErrorCode, ErrorName and TargetTache,
				// since getString throws if any of them is absent.
				JSONArray reasonJson = response.optJSONArray("CANCEL_REASON_LIST");
				if (reasonJson.length() > 0) {
					// The label array is sized to the response so that label i and reasonList
					// entry i describe the same reason.
					reasonNames = new String[reasonJson.length()];
					for (int i = 0; i < reasonJson.length(); i++) {
						JSONObject obj = reasonJson.getJSONObject(i);
						Map<String, String> reasonMap = new HashMap<String, String>();
						reasonMap.put("RETURN_REASON_CODE",
								obj.getString("ErrorCode"));
						reasonMap.put("RETURN_REASON_NAME",
								obj.getString("ErrorName"));
						reasonMap.put("TARGET_TACHE",
								obj.getString("TargetTache"));
						reasonList.add(reasonMap);
						reasonNames[i] = obj.getString("ErrorName");
					}
					// Defaults to the first reason so the code is set even if the user never
					// touches the spinner; for example, codes "3" and "7" give reasonId "3".
					reasonId = reasonList.get(0).get("RETURN_REASON_CODE");
				}
				else{
					// With no reasons, a single placeholder row (code "1", target "-1") keeps the
					// spinner non-empty; reasonId stays unset here and gets "1" only when the
					// spinner reports position 0.
					reasonNames = new String[1];
					reasonNames[0] = "暂无退单原因";
					Map<String, String> reasonMap = new HashMap<String, String>();
					reasonMap.put("RETURN_REASON_CODE", "1");
					reasonMap.put("RETURN_REASON_NAME", "暂无退单原因");
					reasonMap.put("TARGET_TACHE", "-1");
					reasonList.add(reasonMap);
				}
				// The adapter is built over reasonNames, so the spinner shows labels while
				// selection indexes reasonList.
				reasonAdapter = new ArrayAdapter<String>(
						CancelOrderBzActivity.this,
						android.R.layout.simple_spinner_item, reasonNames);
				reasonAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// 加载spinner布局
				cancelReasonTypeSp.setAdapter(reasonAdapter);
				cancelReasonTypeSp.setOnItemSelectedListener(new ReasonSelectedListener());
				// The spinner is made visible only once its adapter is filled.
				cancelReasonTypeSp.setVisibility(View.VISIBLE);
			}
		};
		// Passes the raw response and status to LoginCheckCallback together with the handler whose
		// onSuccess fills the spinner.
		new LoginCheckCallback(CancelOrderBzActivity.this).handleResponse(url,
				response, status, resultHandler);
	}

	/**
	 * 处理提交结果
	 * 
	 * @param url
	 * @param response
	 * @param status
	 */
	private void handleSubmitResult(String url, JSONObject response,
			AjaxStatus status) {

		ResultHandler resultHandler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject response) throws Exception {

				// A success dialog is shown, then the caller gets ToggleState.ENABLED as the
				// result code and the screen closes.
				new DialogFactory().createConfirmDialog(
						CancelOrderBzActivity.this, "提示",
						CancelOrderBzActivity.this.getResources().getString(R.string.opt_success), "确定")
						.show();
				CancelOrderBzActivity.this.setResult(BaseConstants.ToggleState.ENABLED);
				CancelOrderBzActivity.this.finish();
			}
		};

		new LoginCheckCallback(CancelOrderBzActivity.this).handleResponse(url,
				response, status, resultHandler);
	}
	/**
	 * Maps a spinner position to the matching reasonList entry and stores its code as reasonId.
	 */
	class ReasonSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			if (reasonList != null || reasonList.size() > 0) {
				// position is the spinner position, which indexes reasonList in the same order as
				// reasonNames.
				Map<String, String> reasonMap = reasonList.get(position);
				// For example, reasons coded "3" and "7" with position 1 selected give reasonId
				// "7".
				reasonId = reasonMap.get("RETURN_REASON_CODE");

			}
		}

		/**
		 * Leaves reasonId at its last value.
		 */
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}


}
