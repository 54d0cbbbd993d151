/*
 * Puts a work order into the waiting state. It reads the order id and code from the launching
 * intent and loads the wait reasons from the server into a spinner. The user can pick an executing
 * staff member from the org staff tree, and the choice is posted after a confirmation dialog. The
 * reason query starts in onCreate, so the spinner is filled only when its response arrives, and
 * reasonCode stays null until then. The reason query and the submit share the loadingDialog field,
 * and each callback dismisses whatever dialog that field holds when its response comes back. On
 * success the activity returns the ENABLED toggle value as its result and finishes.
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
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.Session;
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

public class WaitOrderKtActivity extends BaseActivity {
	private static final String TAG = WaitOrderKtActivity.class.getSimpleName();
	private TextView workOrderCodeView;

	private EditText staffNameEdit;
	/**
	 * Defaults to the session staff id in initViews and is replaced by the id picked in the staff
	 * tree; it is sent as ExecStaffId.
	 */
	private Long execStaffId;
	private Button waitButton;

	private Spinner reasonSpinner;
	private EditText reasonDescribeEdit;
	/**
	 * Code of the chosen reason: set to the first reason once the list loads and then kept in step
	 * with the spinner by ReasonSelectedListener.
	 */
	private String reasonCode;
	/**
	 * Indexed in parallel with reasonNames, so spinner position i maps to row i; each row keeps
	 * the code under RETURN_REASON_CODE and the name under RETURN_REASON_NAME.
	 */
	private List<Map<String, String>> reasonList = new ArrayList<Map<String, String>>();
	protected String[] reasonNames;
	private ArrayAdapter<String> reasonAdapter;

	private View confirmButton;
	private Button cancelButton;

	private Resources resources;

	private Session session;

	private JsonAjaxCallback<JSONObject> submitCallback;
	/**
	 * Shared by loadReasons and submitWaitOrder; whichever request started last owns it.
	 */
	private Dialog loadingDialog;
	private JsonAjaxCallback<JSONObject> reasonQueryCallback;
	private String workOrderId;
	private String orderCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_workorder_wait_kt);
		resources = getResources();
		session = SessionManager.getInstance().getSession();
		Bundle extras = getIntent().getExtras();
		// Without extras, both the id and the code fall back to "-1", which is then shown in the
		// code field and sent to the server as is.
		if (extras != null) {
			workOrderId = extras.getString("WorkOrderID");
			orderCode = extras.getString("OrderCode");
		} else {
			workOrderId = "-1";
			orderCode = "-1";
		}

		Log.d(TAG, "workOrderId==>"+workOrderId+"workOrderCode==>"+orderCode);
		setupActionBar("待装", true, false);
		initViews();

		// 初始化下拉框
		loadReasons();

	}

	private void initViews() {
		workOrderCodeView = (TextView) findViewById(R.id.workorder_code_tv);
		workOrderCodeView.setText(orderCode);
		workOrderCodeView.setEnabled(false);

		staffNameEdit = (EditText) findViewById(R.id.wait_et);
		staffNameEdit.setText(SessionManager.getInstance().getStaffName());
		// The logged-in staff member is the default executor until another one is picked.
		execStaffId = SessionManager.getInstance().getStaffId();
		waitButton = (Button) findViewById(R.id.btn_wait);
		waitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The tree is opened at the current job's organisation and limited to party type
				// STA.
				intent.putExtra("OrgId", session.getCurrentJob().getOrgId() + "");
				intent.putExtra("PartyType", "STA");
				intent.setClass(WaitOrderKtActivity.this, OrgStaffTreeView.class);
				// Request code 0x83 is matched in onActivityResult to take the picked staff id and
				// name.
				startActivityForResult(intent, 0x83);
			}
		});

		reasonSpinner = (Spinner) findViewById(R.id.wait_reason_type);
		reasonDescribeEdit = (EditText) findViewById(R.id.wait_reason_describe_et);

		confirmButton = findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CommonDialog.DialogBuilder dBuilder = new CommonDialog.DialogBuilder(WaitOrderKtActivity.this);
				dBuilder.setMessage(resources.getString(R.string.confirm_to_wait_order));
				dBuilder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// The submit runs only after the positive button; the negative button just
						// closes the prompt.
						submitWaitOrder();
					}
				});

				dBuilder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				dBuilder.buildAlertDialog().show();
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
	 * Builds a wait dialog with the given string resource as its text; cancelling it only
	 * dismisses it, and nothing here cancels the request in flight.
	 */
	private Dialog createLoadingDialog(int resId) {
		DialogFactory df = new DialogFactory();
		Dialog dialog = df.createWaitDialog(this, resources.getString(resId));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * LoginCheckCallback inspects the response and status and decides whether onSuccess runs. Only
	 * then does the success dialog appear, and its button sets the ENABLED result before finishing
	 * so the caller can tell the order changed.
	 */
	private void handleSubmitResult(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(WaitOrderKtActivity.this) {
			@Override
			protected void onSuccess(JSONObject jsonData) throws Exception {
				final CommonDialog.DialogBuilder dBuilder = new CommonDialog.DialogBuilder(WaitOrderKtActivity.this);
				dBuilder.setMessage(resources.getString(R.string.opt_success));
				dBuilder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						WaitOrderKtActivity.this.setResult(BaseConstants.ToggleState.ENABLED.intValue());
						dialog.dismiss();
						WaitOrderKtActivity.this.finish();
					}
				});
				dBuilder.buildAlertDialog().show();
			}
		};
		new LoginCheckCallback(WaitOrderKtActivity.this).handleResponse(url, json, status, handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// The RESULT_OK guard means a backed-out pick leaves the previous staff unchanged; any
			// exception while reading the extras is printed and swallowed.
			if (requestCode == 0x83 && RESULT_OK == resultCode) {
				Bundle b = data.getExtras();
				long id = b.getLong("id");
				String name = b.getString("name");
				String partyType = b.getString("partyType");

				execStaffId = id;
				staffNameEdit.setText(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the order id, the displayed code, the staff id, the reason code, the spinner's shown
	 * text and the free-text description.
	 */
	protected void submitWaitOrder() {
		JSONObject params = new JSONObject();
		try {
			params.put("WorkOrderID", workOrderId);
			params.put("workOrderCode", workOrderCodeView.getText().toString());
			params.put("ExecStaffId", execStaffId);
			params.put("ReasonCode", reasonCode);
			// When no reasons came back, the spinner holds only the placeholder, so its text is
			// sent while ReasonCode remains null.
			params.put("ReasonName", reasonSpinner.getSelectedItem().toString());
			params.put("ReasonDesc", reasonDescribeEdit.getText().toString());
			final String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/kt/waitorder/submit";
			// The signed parameter map is built from the url together with the JSON body.
			Map<String, Object> reqParams = RequestBuilder.createSignedParams(url, params);

			// The dialog is shown before the callback is created and the request is sent, so the
			// callback's dismiss always has a dialog to close.
			loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
			loadingDialog.show();

			submitCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					handleCallback(url, json, status);
				}

				public void handleCallback(String url, JSONObject json, AjaxStatus status) {
					loadingDialog.dismiss();
					handleSubmitResult(url, json, status);
				}

			};

			Log.e(TAG, "请求参数json:" + params.toString());
			// 异步请求
			query.ajax(url, reqParams, JSONObject.class, submitCallback);
		} catch (JSONException e) {
			// Failures while filling the JSON body get a parse-failure prompt; any other exception
			// gets the generic unknown-error prompt.
			AlertDialogHelper.showDialog(WaitOrderKtActivity.this, R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(WaitOrderKtActivity.this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
	}

	/**
	 * Sends only WorkOrderID; the response is routed to submitCallRecord, which fills the spinner.
	 */
	private void loadReasons() {
		JSONObject params = new JSONObject();
		try {
			loadingDialog = createLoadingDialog(R.string.loading_and_wait);
			loadingDialog.show();
			params.put("WorkOrderID", workOrderId);
			final String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/kt/waitorder/reason/query";
			Map<String, Object> reqParams = RequestBuilder.createSignedParams(url, params);
			reasonQueryCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					handleCallback(url, json, status);
				}

				public void handleCallback(String url, JSONObject json, AjaxStatus status) {
					loadingDialog.dismiss();
					submitCallRecord(url, json, status);
				}
			};

			// 异步请求
			query.ajax(url, reqParams, JSONObject.class, reasonQueryCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(WaitOrderKtActivity.this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
	}

	protected void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(WaitOrderKtActivity.this) {
			@Override
			protected void onSuccess(JSONObject jsonData) throws Exception {
				// 退单原因列表
				JSONArray reasons = jsonData.optJSONArray("CANCEL_REASON_LIST");
				// 构建原因下拉框原因集数据
				if(reasons.length() >0){
					// Names and rows are written at the same index. For example, two entries give
					// reasonNames of length 2 and set reasonCode to the first entry's code,
					// matching the spinner's initial position 0.
					reasonNames = new String[reasons.length()];
					for (int i = 0; i < reasons.length(); i++) {
						JSONObject reason = reasons.getJSONObject(i);
						Map<String, String> row = new HashMap<String, String>();
						row.put("RETURN_REASON_CODE", reason.getString("ReasonCode"));
						row.put("RETURN_REASON_NAME", reason.getString("ReasonName"));
						reasonList.add(row);
						reasonNames[i] = reason.getString("ReasonName");
					}
					// 初始化退单原因code值
					reasonCode = reasonList.get(0).get("RETURN_REASON_CODE");
				}else{
					// No rows are added here, so reasonList stays empty and the single placeholder
					// name has no code behind it.
					reasonNames =new String[1];
					reasonNames[0] = "暂无退单原因";
				}
				

				// 初始化下拉框选择器
				reasonAdapter = new ArrayAdapter<String>(WaitOrderKtActivity.this, android.R.layout.simple_spinner_item, reasonNames);
				reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				reasonSpinner.setAdapter(reasonAdapter);
				// 添加下拉框切换监听
				reasonSpinner.setOnItemSelectedListener(new ReasonSelectedListener());
				// The spinner is made visible only after its adapter and listener are in place.
				reasonSpinner.setVisibility(View.VISIBLE);

			}
		};
		new LoginCheckCallback(WaitOrderKtActivity.this).handleResponse(url, json, status, handler);
	}// Sub class :Spinner OnItemSelectedListener

	/**
	 * Maps a spinner position to the reason code stored at the same index in reasonList.
	 */
	class ReasonSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// 无原因数据时仅有占位项，不对应任何原因
			if (position >= reasonList.size()) {
				return;
			}
			Map<String, String> selectedReason = reasonList.get(position);
			reasonCode = selectedReason.get("RETURN_REASON_CODE");
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}
}
