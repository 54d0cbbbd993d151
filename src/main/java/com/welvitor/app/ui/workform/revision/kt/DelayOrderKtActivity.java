/*
 * Lets the user put a work order into the delayed state with a reason, a description and an
 * executor. onCreate reads WorkOrderID and OrderCode from the extras, builds the views, then
 * fetches the delay reasons. submitCallRecord fills the spinner and sets reasonCode, and
 * DelayOrderReasonListener keeps it in step with the selection. The executor defaults to the
 * logged-in staff and can be replaced by a pick from OrgStaffTreeView, returned under request code
 * 131. After confirmation, submitDelay posts the signed request, and handleSubmitResponse reports
 * success and finishes. A single loadingDialog field is shared by both requests.
 */
package com.welvitor.app.ui.workform.revision.kt;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.OrgStaffTreeView;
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

public class DelayOrderKtActivity extends BaseActivity {

	private Session session;
	private String workOrderId;
	private String orderCode;

	private Button delayButton;
	private View confirmButton;
	private Button cancelButton;
	private TextView orderCodeTv;

	private Spinner reasonTypeSpinner;
	private EditText reasonDescEt;
	private EditText delayEt;
	/**
	 * Starts as the logged-in staff ID and is overwritten by a picker result. It is sent as
	 * ExecStaffId.
	 */
	private Long execStaffId;

	private String reasonCode;
	/**
	 * Parallel to reasonNames, so spinner position i maps to entry i. It stays empty when the
	 * server returns no reasons.
	 */
	private List<Map<String, String>> reasonList = new ArrayList<Map<String, String>>();
	private ArrayAdapter<String> reasonAdapter;

	private Resources resources;
	private Dialog loadingDialog;

	private JsonAjaxCallback<JSONObject> submitCallback;
	private JsonAjaxCallback<JSONObject> reasonQueryCallback;

	private static final String TAG = DelayOrderKtActivity.class
			.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_workorder_delay_kt);

		resources = this.getResources();

		session = SessionManager.getInstance().getSession();


		//处理页面传入参数
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			workOrderId = bundle.getString("WorkOrderID");
			orderCode = bundle.getString("OrderCode");
		} else {
			// Without extras, both values fall back to "-1", and the reason query still runs with
			// that ID.
			workOrderId = "-1";
			orderCode = "-1";
		}
		Log.d(TAG, "workOrderId==>"+workOrderId+"workOrderCode==>"+orderCode);


		setupActionBar("缓装", true, false);

		initViews();
		// The views must be looked up before the query, because the query's reply fills
		// reasonTypeSpinner.
		queryDelayReasons();
	}

	private void initViews() {
		orderCodeTv = (TextView) findViewById(R.id.workorder_code_tv);
		orderCodeTv.setText(orderCode);

		orderCodeTv.setEnabled(false);

		delayEt = (EditText) findViewById(R.id.delay_et);
		// This field shows the executor's name, not a delay value. It is updated together with
		// execStaffId.
		delayEt.setText(SessionManager.getInstance().getStaffName());
		execStaffId = SessionManager.getInstance().getStaffId();
		delayButton = (Button) findViewById(R.id.btn_delay);
		delayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 查询机构级人员树
				Intent i = new Intent();

				// Scopes the staff tree to the organisation of the current job, passed as a
				// string.
				i.putExtra("OrgId", session.getCurrentJob().getOrgId() + "");
				i.putExtra("PartyType", "STA");
				i.setClass(DelayOrderKtActivity.this, OrgStaffTreeView.class);
				// Request code 131 is what onActivityResult matches to read the picked staff
				// member.
				startActivityForResult(i, 131);
			}
		});

		reasonTypeSpinner = (Spinner) findViewById(R.id.delay_reason_type);
		reasonDescEt = (EditText) findViewById(R.id.delay_reason_describe_et);

		confirmButton = findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is checked before confirming. If no reasons were loaded, reasonCode is
				// still null when submitDelay runs.
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
						DelayOrderKtActivity.this);
				builder.setMessage(resources
						.getString(R.string.confirm_to_delay_order));
				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								submitDelay();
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
		});

		cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Cancelling this dialog only closes it; the request keeps running, and its callback still
	 * fires later.
	 */
	private Dialog createLoadingDialog(int resid) {

		Dialog dialog = new DialogFactory().createWaitDialog(
				DelayOrderKtActivity.this,
				resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		return dialog;

	}

	private void handleSubmitResponse(String url, final JSONObject json,
			AjaxStatus status) {

		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject json) throws Exception {

				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
						DelayOrderKtActivity.this);
				builder.setMessage(resources.getString(R.string.opt_success));

				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								setResult(BaseConstants.ToggleState.ENABLED.intValue());

								dialog.dismiss();

								finish();
							}
						});

				builder.buildAlertDialog().show();
			}
		};

		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		try {
			super.onActivityResult(requestCode, resultCode, intent);
			// The picker returns a single id and name, which replace the executor ID and the shown
			// name together. Exceptions are printed and otherwise ignored.
			if (requestCode == 131) {
				if (RESULT_OK == resultCode) {
					Bundle bundle = intent.getExtras();
					long staffId = bundle.getLong("id");
					String staffName = bundle.getString("name");
					bundle.getString("partyType");
					execStaffId = Long.valueOf(staffId);
					delayEt.setText(staffName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class DelayOrderReasonListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// With an empty reasonList, the placeholder row at position 0 is skipped, so
			// reasonCode is not changed.
			if (position >= reasonList.size()) {
				return;
			}
			Map map = reasonList.get(position);
			reasonCode = (String) map.get("RETURN_REASON_CODE");
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Sends the order, executor and reason to the delay endpoint. If reasonCode is null,
	 * org.json's put removes the ReasonCode key instead of storing a null value.
	 */
	protected void submitDelay() {// 缓装
		String url;
		JSONObject param = new JSONObject();

		try {
			param.put("WorkOrderID", workOrderId);
			param.put("workOrderCode", orderCodeTv.getText().toString());
			param.put("ExecStaffId", execStaffId);
			param.put("ReasonCode", reasonCode);
			// Sends the displayed reason name. It comes from the same reply index as reasonCode.
			param.put("ReasonName", reasonTypeSpinner.getSelectedItem()
					.toString());
			param.put("ReasonDesc", reasonDescEt.getText().toString());

			url = "http://203.0.113.1:8080/MOBILE/api/client/xj/kt/delayorder/submit";
			Map<String, Object> params = RequestBuilder.createSignedParams(url,
					param);

			// The wait dialog is shown before the request, and the callback dismisses it when the
			// reply arrives.
			loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
			loadingDialog.show();

			submitCallback = new JsonAjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {
					handleCallback(url, json, status);
				}

				public void handleCallback(String url, JSONObject json,
						AjaxStatus status) {
					loadingDialog.dismiss();
					handleSubmitResponse(url, json, status);
				}
			};
			Log.e(TAG, "请求参数json:" + param.toString());
			query.ajax(url, params, JSONObject.class, submitCallback);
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
	 * Shows the wait dialog, then posts the work order ID. The reply goes to submitCallRecord. Any
	 * exception before sending shows the generic error dialog.
	 */
	private void queryDelayReasons() {// 缓装原因查询
		JSONObject param = new JSONObject();
		String url;

		try {
			loadingDialog = createLoadingDialog(R.string.loading_and_wait);
			loadingDialog.show();

			param.put("WorkOrderID", workOrderId);

			url = "http://203.0.113.1:8080/MOBILE/api/client/xj/kt/delayorder/reason/query";
			// The JSON body must be complete before RequestBuilder signs it for this URL.
			Map<String, Object> params = RequestBuilder.createSignedParams(url,
					param);

			reasonQueryCallback = new JsonAjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {
					handleCallback(url, json, status);
				}

				public void handleCallback(String url, JSONObject json,
						AjaxStatus status) {
					loadingDialog.dismiss();
					submitCallRecord(url, json, status);
				}
			};
			Log.e(TAG, "请求参数json:" + param.toString());
			query.ajax(url, params, JSONObject.class, reasonQueryCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}

	protected void submitCallRecord(String url, final JSONObject json,
			AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject json) throws Exception {

				// Delay reasons are read from the CANCEL_REASON_LIST key too; that key must be
				// present. Only the code and name are kept, so [{ReasonCode:"D1",ReasonName:"N1"}]
				// gives reasonNames ["N1"] and reasonCode "D1".
				JSONArray reasonArray = json.optJSONArray("CANCEL_REASON_LIST");
				if (reasonArray.length() > 0) {
					reasonNames = new String[reasonArray.length()];
					for (int i = 0; i < reasonArray.length(); i++) {
						JSONObject obj = reasonArray.getJSONObject(i);

						Map<String, String> reasonMap = new HashMap<String, String>();
						reasonMap.put("RETURN_REASON_CODE",
								obj.getString("ReasonCode"));
						reasonMap.put("RETURN_REASON_NAME",
								obj.getString("ReasonName"));
						// Appended in the same order as reasonNames to keep the spinner index
						// aligned.
						reasonList.add(reasonMap);
						reasonNames[i] = obj.getString("ReasonName");
					}
					reasonCode = reasonList.get(0).get("RETURN_REASON_CODE");
				} else {
					reasonNames = new String[1];
					// One placeholder row is shown and reasonCode stays null.
					reasonNames[0] = "暂无缓装原因";
				}
				reasonAdapter = new ArrayAdapter<String>(
						DelayOrderKtActivity.this,
						android.R.layout.simple_spinner_item, reasonNames);
				reasonAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				reasonTypeSpinner.setAdapter(reasonAdapter);
				reasonTypeSpinner
						.setOnItemSelectedListener(new DelayOrderReasonListener());
				reasonTypeSpinner.setVisibility(View.VISIBLE);

			}
		};

		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}

	/**
	 * Backing array for the spinner adapter, rebuilt on each successful reason reply.
	 */
	protected String[] reasonNames;
}
