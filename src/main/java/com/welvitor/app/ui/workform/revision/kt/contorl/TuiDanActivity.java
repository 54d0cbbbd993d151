/*
 * Lets the user return a work order with a chosen reason and a comment. onCreate reads the work
 * order ID, code and order ID from the intent extras and shows the code and the logged-in staff
 * name. It then requests the reason list, whose reply fills reasonSpinner, and each selection
 * stores its ReasonId in reasonCode. Confirm opens a confirmation dialog whose positive button
 * calls submitReturn, which posts the identifiers, the comment and reasonCode; a successful reply
 * sets a result and finishes the activity. Both requests share progressDialog: it is shown before
 * sending and dismissed first in each callback, and cancelling it cancels the requests made
 * through query.
 */
package com.welvitor.app.ui.workform.revision.kt.contorl;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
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
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuiDanActivity extends BaseActivity {

	private static final String TAG = TuiDanActivity.class.getSimpleName();

	private Resources resources;

	private Session session;

	private AjaxCallback<JSONObject> staffCallback;
	private AjaxCallback<JSONObject> reasonCallback;

	private Spinner staffSpinner;
	private ArrayAdapter<String> staffAdapter;
	private List<Map<String, String>> staffList = new ArrayList<Map<String, String>>();

	private EditText reasonEdit;
	private EditText commentEdit;

	private String workorderCode;

	private Button confirmButton;
	private Button cancelButton;

	private String workOrderId;

	private String orderId;

	private int flag = 1;

	private Spinner reasonSpinner;

	private Dialog progressDialog;

	private AjaxCallback<JSONObject> returnCallback;

	private String reasonCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_workorder_fault_tuidan_kt);
		resources = getResources();
		session = SessionManager.getInstance().getSession();
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras. A key that is absent leaves its field null, and
		// JSONObject.put with a null value removes the key, so that identifier is simply left out
		// of the requests below.
		workOrderId = bundle.getString("WorkOrderID");// 工单ID
		workorderCode = bundle.getString("WorkOrderCode");
		orderId = bundle.getString("OrderID");
		TextView textView = (TextView) findViewById(R.id.workorder_code_content_tv);
		// reasonSpinner is bound to the view whose id is named for staff; it stays empty until
		// submitCallRecord gives it an adapter.
		reasonSpinner = (Spinner) findViewById(R.id.accept_order_staff_spinner);

		textView.setText(workorderCode);

		commentEdit = (EditText) findViewById(R.id.return_order_comment);
		// The same TextView variable is reused to show the logged-in staff name from the session.
		textView = (TextView) findViewById(R.id.accept_order_staff_tv);
		textView.setText(session.getStaffInfo().getStaffName());
		showActionBar();

		// queryReasons runs last, so views and buttons are already bound when the reason request
		// starts and when its reply arrives asynchronously.
		initCallbacks();
		initButtons();
		queryReasons();
	}

	public void initButtons() {
		confirmButton = (Button) findViewById(R.id.confirm);
		// Confirm does not submit directly; only the positive button of the confirmation dialog
		// reaches submitReturn.
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(TuiDanActivity.this);
				builder.setMessage(TuiDanActivity.this.resources.getString(R.string.confirm_to_cancel_order));
				builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The confirmation dialog is dismissed first, so it is gone before
						// submitReturn shows the progress dialog.
						dialog.dismiss();
						submitReturn();
					}
				});
				builder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.buildAlertDialog().show();
			}
		});
		// This id comes from io.dcloud.R, not the app's R, so the layout must hold a view with
		// that id. Cancel finishes without calling setResult, so the caller receives the default
		// cancelled result.
		cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Each callback dismisses progressDialog before passing the reply on, so a dialog must already
	 * be created and shown when the matching request is sent.
	 */
	private void initCallbacks() {
		staffCallback = new JsonAjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleResponse(url, json, status);
			}

			public void handleResponse(String url, JSONObject json, AjaxStatus status) {
				progressDialog.dismiss();
				onStaffListLoaded(url, json, status);
			}
		};

		returnCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleResponse(url, json, status);
			}

			public void handleResponse(String url, JSONObject json, AjaxStatus status) {
				progressDialog.dismiss();
				onReturnSubmitted(url, json, status);
			}
		};
	}

	private void onStaffListLoaded(String url, JSONObject json, AjaxStatus status) {

		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject returnJson) throws Exception {
				JSONArray list = returnJson.optJSONArray("TIME_OUT_REASON_LIST");
				JSONArray mainlist = returnJson.optJSONArray("MAINTAIN_STAFF_LIST");
				String recover_staff = returnJson.getString("RECOVER_CONFIRM_STAFF");
				String recover_time = returnJson.optString("RECOVER_TIME", "");
				String mobile_phone = returnJson.optString("CONFIRM_TEL", "");
				reasonEdit.setVisibility(View.VISIBLE);
				for (int i = 0; i < mainlist.length(); i++) {
					JSONObject json = mainlist.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("STAFF_ID", json.getString("StaffId"));
					map.put("STAFF_NAME", json.getString("StaffName"));
					map.put("STAFF_TEL", json.getString("StaffTel"));
					staffList.add(map);
				}

				staffAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				staffSpinner.setAdapter(staffAdapter);
				staffSpinner.setVisibility(View.VISIBLE);
			}

		};

		LoginCheckCallback logincheck = new LoginCheckCallback(this);
		logincheck.handleResponse(url, json, status, handler);
	}

	/**
	 * Builds the return request from the intent extras, the session and the form, signs it
	 * together with the URL, shows the progress dialog and sends it; the reply reaches
	 * onReturnSubmitted.
	 */
	private void submitReturn() {
		JSONObject paramJson = new JSONObject();
		Map<String, Object> params = null;

		try {
			paramJson.put("WorkOrderID", workOrderId);
			paramJson.put("UseName", session.getStaffInfo().getUsername().toString());
			// FinishTime and OperTime are formatted from two separate new Date() calls, so they
			// can differ by the time elapsed between those calls.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			paramJson.put("FinishTime", formatter.format(new Date()));
			// The same comment text is sent twice, as Comments and again as ReasonDesc.
			paramJson.put("Comments", commentEdit.getText());
			paramJson.put("ServiceName", "BACKORDER");
			paramJson.put("InfType", "1004");
			paramJson.put("InfSeq", orderId);
			paramJson.put("ProduceNo", workorderCode);
			// reasonCode is null until a reason is selected; in that case put drops the ReasonCode
			// key from the request.
			paramJson.put("ReasonCode", reasonCode);
			paramJson.put("ReasonDesc", commentEdit.getText());
			paramJson.put("OrgName", session.getDefaultJob().getOrgName());

			paramJson.put("StaffName", session.getStaffInfo().getUsername().toString());
			paramJson.put("OperTime", formatter.format(new Date()));
			paramJson.put("Note1", "");
			paramJson.put("Note2", "");
			String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/kt/workorder/return";
			// The signing call receives the URL as well as the JSON, unlike the plain createParams
			// used by the detail screen.
			params = RequestBuilder.createSignedParams(url, paramJson);
			progressDialog = createProgressDialog(R.string.submitting_and_wait);
			progressDialog.show();
			// A new callback is built on every submit and replaces returnCallback; like the
			// earlier one, it dismisses the dialog and then calls onReturnSubmitted.
			returnCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					handleResponse(url, json, status);
				}

				public void handleResponse(String url, JSONObject json, AjaxStatus status) {
					progressDialog.dismiss();
					onReturnSubmitted(url, json, status);
				}
			};
			Log.e("请求参数", paramJson.toString());
			query.ajax(url, params, JSONObject.class, returnCallback);

		} catch (JSONException e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
	}

	/**
	 * Shows a wait dialog with the given text. Cancelling it, for example with the back key,
	 * cancels the ajax requests issued through query and dismisses the dialog.
	 */
	private Dialog createProgressDialog(int stringResId) {
		Dialog dialog = new DialogFactory().createWaitDialog(this, resources.getString(stringResId));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * LoginCheckCallback checks the reply and passes it to the handler. On success the handler
	 * shows a confirmation, sets the result and closes the screen.
	 */
	private void onReturnSubmitted(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject returnJson) throws Exception {
				Dialog dialog = new DialogFactory().createConfirmDialog(TuiDanActivity.this, "提示",
						resources.getString(R.string.opt_success), "确定");
				dialog.show();
				// setResult comes before finish so the caller receives ToggleState.ENABLED's int
				// value as the result code.
				setResult(BaseConstants.ToggleState.ENABLED.intValue());
				finish();
			}
		};
		LoginCheckCallback logincheck = new LoginCheckCallback(this);
		logincheck.handleResponse(url, json, status, handler);
	}

	/**
	 * Requests the return reasons for this work order using the work order ID and the username.
	 * The reply goes through reasonCallback to submitCallRecord; a JSONException is only printed.
	 */
	public void queryReasons() {
		JSONObject paramJson = new JSONObject();
		Map<String, Object> params = null;

		try {
			paramJson.put("WorkOrderID", workOrderId);
			paramJson.put("UseName", session.getStaffInfo().getUsername().toString());
			String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/kt/jiankong/reason/query";

			params = RequestBuilder.createSignedParams(url, paramJson);
			// This reassigns the shared progressDialog field, so the callback dismisses whichever
			// dialog was created last.
			progressDialog = createProgressDialog(R.string.submitting_and_wait);
			progressDialog.show();
			reasonCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					handleResponse(url, json, status);
				}

				public void handleResponse(String url, JSONObject json, AjaxStatus status) {
					progressDialog.dismiss();
					submitCallRecord(url, json, status);
				}
			};
			Log.e("请求参数", paramJson.toString());
			query.ajax(url, params, JSONObject.class, reasonCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the reason spinner from the reason query reply. Each ReasonList entry becomes a map of
	 * ReasonId and ReasonName, and the selected entry's id is stored in reasonCode. The error and
	 * exception overrides only delegate to the base handler.
	 */
	protected void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onResultError(int retcode, String message) {
				super.onResultError(retcode, message);
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onSuccess(JSONObject returnJson) throws Exception {
				Log.e("returnJson", returnJson.toString());
				JSONArray list = returnJson.optJSONArray("ReasonList");
				// If ReasonList is missing or empty, the method returns early, leaving the spinner
				// without an adapter and reasonCode null.
				int size = list == null ? 0 : list.length();
				if (list == null || size == 0)
					return;
				final List<Map<String, String>> reasons = new ArrayList<Map<String, String>>(size);
				for (int i = 0; i < size; i++) {

					JSONObject json = list.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					// optString with "" means an entry that lacks a field still gets a row,
					// showing blank text.
					map.put("ReasonId", json.optString("ReasonId", ""));
					map.put("ReasonName", json.optString("ReasonName", ""));

					reasons.add(map);
				}
				// Each xj_reson_item row shows ReasonId in resonId and ReasonName in resonName.
				SimpleAdapter simpleAdp = new SimpleAdapter(TuiDanActivity.this, reasons, R.layout.xj_reson_item,
						new String[] { "ReasonId", "ReasonName" }, new int[] { R.id.resonId, R.id.resonName });
				reasonSpinner.setAdapter(simpleAdp);
				reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The adapter is backed by the captured reasons list, so the selected
						// position indexes it directly; for example, position 2 stores the third
						// entry's ReasonId.
						reasonCode = reasons.get(position).get("ReasonId").toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		};
		LoginCheckCallback logincheck = new LoginCheckCallback(this);
		logincheck.handleResponse(url, json, status, handler);
	}
}
