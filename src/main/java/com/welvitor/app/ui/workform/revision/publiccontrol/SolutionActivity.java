/*
 * Screen for recording a 解挂 on a work order: it shows the order code and the current staff name,
 * loads the allowed reasons from the server into a spinner, and posts the chosen reason and a
 * comment back. onCreate reads the intent extras and immediately starts the reason request; its
 * response fills reasonList, reasonItems and selectedReasonCode. The confirm button asks for
 * confirmation and then calls submitSolution, which sends a signed JSON payload built from those
 * fields. Every request replaces the shared loadingDialog field, and each callback dismisses
 * whatever that field holds when the response arrives. On success the activity sets a result code
 * and finishes.
 */
package com.welvitor.app.ui.workform.revision.publiccontrol;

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
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolutionActivity extends BaseActivity {

	private static final String TAG = SolutionActivity.class.getSimpleName();

	private Resources resources;
	private int pageIndex = 1;

	private Session session;

	private String workOrderId;
	private String workOrderCode;

	private Dialog loadingDialog;
	private EditText commentEdit;

	/**
	 * Filled only by handleStaffList, one map per staff entry keyed STAFF_ID, STAFF_NAME and
	 * STAFF_TEL.
	 */
	private List<Map<String, String>> staffList = new ArrayList<Map<String, String>>();
	/**
	 * Holds reason maps in the same order as reasonItems, so spinner position i matches reasonList
	 * index i whenever the server returned reasons.
	 */
	private List<Map<String, String>> reasonList = new ArrayList<Map<String, String>>();
	private ArrayAdapter<String> staffAdapter;
	private EditText staffInput; // 责任人Input
	private Spinner staffSpinner; // 责任人Spinner
	/**
	 * Sent under the key "QueryFlay" with the reason request; it stays "0" in this class.
	 */
	private String queryFlag = "0";
	private String orderClass = null; // 工单结构分类

	private Button confirmButton;
	private Button cancelButton;
	private String orderId;
	/** 解挂原因数据模型 **/
	protected String[] reasonItems;

	/** 解挂原因数据列表显示适配器 **/
	private ArrayAdapter<String> reasonAdapter;
	private AjaxCallback<JSONObject> reasonCallback;
	private Spinner reasonSpinner;
	/**
	 * Stays null until a reason response with at least one entry arrives; submitSolution sends it
	 * as the reason id.
	 */
	private String selectedReasonCode;
	/**是否来自解挂*/
	private String isPause;

	private AjaxCallback<JSONObject> staffCallback;
	private AjaxCallback<JSONObject> submitCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_workorder_solution);
		setupActionBar("解挂", true, false);
		resources = getResources();
		session = SessionManager.getInstance().getSession();
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras, because bundle is dereferenced without a check;
		// any key that is absent reads as null.
		workOrderId = bundle.getString("WorkOrderID");
		workOrderCode = bundle.getString("WorkOrderCode");
		TextView workorderCode = (TextView) this
				.findViewById(R.id.workorder_code_content_tv);
		TextView receiveStaff = (TextView) this
				.findViewById(R.id.accept_order_staff_tv);
		orderId = bundle.getString("OrderID");
		commentEdit = (EditText) findViewById(R.id.return_order_comment);
		isPause = bundle.getString("IsPause");
		orderClass = bundle.getString("OrderClass");
		reasonSpinner = (Spinner) findViewById(R.id.accept_order_staff_spinner);
		// Requires the session to already hold staff info, since getStaffInfo() is dereferenced
		// directly.
		receiveStaff.setText(session.getStaffInfo().getStaffName());
		workorderCode.setText(workOrderCode);
		// Callbacks and buttons are wired before loadHangupReasons starts, because its response
		// handling expects the spinner and views to be bound.
		initCallbacks();
		bindButtons();
		loadHangupReasons();
	}

	public void bindButtons() {
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Submission happens only from the dialog's positive button; the negative button
				// just closes the dialog.
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
						SolutionActivity.this);
				builder.setMessage(resources
						.getString(R.string.confirm_to_solution_order));
				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The confirmation dialog is dismissed before submitSolution shows
								// its own loading dialog, so the two never overlap.
								submitSolution();
							}
						});
				builder.setNegativeButtonResId(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.buildAlertDialog().show();
			}
		});
		// Leaves the screen without sending anything.
		cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initCallbacks() {
		// When a response arrives it closes the loading dialog first, then hands the raw response
		// to handleStaffList.
		staffCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleCallback(url, json, status);
			}

			public void handleCallback(String url, JSONObject json,
					AjaxStatus status) {
				loadingDialog.dismiss();
				handleStaffList(url, json, status);
			}
		};

		// submitSolution replaces this instance with an equivalent one before every request.
		submitCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleCallback(url, json, status);
			}

			public void handleCallback(String url, JSONObject json,
					AjaxStatus status) {
				loadingDialog.dismiss();
				handleSubmitResult(url, json, status);
			}
		};

	}

	/**
	 * The response goes through LoginCheckCallback together with a ResultHandler; onSuccess maps
	 * each MAINTAIN_STAFF_LIST entry into staffList and then shows the staff input and spinner.
	 */
	private void handleStaffList(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				JSONArray recoverReasonArray = json
						.optJSONArray("TIME_OUT_REASON_LIST");
				JSONArray maintainStaffArray = json
						.optJSONArray("MAINTAIN_STAFF_LIST");
				// Unlike the optString reads below, getString throws JSONException when
				// RECOVER_CONFIRM_STAFF is missing.
				String confirmStaffId = json.getString("RECOVER_CONFIRM_STAFF");
				String recoverTime = json.optString("RECOVER_TIME", "");
				String tel = json.optString("CONFIRM_TEL", "");
				staffInput.setVisibility(View.VISIBLE);
				for (int i = 0; i < maintainStaffArray.length(); i++) {
					JSONObject staff = maintainStaffArray.getJSONObject(i);
					Map<String, String> item = new HashMap<String, String>();
					item.put("STAFF_ID", staff.getString("StaffId"));
					item.put("STAFF_NAME", staff.getString("StaffName"));
					item.put("STAFF_TEL", staff.getString("StaffTel"));
					staffList.add(item);
				}
				staffAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				staffSpinner.setAdapter(staffAdapter);
				staffSpinner.setVisibility(View.VISIBLE);
			}
		};
		LoginCheckCallback dealer = new LoginCheckCallback(this);
		dealer.handleResponse(url, json, status, handler);
	}

	/**
	 * Builds the payload from the intent extras, the session user, the comment text and
	 * selectedReasonCode, signs it, and posts it with a loading dialog shown.
	 */
	private void submitSolution() {
		String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/workorder/barrier/solution";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("WorkOrderID", workOrderId);
			jsonObject.put("UseName", session.getStaffInfo().getUsername()
					.toString());
			jsonObject.put("UnpauseComments", commentEdit.getText());
			jsonObject.put("OrderID", orderId);
			// If no reason was ever loaded this value is null, and org.json's put with a null
			// value removes the key, so the field is left out of the payload.
			jsonObject.put("UnpasuReasonId", selectedReasonCode);
			jsonObject.put("OrderClass", orderClass);
			// The signed parameter map is built from both the URL and the JSON body, so both must
			// be final before this call.
			Map<String, Object> params = RequestBuilder
					.createSignedParams(url, jsonObject);
			// Overwrites the shared field; the callback dismisses whatever the field holds when
			// the response comes back.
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
					handleSubmitResult(url, json, status);
				}
			};
			Log.e(TAG, "请求参数json:" + jsonObject.toString());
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
	 * The wait dialog always shows the loading_and_wait text. Cancelling it cancels the pending
	 * request through query.ajaxCancel() and closes the dialog.
	 */
	private Dialog createLoadingDialog(int resId) {
		Dialog loadingDialog = new DialogFactory().createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return loadingDialog;
	}

	/**
	 * Only the success path is overridden; the result code is set only after the user taps confirm
	 * in the success dialog, right before finish.
	 */
	private void handleSubmitResult(String url, JSONObject json,
			AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
						SolutionActivity.this);
				builder.setMessage(resources
						.getString(R.string.opt_success));
				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {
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
		LoginCheckCallback dealer = new LoginCheckCallback(this);
		dealer.handleResponse(url, json, status, handler);
	}

	// 加载解挂原因
	public void loadHangupReasons() {
		String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/hangup/solution/reason";
		JSONObject jsonParam = new JSONObject();
		try {
			// queryFlag is always "0" here, and the order id lets the server pick reasons for this
			// order.
			jsonParam.put("QueryFlay", queryFlag);
			jsonParam.put("WorkOrderID", workOrderId);
			Map<String, Object> params = RequestBuilder.createSignedParams(url,
					jsonParam);
			loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
			loadingDialog.show();
			// Closes the loading dialog, then passes the response to submitCallRecord, which fills
			// the reason spinner.
			reasonCallback = new JsonAjaxCallback<JSONObject>() {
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
			Log.e("解挂原因参数", jsonParam.toString());
			query.ajax(url, params, JSONObject.class, reasonCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses CANCEL_REASON_LIST into reasonList and reasonItems, defaults selectedReasonCode to
	 * the first reason, and binds the spinner with a listener that keeps the code in step with the
	 * selection.
	 */
	protected void submitCallRecord(String url, JSONObject json,
			AjaxStatus status) {

		ResultHandler handler = new ResultHandler(this) {

			// Both overrides only delegate to ResultHandler's default error and exception
			// handling.
			@Override
			protected void onResultError(int resultCode, String resultMessage) {
				super.onResultError(resultCode, resultMessage);
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				Log.e("returnJson", json.toString());
				JSONArray reasonArray = json
						.optJSONArray("CANCEL_REASON_LIST");
				// For example, with three reasons, reasonItems gets three names, reasonList gets
				// three maps in the same order, and selectedReasonCode becomes the first code,
				// matching the spinner's initial position 0.
				if (reasonArray.length() > 0) {

					reasonItems = new String[reasonArray.length()];
					for (int i = 0; i < reasonArray.length(); i++) {
						JSONObject reason = reasonArray.getJSONObject(i);
						Map<String, String> item = new HashMap<String, String>();
						item.put("RETURN_REASON_CODE",
								reason.getString("ReasonCode"));
						item.put("RETURN_REASON_NAME",
								reason.getString("ReasonName"));
						reasonList.add(item);

						reasonItems[i] = reason.getString("ReasonName");
					}
					selectedReasonCode = reasonList.get(0).get(
							"RETURN_REASON_CODE");
				} else {
					// With no reasons, the spinner shows one placeholder name. reasonList stays
					// empty and selectedReasonCode keeps its earlier value, which is null on the
					// first load.
					reasonItems = new String[1];
					reasonItems[0] = "暂无解挂原因";
				}
				// 显示数据列表
				reasonAdapter = new ArrayAdapter<String>(
						SolutionActivity.this,
						android.R.layout.simple_spinner_item, reasonItems);// 数据模型
				reasonAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 指定列表样式
				// Setting the adapter makes the spinner select position 0, which triggers
				// onItemSelected for that position.
				reasonSpinner.setAdapter(reasonAdapter);// 配置适配器

				// 注册数据列表项更改监听器，当选择某个列表项时回调该监听器
				reasonSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							// 当选择列表某项时回调该方法
							@Override
							public void onItemSelected(AdapterView<?> adapter,
									View view, int position, long id) {
								// the placeholder item has no reason code behind it
								if (position < reasonList.size()) {
									// The position indexes reasonList directly; this works because
									// reasonItems and reasonList were filled in the same order.
									selectedReasonCode = reasonList.get(position)
											.get("RETURN_REASON_CODE").toString();
								}
							}

							// When nothing is selected, the previously chosen code is kept.
							@Override
							public void onNothingSelected(AdapterView<?> view) {
							}
						});
			}
		};
		// The response and its status go to LoginCheckCallback, which decides which of the
		// handler's methods runs.
		LoginCheckCallback dealer = new LoginCheckCallback(this);
		dealer.handleResponse(url, json, status, handler);
	}
}
