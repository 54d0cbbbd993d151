/*
 * An Android screen for suspending a work order until a chosen resume time. onCreate reads the
 * order identifiers from the intent extras, shows the order code and staff name, prefills the time
 * field with the current time and requests the list of suspend reasons, which then fills the
 * reason spinner. The confirm button asks for confirmation, and submitHangup checks the time and
 * posts a signed JSON request; on success the screen sets its result and closes. All requests
 * share the progressDialog field, and selectedReasonCode is written by the reason response and the
 * spinner, then read at submit.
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
import com.welvitor.app.util.DateUtil;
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

public class HangupActivity extends BaseActivity {

	private static final String logTag = HangupActivity.class.getSimpleName();
	private Spinner reasonSpinner = null;
	private EditText staffSection = null;
	private EditText commentEdit = null;
	private EditText startTimeEdit = null;
	private Button beginTimeButton = null;
	private Button cancelButton = null;
	private Button confirmButton = null;
	private int defaultFlag = 1;
	private List<Map<String, String>> staffList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> reasonList = new ArrayList<Map<String, String>>();
	private ArrayAdapter<String> reasonAdapter;
	/**
	 * Labels for the reason spinner, in the same order as reasonList; when the server returns no
	 * reasons it holds one placeholder label instead.
	 */
	protected String[] reasonNames;
	private String workOrderId;
	private String workOrderCode;
	private ArrayAdapter<String> staffAdapter;
	private Spinner staffSpinner;
	private AjaxCallback<JSONObject> staffCallback;
	/**
	 * The single loading dialog used by every request; each response callback dismisses whatever
	 * dialog this field holds when the response arrives.
	 */
	private Dialog progressDialog;
	private AjaxCallback<JSONObject> hangupCallback;
	private AjaxCallback<JSONObject> reasonCallback;
	private Session session;
	/**
	 * Sent under the key QueryFlay in the reason-list request.
	 */
	private String queryFlag = "1";
	private String orderClass = null;
	private Resources resources;
	private String orderId;
	/**
	 * Stays null until the reason list arrives with at least one entry; it is sent as
	 * PauseReasonId on submit.
	 */
	private String selectedReasonCode;
	private String isPause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_workorder_hangup);
		setupActionBar("挂起", true, false);
		resources = getResources();
		// The session supplies the staff name shown here and the username sent with the suspend
		// request.
		session = SessionManager.getInstance().getSession();

		// Init Layout
		Bundle b = getIntent().getExtras();
		// The launching intent is expected to carry the WorkOrderID, WorkOrderCode, OrderID,
		// IsPause and OrderClass extras; a missing key reads as null.
		workOrderId = b.getString("WorkOrderID");
		workOrderCode = b.getString("WorkOrderCode");
		TextView orderCodeTv = (TextView) findViewById(R.id.workorder_code_content_tv);
		TextView staffNameTv = (TextView) findViewById(R.id.accept_order_staff_tv);
		staffNameTv.setText(session.getStaffInfo().getStaffName());
		orderId=b.getString("OrderID");
		commentEdit = (EditText) findViewById(R.id.return_order_comment);
		isPause=b.getString("IsPause");
		orderClass=b.getString("OrderClass");
		// The reason spinner is bound to the layout view with id accept_order_staff_spinner.
		reasonSpinner = (Spinner) findViewById(R.id.accept_order_staff_spinner);
		orderCodeTv.setText(workOrderCode);
		
		startTimeEdit=(EditText)findViewById(R.id.task_start_time_view);
		beginTimeButton=(Button)findViewById(R.id.task_plan_btnBeginTime);
		// submitHangup parses this text with the yyyy-MM-dd HH:mm:ss pattern, so the prefilled
		// value and picker output must match that pattern.
		startTimeEdit.setText(DateUtil.currentTime());
		
		// Both the text field and the button open the same date-time picker, so the time can only
		// be set through it.
		startTimeEdit.setOnClickListener(dateClickListener);
		beginTimeButton.setOnClickListener(dateClickListener);
		
		// Callbacks are prepared before the reason request below starts.
		initCallbacks();
		setupButtons();

		// Starts the reason request at once; its loading dialog covers the screen until the
		// response arrives.
		loadHangupReasons();
	}

	//按钮监听事件
	public void setupButtons() {
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(HangupActivity.this);
				builder.setMessage(resources.getString(R.string.confirm_to_hangup_order));
				builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						// The confirmation dialog is dismissed first so it does not stay behind
						// the loading dialog that submitHangup opens.
						dialog.dismiss();
						submitHangup();
					}
				});
				builder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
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

	
	
	//日期
	private View.OnClickListener dateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.task_plan_btnBeginTime:
				// The picker starts at the current time, not at the value already in the field.
				String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				DialogFactory beginDlg = new DialogFactory();
				beginDlg.createDateTimePickerDialog(HangupActivity.this, startTimeEdit, currentTime).show();
			    break;
			case R.id.task_start_time_view:
			    hideIM(view);
				String currentTimed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				DialogFactory DlgDate = new DialogFactory();
				DlgDate.createDateTimePickerDialog(HangupActivity.this, startTimeEdit, currentTimed).show();
			    break;	
			
			default:
				break;
			}
		}
	};
	
	/**
	 * Checks the chosen time, builds the request body, signs it and sends it asynchronously; the
	 * method returns before the server answers.
	 */
	private void submitHangup() {
		JSONObject requestJson = new JSONObject();
		try {
			if(startTimeEdit.getText()!=null){
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				String endtime=startTimeEdit.getText().toString();
				// An empty time shows a prompt and returns without sending anything.
				if(endtime.equals("")){
					DialogFactory timeDialogFactory = new DialogFactory();
					
					timeDialogFactory.createConfirmDialog(this, "提示", "请选择解挂时间!", "确定").show();
					return;
				}
				// A text that does not match the pattern throws ParseException, which the generic
				// catch below reports as an unknown error.
				long longEndtime=sdf.parse(endtime).getTime();
				long longCurrentTime=new Date().getTime();//获取现在时间
				// Resume time minus now: a time two hours ahead gives 7,200,000 and passes; an
				// untouched prefilled time of 10:00:00 submitted at 10:00:00.400 gives -400 and is
				// rejected. Zero passes, because only negative values are refused.
				long remainingMillis=longEndtime-longCurrentTime;
				if(remainingMillis<0){
					DialogFactory timeDialogFactory = new DialogFactory();
					timeDialogFactory.createConfirmDialog(this, "提示", "解挂时间要大于当前时间!", "确定").show();
					return;
				}
				requestJson.put("WorkOrderID", workOrderId);
				requestJson.put("UseName", session.getStaffInfo().getUsername().toString());
				requestJson.put("PauseComments", commentEdit.getText());
				SimpleDateFormat simpleDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				requestJson.put("PauseTime",startTimeEdit.getText());
				requestJson.put("OrderID", orderId);
				// With Android's org.json, putting a null value removes the key, so when no reason
				// was loaded the request carries no PauseReasonId.
				requestJson.put("PauseReasonId", selectedReasonCode);
				requestJson.put("OrderClass", orderClass);
				// The signed parameters are built from the same URL and body that are sent below.
				Map<String, Object> signedParams = RequestBuilder.createSignedParams(
						"http://203.0.113.10:8080/MOBILE/api/client/xj/workorder/barrier/hangup", requestJson);
				// Cancelling this dialog also cancels the pending request through
				// createLoadingDialog's cancel listener.
				progressDialog = createLoadingDialog(R.string.submitting_and_wait);
				progressDialog.show();
				// The response is routed through this callback, which dismisses the loading dialog
				// before delegating to onHangupResult.
				hangupCallback = new JsonAjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						handleResult(url, json, status);
					}

					public void handleResult(String url, JSONObject json, AjaxStatus status) {
						progressDialog.dismiss();
						onHangupResult(url, json, status);
					}
				};
				Log.e(logTag, "请求参数json:" + requestJson.toString());
				query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/workorder/barrier/hangup", signedParams,
						JSONObject.class, hangupCallback);
				
			}else{
				DialogFactory timeDialogFactory = new DialogFactory();
				
				timeDialogFactory.createConfirmDialog(this, "提示", "请选择解挂时间!", "确定").show();
				return;
			}
			
		} catch (JSONException e) {
			// A failure raised before the request is sent shows a prompt; no loading dialog is
			// open at that point.
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
	}

	
	//回调函数
	private void initCallbacks() {
		staffCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleResult(url, json, status);
			}

			public void handleResult(String url, JSONObject json, AjaxStatus status) {
				progressDialog.dismiss();
				onStaffResult(url, json, status);
			}
		};

		hangupCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleResult(url, json, status);
			}

			public void handleResult(String url, JSONObject json, AjaxStatus status) {
				progressDialog.dismiss();
				onHangupResult(url, json, status);
			}
		};

	}

	/**
	 * Builds a wait dialog with the loading text; cancelling it aborts the pending ajax call on
	 * query as well as closing the dialog.
	 */
	private Dialog createLoadingDialog(int resid) {
		DialogFactory factory = new DialogFactory();
		Dialog dialog = factory.createWaitDialog(HangupActivity.this, resources.getString(R.string.loading_and_wait));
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
	 * LoginCheckCallback checks the response and passes it to the handler; only onSuccess is
	 * overridden here, so error and exception cases use the ResultHandler defaults.
	 */
	private void onHangupResult(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject data) throws Exception {
				// Alert dialog
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(HangupActivity.this);
				builder.setMessage(resources.getString(R.string.opt_success));
				builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						// The result is set before finish so the calling screen receives it when
						// this one closes.
						setResult(BaseConstants.ToggleState.ENABLED);
						dialog.dismiss();
						finish();
					}
				});
				builder.buildAlertDialog().show();
			}
		};
		LoginCheckCallback callback = new LoginCheckCallback(this);
		callback.handleResponse(url, json, status, handler);
	}

	/**
	 * Turns MAINTAIN_STAFF_LIST entries into maps keyed STAFF_ID, STAFF_NAME and STAFF_TEL;
	 * entries are appended, so repeated responses add to the earlier ones.
	 */
	private void onStaffResult(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject returnData) throws Exception {
				JSONArray TimeoutReasonArray = returnData.optJSONArray("TIME_OUT_REASON_LIST");
				JSONArray staffArray = returnData.optJSONArray("MAINTAIN_STAFF_LIST");
				String defaultMemo = returnData.getString("RECOVER_CONFIRM_STAFF");
				String RebookDate = returnData.optString("RECOVER_TIME", "");
				String confirmTel = returnData.optString("CONFIRM_TEL", "");

				staffSection.setVisibility(View.VISIBLE);
				for (int i = 0; i < staffArray.length(); i++) {
					JSONObject obj = staffArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("STAFF_ID", obj.getString("StaffId"));
					map.put("STAFF_NAME", obj.getString("StaffName"));
					map.put("STAFF_TEL", obj.getString("StaffTel"));
					staffList.add(map);
				}
				staffAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				staffSpinner.setAdapter(staffAdapter);
				staffSpinner.setVisibility(View.VISIBLE);

			}
		};
		LoginCheckCallback callback = new LoginCheckCallback(this);
		callback.handleResponse(url, json, status, handler);
	}

	// 加载挂起原因
	public void loadHangupReasons() {
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("QueryFlay", queryFlag);
			requestJson.put("WorkOrderID", workOrderId);
			Map<String, Object> signedParams = RequestBuilder.createSignedParams(
					"http://203.0.113.10:8080/MOBILE/api/client/xj/hangup/solution/reason", requestJson);
			progressDialog = createLoadingDialog(R.string.submitting_and_wait);
			progressDialog.show();
			reasonCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					handleResult(url, json, status);
				}

				public void handleResult(String url, JSONObject json, AjaxStatus status) {
					progressDialog.dismiss();
					submitCallRecord(url, json, status);
				}
			};
			Log.e(logTag, "挂起参数json:" + requestJson.toString());
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/hangup/solution/reason", signedParams,
					JSONObject.class, reasonCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles the reason-list response: fills reasonList and reasonNames from CANCEL_REASON_LIST,
	 * then builds the spinner adapter and selection listener.
	 */
	protected void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onResultError(int errorCode, String errorMessage) {
				super.onResultError(errorCode, errorMessage);
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onSuccess(JSONObject returnJson) throws Exception {
				Log.e("returnJson",returnJson.toString());
				JSONArray reasonArray = returnJson.optJSONArray("CANCEL_REASON_LIST");
				// For a non-empty list, labels and maps are built in the same order, so spinner
				// position i maps to reasonList entry i.
				if (reasonArray.length()>0) {
					reasonNames = new String[reasonArray.length()];
					for (int i = 0; i < reasonArray.length(); i++) {
						JSONObject obj = reasonArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("RETURN_REASON_CODE", obj.getString("ReasonCode"));
						map.put("RETURN_REASON_NAME", obj.getString("ReasonName"));
						reasonList.add(map);
						reasonNames[i] = obj.getString("ReasonName");
					}
					// The first code is preselected to match the spinner's default first item, so
					// a submit made without touching the spinner still sends a reason.
					selectedReasonCode = reasonList.get(0).get("RETURN_REASON_CODE");
				} else {
					// With no reasons, reasonList stays empty and selectedReasonCode stays null,
					// and the spinner shows only the placeholder label.
					reasonNames = new String[1];
					reasonNames[0] = "暂无挂起原因";
				}

				reasonAdapter = new ArrayAdapter<String>(HangupActivity.this, android.R.layout.simple_spinner_item,
						reasonNames);
				reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				reasonSpinner.setAdapter(reasonAdapter);
				reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
									// the placeholder entry has no reason code
									if (position < reasonList.size()) {
										// For example, picking the third label (position 2) stores
										// the code of reasonList entry 2.
										selectedReasonCode = (reasonList.get(position).get("RETURN_REASON_CODE")).toString();
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
								}
							});

			}

		};
		LoginCheckCallback callback = new LoginCheckCallback(this);
		callback.handleResponse(url, json, status, handler);
	}

}
