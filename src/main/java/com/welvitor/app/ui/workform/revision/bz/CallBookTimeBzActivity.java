/*
 * Collects and submits an appointment for a work order. It reads comma-separated key:value pairs
 * passed in the launching intent, fetches assign reasons as soon as it is created, and lets the
 * user pick a date, a handling staff member and a time slot before posting everything back. Three
 * asynchronous requests share the progressDialog and adapter fields, and each callback dismisses
 * the dialog and passes the response to LoginCheckCallback with a ResultHandler that fills a
 * spinner or confirms success. The selected reason and slot codes live in fields that
 * SpinnerItemSelectedListener keeps in step with the spinners. The time-slot query needs a date
 * and a staff member first, and choosing a new date or staff clears the slot spinner, so slots
 * must be queried again.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallBookTimeBzActivity extends BaseActivity {
	private static final String TAG = CallBookTimeBzActivity.class.getSimpleName();

	/**
	 * One map per assign reason, holding the code under RETURN_REASON_CODE and the name under
	 * RETURN_REASON_NAME. Spinner position i maps to entry i, and the shown code only appends to
	 * this list, never clearing it.
	 */
	private List<Map<String, String>> reasonList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> extraList = new ArrayList<Map<String, String>>();
	/**
	 * Slots for the chosen date and staff, with the code, name, BEGIN_TIME and END_TIME of each.
	 * It is cleared and refilled on every slot response, and an empty list makes submitAppointment
	 * refuse to send.
	 */
	private List<Map<String, String>> timeSlotList = new ArrayList<Map<String, String>>();
	/**
	 * Raw comma-separated key:value string from the launching bundle. It is parsed again in
	 * onCreate, loadReasons and submitAppointment rather than being kept as a map.
	 */
	private String detailParam;	
	private String workOrderId;
	private String workOrderCode;
	private TextView workOrderCodeView;
	private TextView contactNumberView;
	private ImageButton contactCallButton;
	private EditText businessNumberEdit;
	private ImageButton businessCallButton;
	private ImageButton yesButton;
	private ImageButton noButton;
	private EditText appointDateEdit;
	private Spinner reasonSpinner;
	private Spinner timeSpinner;
	private EditText handleStaffEdit;
	private Button queryStaffButton;
	private LinearLayout radioGroup;
	private EditText reasonDescribeEdit;
	private EditText reasonRemarkEdit;
	private Dialog progressDialog;
	private Button beginTimeButton;

	private String contactPhone;
	private String accNbr;
	private String appointBeginDate;
	private String appointEndDate;
	private String assignReason;
	/**
	 * Starts as the logged-in staff id in initViews and is replaced by the id returned from the
	 * staff picker.
	 */
	private Long handleStaffId;
	/**
	 * Code of the selected slot. It is set to an empty string whenever the slot spinner is reset
	 * by a new date or staff choice.
	 */
	private String timeSeqId;
	/**
	 * Stays null until one of the two image buttons is tapped. Submission sends "1" only when the
	 * yes button was chosen last and "0" in every other case, including never tapping.
	 */
	private String isSendNotice;
	private String beginTime;
	private String endTime;
	private JsonAjaxCallback<JSONObject> submitCallback;
	private JsonAjaxCallback<JSONObject> reasonCallback;
	private JsonAjaxCallback<JSONObject> timeSlotCallback;
	private String[] reasonNames;
	private String[] timeNames;
	/**
	 * Reused for every spinner adapter built here. Reassigning it does not affect a spinner that
	 * already holds the previous adapter.
	 */
	private ArrayAdapter<String> adapter;

	private Button confirmButton;
	private Button cancelButton;
	private Button timeQueryButton;
	private Resources resources;
	private Session session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_workorder_appoint_kt);
		setupActionBar("预约", true, false);

		resources = getResources();
		session = SessionManager.getInstance().getSession();

		// The extras bundle may be null, so the contact and business numbers are read straight
		// from the intent instead.
		Bundle bundle = this.getIntent().getExtras();
		accNbr = this.getIntent().getStringExtra("AccNbr");
		contactPhone = this.getIntent().getStringExtra("ContactPhone");
		if (bundle != null) {
			detailParam = bundle.getString("detailParam");
			Log.e("detailParams++++++++++", detailParam);
			// Splits on commas, then splits each piece at its first colon. For example,
			// "WorkOrderCode:A1,Other:x:y" yields WorkOrderCode=A1 and Other="x:y". Pieces without
			// a colon are skipped, and only WorkOrderCode is kept here.
			String parms[] = detailParam.split(",");
			String key;
			String value;
			for (int i = 0; i < parms.length; i++) {
				if (parms[i].indexOf(":") > -1) {
					key = parms[i].substring(0, parms[i].indexOf(":"));
					value = parms[i].substring(parms[i].indexOf(":") + 1,
							parms[i].length());			
					if(key.equals("WorkOrderCode")) workOrderCode=value;
				}
			}

		} else {
			// Without extras, the work order code shown in the header becomes "-1".
			workOrderId = "-1";
			workOrderCode = "-1";
		}

		Log.d(TAG, "workOrderId==>" + workOrderId + "workOrderCode==>"
				+ workOrderCode);

		// Views must be found before loadReasons, because its callback fills reasonSpinner.
		initViews();
		loadReasons();
	}

	/**
	 * A single listener serves every button wired in initViews and dispatches on the view id.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_contact_number:
				// ACTION_CALL places the call directly to the number shown. Request codes 236 and
				// 237 have no branch in onActivityResult, so nothing is read back after the call.
				Intent callContactIntent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:"
						+ contactNumberView.getText().toString());
				callContactIntent.setData(data);
				startActivityForResult(callContactIntent, 236);
				break;
			case R.id.btn_business_number:
				Intent callBusinessIntent = new Intent(Intent.ACTION_CALL);
				Uri data2 = Uri.parse("tel:"
						+ businessNumberEdit.getText().toString());
				callBusinessIntent.setData(data2);
				startActivityForResult(callBusinessIntent, 237);
				break;
			case R.id.btn_handle_staff_query:
				Intent intent = new Intent();
				// Opens the staff tree for the current job's organisation, limited to party type
				// STA. The choice comes back through onActivityResult under request code 131.
				intent.putExtra("OrgId", "" + session.getCurrentJob().getOrgId());
				intent.putExtra("PartyType", "STA");
				intent.setClass(CallBookTimeBzActivity.this,
						OrgStaffTreeView.class);
				startActivityForResult(intent, 131);
				break;
			case io.dcloud.R.id.cancel:
				finish();
				break;
			case R.id.confirm:

				// Submission happens only from the positive button of this confirmation, so
				// cancelling leaves every field untouched.
				final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
						CallBookTimeBzActivity.this);
				builder.setMessage(resources
						.getString(R.string.confirm_to_appoint_order));
				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								submitAppointment();
							}
						});
				builder.setNegativeButtonResId(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							} // end onClick
						});
				builder.buildAlertDialog().show();
				break;
			case R.id.task_plan_btnBeginTime:
				hideIM(v);
				// The picker opens on today's date.
				final Calendar c = Calendar.getInstance();

				new DatePickerDialog(CallBookTimeBzActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker picker,
									int year, int monthOfYear, int dayOfMonth) {								
								// monthOfYear is zero-based and nothing is zero-padded. Picking
								// the fifth month, day 7, therefore writes "year-5-7", and that
								// exact text is later sent as BokDate and prefixed to the
								// appointment times.
								appointDateEdit.setText(year + "-"
										+ (monthOfYear + 1) + "-" + dayOfMonth);
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH)).show();

				// The slot spinner is emptied as soon as the button is clicked, even if the picker
				// is then cancelled. With an empty adapter getSelectedItem returns null, so
				// submitAppointment rejects the form until slots are queried again.
				adapter = new ArrayAdapter<String>(CallBookTimeBzActivity.this, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				timeSpinner.setAdapter(adapter);
				timeSeqId="";
				break;
			case R.id.btn_work_time_query:
				queryTimeSlots();
				break;
			default:
				break;
			}
		}
	};

	private void initViews() {
		workOrderCodeView = (TextView) this.findViewById(R.id.workorder_code_tv);
		// Shows the code parsed in onCreate, disabled so it reads as a label rather than an input.
		workOrderCodeView.setText(workOrderCode);
		workOrderCodeView.setEnabled(false);

		contactNumberView = (TextView) this.findViewById(R.id.contact_number_et);
		contactCallButton = (ImageButton) this.findViewById(R.id.btn_contact_number);
		businessNumberEdit = (EditText) this.findViewById(R.id.business_number_et);
		businessCallButton = (ImageButton) this.findViewById(R.id.btn_business_number);
		appointDateEdit = (EditText) this.findViewById(R.id.appoint_date_et);
		reasonSpinner = (Spinner) this.findViewById(R.id.sp_appoint_reason);
		timeSpinner = (Spinner) this.findViewById(R.id.sp_appoint_time_area);
		handleStaffEdit = (EditText) this.findViewById(R.id.handle_staff_et);
		// Defaults the handler to the logged-in staff, so a slot query can run without opening the
		// staff picker.
		handleStaffEdit.setText(SessionManager.getInstance().getStaffName());
		handleStaffId=SessionManager.getInstance().getStaffId();
		queryStaffButton = (Button) this.findViewById(R.id.btn_handle_staff_query);
		radioGroup = (LinearLayout) this.findViewById(R.id.radioGroup);
		yesButton = (ImageButton) this.findViewById(R.id.radio_yes);
		noButton = (ImageButton) this.findViewById(R.id.radio_no);
		reasonDescribeEdit = (EditText) this.findViewById(R.id.appoint_reason_describe_et);
		reasonRemarkEdit = (EditText) this.findViewById(R.id.appoint_reason_remark_et);
		confirmButton = (Button) this.findViewById(R.id.confirm);
		cancelButton = (Button) this.findViewById(io.dcloud.R.id.cancel);
		timeQueryButton = (Button) this.findViewById(R.id.btn_work_time_query);

		contactNumberView.setText(contactPhone);
		businessNumberEdit.setText(accNbr);		
		LinearLayout accNbrLayout = (LinearLayout) findViewById(R.id.business_number_ly);
		// The business-number row, including its call button, is hidden when no AccNbr extra was
		// given.
		if(accNbr==null || accNbr.equals(""))accNbrLayout.setVisibility(View.GONE);
		
		contactCallButton.setOnClickListener(buttonClickListener);
		businessCallButton.setOnClickListener(buttonClickListener);
		queryStaffButton.setOnClickListener(buttonClickListener);
		confirmButton.setOnClickListener(buttonClickListener);
		cancelButton.setOnClickListener(buttonClickListener);
		beginTimeButton = (Button) this.findViewById(R.id.task_plan_btnBeginTime);
		beginTimeButton.setOnClickListener(buttonClickListener);
		timeQueryButton.setOnClickListener(buttonClickListener);

		
		// The two image buttons behave like a radio pair by swapping backgrounds. Neither starts
		// selected, so isSendNotice stays null until a tap.
		View.OnClickListener radioListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选中的按钮显示选中背景，另一个恢复未选中背景
				if (v.getId() == yesButton.getId()) {
					yesButton.setBackgroundResource(R.drawable.singleselected);
					noButton.setBackgroundResource(R.drawable.singleselect);
					isSendNotice="是";
				}
				else if (v.getId() == noButton.getId()) {
					yesButton.setBackgroundResource(R.drawable.singleselect);
					noButton.setBackgroundResource(R.drawable.singleselected);
					isSendNotice="否";
				}

			}

		};

		yesButton.setOnClickListener(radioListener);
		noButton.setOnClickListener(radioListener);
	}

	/**
	 * Builds the wait dialog shown during each request, always using the loading_and_wait text.
	 * Cancelling it only dismisses it, and nothing here stops the pending request.
	 */
	private Dialog createLoadingDialog(int rid) {
		Dialog dialog = new DialogFactory().createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * On success this shows a confirmation, and its button returns the ENABLED result code to the
	 * launching activity and then closes this screen.
	 */
	private void onSubmitResult(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
						CallBookTimeBzActivity.this);
				builder.setMessage(resources.getString(R.string.opt_success));
				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any exception while reading the returned extras is printed and otherwise ignored.
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Only a completed staff pick is handled here. It must carry a long "id" and a "name"
			// in its extras.
			if (requestCode == 131 && RESULT_OK == resultCode) {
				Bundle bundle = data.getExtras();
				long staffId = bundle.getLong("id");
				String staffName = bundle.getString("name");
				String partyType = bundle.getString("partyType");
				handleStaffId=staffId;
				handleStaffEdit.setText(staffName);
				// Slots belong to a staff member, so a new handler empties the slot spinner and
				// blanks timeSeqId, forcing a fresh slot query.
				adapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				timeSpinner.setAdapter(adapter);
				timeSeqId="";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the date, slot, reason, handler and description in that order. The first empty one
	 * shows a prompt and stops the submission, while the remark is optional.
	 */
	protected void submitAppointment() {
		if (appointDateEdit.getText().toString().equals("")) {
			new DialogFactory().createConfirmDialog(this, "提示", "预约日期不能空", "确定").show();
		} else if (timeSpinner.getSelectedItem() == null||timeSpinner.getSelectedItem().toString().equals("")||timeSlotList.isEmpty()) {
			new DialogFactory().createConfirmDialog(this, "提示", "预约时段不能空", "确定").show();
		}else {
			// Joins the date text and the slot times with a space, such as "year-5-7" plus " "
			// plus beginTime. This happens before the reason check, but the values are only used
			// once all checks pass.
			appointBeginDate = appointDateEdit.getText() + " " + beginTime;
			appointEndDate = appointDateEdit.getText() + " " + endTime;

			if (reasonSpinner.getSelectedItem() == null||reasonSpinner.getSelectedItem().toString().equals("")) {
				new DialogFactory().createConfirmDialog(this, "提示", "指派原因不能空", "确定").show();
			} else if (handleStaffEdit.getText().toString().equals("")) {
				new DialogFactory().createConfirmDialog(this, "提示", "处理人员不能空", "确定").show();
			} else if (reasonDescribeEdit.getText().toString().equals("")) {
				new DialogFactory().createConfirmDialog(this, "提示", "描述不能空","确定").show();
			} else {

				JSONObject json = new JSONObject();
				try {
					// The request body starts with every detailParam pair. The fixed keys put
					// afterwards overwrite any pair of the same name.
					String parms[] = detailParam.split(",");
					String key;
					String value;
					for (int i = 0; i < parms.length; i++) {
						if (parms[i].indexOf(":") > -1) {
							key = parms[i].substring(0, parms[i].indexOf(":"));
							value = parms[i].substring(parms[i].indexOf(":") + 1, parms[i].length());
							json.put(key, value);

						}
					}
					json.put("AppointBeginDate", appointBeginDate);
					json.put("AppointEndDate", appointEndDate);
					json.put("AssignReason", assignReason);
					json.put("Comment", reasonRemarkEdit.getText().toString());
					json.put("Desc", reasonDescribeEdit.getText().toString());
					json.put("HandleStaffId", handleStaffId);
					
					// Maps the notice choice to "1" or "0", so a null choice counts as no notice.
					json.put("IsSendNotice", "是".equals(isSendNotice) ? "1" : "0");
					json.put("TrackStaffId", SessionManager.getInstance().getStaffId());
					json.put("TimeSeqId", timeSeqId);
					json.put("ServiceType", "SVC0006");
					
					String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/ltgz/faultworkorder/opertion";
					Map<String, Object> params = RequestBuilder
							.createSignedParams(
									url,
									json);
					Log.i(TAG, "json:" + json);

					// Overwrites the shared progressDialog, so the callback dismisses whichever
					// dialog was created last.
					progressDialog = createLoadingDialog(R.string.submitting_and_wait);
					progressDialog.show();
					// The response dismisses the wait dialog before onSubmitResult decides between
					// an error and the success message.
					submitCallback = new JsonAjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject json,
								AjaxStatus status) {
							handleResult(url, json, status);
						}

						public void handleResult(String url, JSONObject json,
								AjaxStatus status) {
							progressDialog.dismiss();
							onSubmitResult(url, json, status);
						}
					};
					
					Log.e(TAG, "请求参数json:"+json.toString());
					query.ajax(url, params, JSONObject.class, submitCallback);
					
				} catch (JSONException e) {
					AlertDialogHelper.showDialog(this,
							R.string.opt_prompt,
							R.string.json_parser_failed);
					e.printStackTrace();
				} catch (Exception e) {
					AlertDialogHelper.showDialog(this,
							R.string.opt_prompt,
							R.string.unknown_error);
					e.printStackTrace();
				}
			}
		}
	}

	 /**
	  * Sends every detailParam pair as the request body. The response goes to submitCallRecord,
	  * which fills the reason spinner.
	  */
	 private void loadReasons() {
		JSONObject json = new JSONObject();
		try {
			// 显示Loading界面
			progressDialog = createLoadingDialog(R.string.loading_and_wait);
			progressDialog.show();
			
			String parms[] = detailParam.split(",");
			String key;
			String value;
			for (int i = 0; i < parms.length; i++) {
				if (parms[i].indexOf(":") > -1) {
					key = parms[i].substring(0, parms[i].indexOf(":"));
					value = parms[i].substring(parms[i].indexOf(":") + 1,parms[i].length());
					json.put(key, value);
				}
			}
			
			Map<String, Object> params = RequestBuilder
					.createSignedParams(
							"http://203.0.113.10:8080/MOBILE/api/client/xj/kt/appoint/reason/query",
							json);

			reasonCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {
					handleResult(url, json, status);
				}

				public void handleResult(String url, JSONObject json,
						AjaxStatus status) {
					progressDialog.dismiss();
					submitCallRecord(url, json, status);
				}
			};

			query.ajax(
					"http://203.0.113.10:8080/MOBILE/api/client/xj/kt/appoint/reason/query",
					params, JSONObject.class, reasonCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this,
					R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}

	}

	/**
	 * The date and handler text must both be non-empty before a request is sent. The body carries
	 * the handler id as StaffId and the date text as BokDate.
	 */
	private void queryTimeSlots(){
		JSONObject json = new JSONObject();
		try {	
			if (appointDateEdit.getText().toString().equals("")) {
				new DialogFactory().createConfirmDialog(this, "提示", "请先选择预约日期", "确定").show();
			}else if (handleStaffEdit.getText().toString().equals("")) {
				new DialogFactory().createConfirmDialog(this, "提示", "请先选择处理人员", "确定").show();
			}else{
				// 显示Loading界面
				progressDialog = createLoadingDialog(R.string.loading_and_wait);
				progressDialog.show();

				json.put("StaffId", handleStaffId);
				json.put("BokDate", appointDateEdit.getText());

				Map<String, Object> params = RequestBuilder.createSignedParams(
						"http://203.0.113.10:8080/MOBILE/api/client/xj/workorder/timeSeq/query", json);

				// When the response arrives, it dismisses the dialog and hands the result to
				// onTimeSlotResult, which rebuilds the slot spinner.
				timeSlotCallback = new JsonAjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						handleResult(url, json, status);
					}

					public void handleResult(String url, JSONObject json,
							AjaxStatus status) {
						progressDialog.dismiss();
						onTimeSlotResult(url, json, status);
					}
				};

				query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/workorder/timeSeq/query",
						params, JSONObject.class, timeSlotCallback);
			}			
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this,
					R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Parses the reason response from the CANCEL_REASON_LIST array and fills reasonList and the
	 * reason spinner in the same order.
	 */
	protected void submitCallRecord(String url, JSONObject json,
			AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {	
				JSONArray reasonArray = json.optJSONArray("CANCEL_REASON_LIST");
				// With entries present, reasonNames is filled in the same order as reasonList, so
				// spinner position i and list index i describe the same reason.
				if(reasonArray.length()>0) {
					reasonNames = new String[reasonArray.length()];
					for (int j = 0; j < reasonArray.length(); j++) {
						JSONObject reason = reasonArray.getJSONObject(j);
						Map<String, String> map = new HashMap<String, String>();
						map.put("RETURN_REASON_CODE",reason.getString("ReasonCode"));
						map.put("RETURN_REASON_NAME", reason.getString("ReasonName"));										
						reasonList.add(map);
						reasonNames[j]=reason.getString("ReasonName");
					}			
					// Preselects the first code so assignReason matches spinner position 0 without
					// waiting for a selection event.
					assignReason=reasonList.get(0).get("RETURN_REASON_CODE");
				}else{
					// With no entries, a single placeholder name is shown. Because reasonList gets
					// nothing, the listener's size guard ignores position 0.
					reasonNames = new String[1];
					reasonNames[0]="暂无指派原因";
				}
				adapter= new ArrayAdapter<String>(CallBookTimeBzActivity.this, android.R.layout.simple_spinner_item, reasonNames);																
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				reasonSpinner.setAdapter(adapter);
				reasonSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener());
				reasonSpinner.setVisibility(View.VISIBLE);
				}
		};

		LoginCheckCallback callback = new LoginCheckCallback(this);
		callback.handleResponse(url, json, status, handler);
	}
	
	/**
	 * Slot results are also read from CANCEL_REASON_LIST. Each entry additionally carries
	 * BeginTime and EndTime, which are later joined to the chosen date.
	 */
	protected void onTimeSlotResult(String url, JSONObject json,
			AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {					
				JSONArray slotArray = json.optJSONArray("CANCEL_REASON_LIST");		
				// Cleared before refilling so list indexes match the new names array. The isEmpty
				// check in submitAppointment also relies on this.
				timeSlotList.clear();
				if(slotArray.length()>0) {
					timeNames = new String[slotArray.length()];
					for (int j = 0; j < slotArray.length(); j++) {				
						JSONObject slot = slotArray.getJSONObject(j);
						Map<String, String> map = new HashMap<String, String>();
						map.put("RETURN_REASON_CODE",slot.getString("ReasonCode"));
						map.put("RETURN_REASON_NAME", slot.getString("ReasonName"));
						map.put("BEGIN_TIME", slot.getString("BeginTime"));
						map.put("END_TIME", slot.getString("EndTime"));
						timeSlotList.add(map);
						timeNames[j]=slot.getString("ReasonName");
					}			
					// The first slot's code and times are taken as the selection, matching the
					// spinner's initial position 0.
					timeSeqId=timeSlotList.get(0).get("RETURN_REASON_CODE");
					beginTime=timeSlotList.get(0).get("BEGIN_TIME");
					endTime=timeSlotList.get(0).get("END_TIME");
				}else{
					// The placeholder leaves timeSlotList empty, so submitAppointment rejects this
					// state even though the spinner shows text.
					timeNames = new String[1];
					timeNames[0]="当天无时段可选";
				}
				adapter= new ArrayAdapter<String>(CallBookTimeBzActivity.this, android.R.layout.simple_spinner_item, timeNames);																
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				timeSpinner.setAdapter(adapter);
				timeSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener());
				timeSpinner.setVisibility(View.VISIBLE);		
				
			}
		};

		LoginCheckCallback callback = new LoginCheckCallback(this);
		callback.handleResponse(url, json, status, handler);
	}
	
	/**
	 * A single class serves both spinners. It tells them apart by comparing parent with
	 * timeSpinner and treats any other spinner as the reason spinner.
	 */
	class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {                        
        //第一个参数parent为当前操作下拉框                        
        @Override                        
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {                                
        	if (parent == timeSpinner) {
        		// The size guard skips placeholder rows. For example, with three slots, position 2
        		// copies the third map's code, begin time and end time into the fields.
        		if (position < timeSlotList.size()) {
        			Map<String,String> slot=timeSlotList.get(position);
        			timeSeqId=slot.get("RETURN_REASON_CODE");
        			beginTime=slot.get("BEGIN_TIME");
        			endTime=slot.get("END_TIME");
        		}
        	} else if (position < reasonList.size()) {
        		Map<String,String> reason=reasonList.get(position);
        		assignReason=reason.get("RETURN_REASON_CODE");
        	}
        }                        
        //未选中时候的操作                         
        @Override                        
        public void onNothingSelected(AdapterView<?> parent) {                                
                                
        }                        
	} 
}
