/*
 * Collects a hang-up request for a work order. It reads the order identifiers from the launching
 * intent and loads the hang-up reasons from the server into a spinner. The user then picks a
 * hang-up time and an unhang time with date-time pickers. After a confirmation dialog,
 * submitHangup validates both times against the clock and each other, then posts a signed JSON
 * request. The reason code is shared state: reason loading sets it, the spinner listener updates
 * it, and submission reads it. A successful reply sets a result code and closes the screen.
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

/**
 * 可以进行挂起申请的
 */
public class HangupApplyActivity extends BaseActivity {
	/**
	 * Tag for the request JSON that is logged just before the hang-up request is sent.
	 */
	private static final String logTag = HangupApplyActivity.class
			.getSimpleName();

	private Button confirmBtn;
	private Button cancelBtn;
	private Resources resources;
	private String workOrderId;
	private String workOrderCode;
	private String orderId;
	private EditText commentEt;
	private EditText startTimeView;
	private EditText endTimeView;
	private Button beginTimeBtn;
	private Button endTimeBtn;

	private String isPause;
	private EditText maintainStaffView;
	private AjaxCallback<JSONObject> staffCallback; // 员工号查询回调
	private AjaxCallback<JSONObject> hangupCallback; // 挂起提交请求

	/**
	 * One field serves every request; each request replaces it, and every callback dismisses
	 * whichever dialog the field holds when the reply arrives.
	 */
	private Dialog loadingDialog;
	private Session session;
	private Spinner staffSpinner;
	private ArrayAdapter<String> staffAdapter;

	/**
	 * Spinner labels, index-aligned with reasonList; when the server returns no reasons it holds a
	 * single placeholder label instead.
	 */
	protected String[] reasons;
	private Spinner reasonSpinner;
	private ArrayAdapter<String> reasonAdapter;

	private AjaxCallback<JSONObject> reasonCallback; // 挂起原因查询回调

	private int mode = 1;
	private List<Map<String, String>> maintainStaffList = new ArrayList<Map<String, String>>();
	/**
	 * Sent under the key "QueryFlay" in the reason query made by loadReasons.
	 */
	private String queryFlag = "1";
	/**
	 * Taken from the intent extras and forwarded unchanged as "OrderClass" in the hang-up request.
	 */
	private String orderClass = null;
	/**
	 * One map per reason, holding RETURN_REASON_CODE and RETURN_REASON_NAME; position i matches
	 * spinner position i, so the selection listener can look up the code directly.
	 */
	private List<Map<String, String>> reasonList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.xj_workorder_hangup_apply);
		setupActionBar("申请挂起", true, false);
		resources = getResources();
		session = SessionManager.getInstance().getSession();

		// The launching intent must carry extras; getExtras() returns null otherwise and the reads
		// below would fail.
		Bundle bundle = getIntent().getExtras();
		workOrderId = bundle.getString("WorkOrderID");
		workOrderCode = bundle.getString("WorkOrderCode");

		TextView workOrderCodeTv = (TextView) findViewById(R.id.workorder_code_content_tv);
		TextView staffNameTv = (TextView) findViewById(R.id.accept_order_staff_tv);
		// Requires a logged-in session with staff info, because the name is read directly without
		// a null check.
		staffNameTv.setText(session.getStaffInfo().getStaffName());

		orderId = bundle.getString("OrderID");
		commentEt = (EditText) findViewById(R.id.return_order_comment);

		isPause = bundle.getString("IsPause");
		orderClass = bundle.getString("OrderClass");

		// The reason spinner is bound to the layout id accept_order_staff_spinner.
		reasonSpinner = (Spinner) findViewById(R.id.accept_order_staff_spinner);
		workOrderCodeTv.setText(workOrderCode);
		startTimeView = (EditText) this.findViewById(R.id.task_start_time_view);
		endTimeView = (EditText) this.findViewById(R.id.task_end_time_view);
		beginTimeBtn = (Button) this.findViewById(R.id.task_plan_btnBeginTime);
		endTimeBtn = (Button) this.findViewById(R.id.task_plan_btnEndTime);

		// 计划开始时间按钮绑定时间监听
		startTimeView.setOnClickListener(dateClickListener);
		beginTimeBtn.setOnClickListener(dateClickListener);
		// 解挂时间按钮绑定时间监听
		endTimeView.setOnClickListener(dateClickListener);
		endTimeBtn.setOnClickListener(dateClickListener);

		// loadReasons runs last, after the buttons are wired, and immediately shows a loading
		// dialog while the reason list is fetched.
		initCallbacks();
		initButtons();
		loadReasons();

	}

	// 设置按钮监听
	public void initButtons() {
		confirmBtn = (Button) findViewById(R.id.confirm);
		// Validation is deliberately deferred: the confirm button only asks for confirmation, and
		// submitHangup checks the times after the user accepts.
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
						HangupApplyActivity.this);
				builder.setMessage(
						resources.getString(R.string.confirm_to_hangup_order));
				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								submitHangup();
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

		// Leaves without calling setResult, so the caller receives the default cancelled result.
		cancelBtn = (Button) findViewById(io.dcloud.R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	// 挂起时间和解挂时间的选择监听
	private View.OnClickListener dateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View btn) {
			// Each case seeds the picker with the current time in yyyy-MM-dd HH:mm:ss.
			// submitHangup parses the fields with that same pattern, so the picker and the parser
			// must keep one format.
			switch (btn.getId()) {
			case R.id.task_plan_btnBeginTime:
				hideIM(btn);
				DialogFactory df = new DialogFactory();
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String currentTime = sf.format(new Date());
				df.createDateTimePickerDialog(HangupApplyActivity.this, startTimeView, currentTime)
						.show();
				break;
			case R.id.task_start_time_view:
				hideIM(btn);
				DialogFactory discdf = new DialogFactory();
				SimpleDateFormat discsf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String discurrentTime = discsf.format(new Date());
				discdf.createDateTimePickerDialog(HangupApplyActivity.this, startTimeView, discurrentTime)
						.show();
				break;
			case R.id.task_end_time_view:
				hideIM(btn);
				DialogFactory pldf = new DialogFactory();
				SimpleDateFormat plsf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String plcurrentTime = plsf.format(new Date());
				pldf.createDateTimePickerDialog(HangupApplyActivity.this, endTimeView, plcurrentTime)
						.show();
				break;
			case R.id.task_plan_btnEndTime:
				hideIM(btn);
				DialogFactory pldf1 = new DialogFactory();
				SimpleDateFormat plsf1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String plcurrentTime1 = plsf1.format(new Date());
				pldf1.createDateTimePickerDialog(HangupApplyActivity.this, endTimeView,
						plcurrentTime1).show();

			}
		}
	};

	/**
	 * Validates in a fixed order and shows the first failing prompt. The order is: hang-up time
	 * empty, hang-up time before now, unhang time empty, unhang time before now, unhang time
	 * before hang-up time. Only input that passes every check is sent. Example: at 10:00, a
	 * hang-up time of 10:30 with an unhang time of 10:15 passes the "now" checks but fails the
	 * last one. Equal hang-up and unhang times are accepted because the comparison is strict.
	 */
	private void submitHangup() {

		JSONObject requestJson = new JSONObject();

		try {
			if (startTimeView.getText() != null) {
				SimpleDateFormat pauseTimeFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String pauseTimeText = startTimeView.getText().toString();
				if (pauseTimeText.equals("")) {

					DialogFactory df = new DialogFactory();
					df.createConfirmDialog(HangupApplyActivity.this, "提示", "请选择挂起时间!", "确定").show();

				} else {
					// Text that does not match the pattern throws ParseException, which falls
					// through to the generic catch and shows the unknown-error dialog.
					Date pauseTime = pauseTimeFormat.parse(pauseTimeText);
					Date currentTime = new Date();
					long pauseMillis = pauseTime.getTime();
					long nowMillis = currentTime.getTime();
					long millisUntilPause = pauseMillis - nowMillis;

					// A difference of exactly 0 ms is allowed; a time one minute in the past gives
					// -60000 and is rejected.
					if (millisUntilPause < 0L) {

						DialogFactory df = new DialogFactory();
						df.createConfirmDialog(HangupApplyActivity.this, "提示", "挂起时间要大于当前时间!",
								"确定").show();

					} else {

						if (endTimeView.getText() != null) {
							SimpleDateFormat unpauseTimeFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String unpauseTimeText = endTimeView.getText().toString();
							if (unpauseTimeText.equals("")) {
								DialogFactory df = new DialogFactory();
								df.createConfirmDialog(HangupApplyActivity.this, "提示", "请选择解挂时间!",
										"确定").show();

							} else {
								Date unpauseTime = unpauseTimeFormat.parse(unpauseTimeText);
								Date unpauseNow = new Date();
								long unpauseMillis = unpauseTime.getTime();
								long unpauseNowMillis = unpauseNow.getTime();
								long millisUntilUnpause = unpauseMillis - unpauseNowMillis;

								if (millisUntilUnpause < 0L) {

									DialogFactory df = new DialogFactory();
									df.createConfirmDialog(HangupApplyActivity.this, "提示",
											"解挂时间要大于当前时间!", "确定").show();

								} else if (unpauseMillis < pauseMillis) {

									DialogFactory df = new DialogFactory();
									df.createConfirmDialog(HangupApplyActivity.this, "提示",
											"解挂时间不能早于挂起时间!", "确定").show();

								} else {

									requestJson.put("WorkOrderID",
											workOrderId);

									requestJson.put("UseName", session
											.getStaffInfo().getUsername().toString());
									requestJson.put(
											"PauseComments",
											commentEt.getText());
									SimpleDateFormat sf = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");

									requestJson.put("PauseTime",
											startTimeView.getText());

									requestJson.put("UnPauseTime",
											endTimeView.getText());
									requestJson.put("OrderID",
											orderId);
									// reasonId is the code of the selected reason, or the first
									// reason by default. It stays null when the reason list was
									// empty or never loaded.
									requestJson.put("PasuReasonId",
											reasonId);

									requestJson.put("OrderClass",
											orderClass);

									String url = "http://203.0.113.1:8080/MOBILE/api/client/xj/workorder/barrier/hangupapply";

									// The signed parameter map is built from the URL and the full
									// JSON, so every field must be put before this call.
									Map<String, Object> params = RequestBuilder
											.createSignedParams(url, requestJson);

									loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
									loadingDialog.show();

									// Replaces the callback made in initCallbacks with an
									// equivalent one that dismisses the current loading dialog
									// before handling the reply.
									hangupCallback = new JsonAjaxCallback<JSONObject>() {
										@Override
										public void callback(String url,
												org.json.JSONObject json,
												AjaxStatus status) {

											loadingDialog.dismiss();
											onHangupResult(url, json, status);
										}
									};

									Log.e(logTag, "请求参数json:"
											+ requestJson.toString());

									// query is inherited from BaseActivity; the reply arrives on
									// hangupCallback.
									query.ajax(url, params, JSONObject.class,
											hangupCallback);

								}
							}
						} else {

							DialogFactory df = new DialogFactory();
							df.createConfirmDialog(HangupApplyActivity.this, "提示", "请选择解挂时间!", "确定")
									.show();

						}

					}
				}
			} else {

				DialogFactory df = new DialogFactory();
				df.createConfirmDialog(HangupApplyActivity.this, "提示", "请选择挂起时间!", "确定").show();

			}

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
	 * Written by the reason loader and the spinner listener, read only when the request is built.
	 */
	private String reasonId;

	/**
	 * Creates the staff and hang-up reply handlers. Each dismisses the shared loading dialog
	 * before delegating to its result method.
	 */
	private void initCallbacks() {
		staffCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, org.json.JSONObject json,
					AjaxStatus status) {

				loadingDialog.dismiss();
				onStaffResult(url, json, status);
			}
		};

		hangupCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, org.json.JSONObject json,
					AjaxStatus status) {
				loadingDialog.dismiss();
				onHangupResult(url, json, status);
			}
		};
	}

	/**
	 * The dialog text always comes from R.string.loading_and_wait. Cancelling the dialog, for
	 * example with the back key, calls query.ajaxCancel so the pending request is abandoned.
	 */
	private Dialog createLoadingDialog(int resId) {
		DialogFactory df = new DialogFactory();
		Dialog dialog = df.createWaitDialog(HangupApplyActivity.this,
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
	 * LoginCheckCallback inspects the reply and routes a success to onSuccess. There, confirming
	 * the dialog sets the ENABLED result code before finishing, which tells the caller the order
	 * was hung up.
	 */
	private void onHangupResult(String url, org.json.JSONObject json,
			AjaxStatus status) {

		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(org.json.JSONObject json) throws Exception {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
						HangupApplyActivity.this);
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

	/**
	 * Copies each MAINTAIN_STAFF_LIST entry into a map keyed STAFF_ID, STAFF_NAME and STAFF_TEL,
	 * appends it to maintainStaffList, then shows the staff spinner.
	 * getString("RECOVER_CONFIRM_STAFF") throws if that key is absent, which ends onSuccess before
	 * any list is read.
	 */
	private void onStaffResult(String url, org.json.JSONObject json,
			AjaxStatus status) {

		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(org.json.JSONObject json) throws Exception {

				// 超时原因列表
				JSONArray TimeOutArray = json
						.optJSONArray("TIME_OUT_REASON_LIST");
				// 维护人员列表
				JSONArray maintainStaffArray = json
						.optJSONArray("MAINTAIN_STAFF_LIST");
				// 提交时候的员工
				json.getString("RECOVER_CONFIRM_STAFF");

				json.optString("RECOVER_TIME", "");
				json.optString("CONFIRM_TEL", "");
				maintainStaffView.setVisibility(View.VISIBLE);

				// Entries are appended without clearing the list first, so a second successful
				// reply adds to the earlier entries.
				for (int i = 0; i < maintainStaffArray.length(); i++) {
					JSONObject jo = maintainStaffArray.getJSONObject(i);
					Map<String, String> staffData = new HashMap<String, String>();
					staffData.put("STAFF_ID",
							jo.getString("StaffId"));
					staffData.put("STAFF_NAME",
							jo.getString("StaffName"));
					staffData.put("STAFF_TEL",
							jo.getString("StaffTel"));
					maintainStaffList.add(staffData);
				}
				// 显示员工姓名
				staffAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				staffSpinner.setAdapter(staffAdapter);

				staffSpinner.setVisibility(View.VISIBLE);
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}

	/**
	 * Posts the query flag and work order id. The reply is handled by submitCallRecord through
	 * reasonCallback. A JSONException here is only printed, so no dialog appears and the spinner
	 * stays empty.
	 */
	public void loadReasons() {
		// 查询挂起申请原因
		JSONObject requestJson = new JSONObject();

		try {
			requestJson.put("QueryFlay", queryFlag);
			requestJson.put("WorkOrderID", workOrderId);

			String url = "http://203.0.113.1:8080/MOBILE/api/client/xj/hangup/solution/reason";

			Map<String, Object> params = RequestBuilder
					.createSignedParams(url, requestJson);

			loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
			loadingDialog.show();

			reasonCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, org.json.JSONObject json,
						AjaxStatus status) {

					loadingDialog.dismiss();
					submitCallRecord(url, json, status);
				}
			};

			Log.e("挂起申请原因参数", requestJson.toString());

			query.ajax(url, params, JSONObject.class, reasonCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 处理挂起申请原因的查询结果
	protected void submitCallRecord(String url, org.json.JSONObject json,
			AjaxStatus status) {

		// The overridden error hooks only delegate to ResultHandler's default behaviour; onSuccess
		// fills the reason spinner.
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onResultError(int retCode, String msg) {
				super.onResultError(retCode, msg);
			}

			@Override
			protected void onException(Exception ex) {
				super.onException(ex);
			}

			@Override
			protected void onSuccess(org.json.JSONObject json) throws Exception {

				Log.e("returnJson", json.toString());

				// 原因列表
				JSONArray reasonArray = json
						.optJSONArray("CANCEL_REASON_LIST");

				// With reasons present, labels and code maps are filled in parallel and the first
				// code is preselected, so reasonId is set even if the user never touches the
				// spinner. With none, a single placeholder label is shown and reasonList stays
				// empty.
				if (reasonArray.length() > 0) {
					// 挂起申请原因
					reasons = new String[reasonArray.length()];

					for (int m = 0; m < reasonArray.length(); m++) {
						JSONObject jo = reasonArray.getJSONObject(m);
						Map<String, String> reason = new HashMap<String, String>();
						reason.put("RETURN_REASON_CODE",
								jo.getString("ReasonCode"));
						reason.put("RETURN_REASON_NAME",
								jo.getString("ReasonName"));
						reasonList.add(reason);
						reasons[m] = jo.getString("ReasonName");
					}
					// Example: reasons A (code 01) and B (code 02) give labels [A, B] and reasonId
					// 01 until B is chosen.
					reasonId = reasonList.get(0).get(
							"RETURN_REASON_CODE");

				} else {

					reasons = new String[1];
					reasons[0] = "暂无挂起申请原因";
				}

				reasonAdapter = new ArrayAdapter<String>(
						HangupApplyActivity.this,
						android.R.layout.simple_spinner_item, reasons);

				reasonAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				reasonSpinner.setAdapter(reasonAdapter);
				reasonSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// 无原因时只有提示项，没有对应的原因编码
								if (position < reasonList.size()) {
									// With the placeholder alone, position 0 is not less than size
									// 0, so this line is skipped and reasonId keeps its value.
									reasonId = reasonList.get(position)
											.get("RETURN_REASON_CODE")
											.toString();
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
			}
		};

		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}
}
