/*
 * Books an appointment for a work order. Order identifiers come from the detailParam extra, and
 * appointment reasons are loaded from the server as soon as the screen opens. The user picks a
 * date and a handling staff member, queries that staff member's time slots, and posts the whole
 * form after a confirmation dialog. The reason and slot spinners are filled from server responses,
 * and their selection listeners copy the chosen entry's code and times into shared fields
 * (reasonCode, timeSeqId, beginTime, endTime) that submitOrder reads. Changing the date or the
 * staff empties the slot spinner, so slots must be queried again before submitting.
 */
package com.welvitor.app.ui.workform.revision.kt;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.OrgStaffTreeView;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointOrderKtActivity extends BaseActivity{

	private static final String TAG = AppointOrderKtActivity.class.getSimpleName();

	private TextView workOrderCodeTv;
	private TextView contactNumberEt;
	private ImageButton contactNumberBtn;
	private EditText businessNumberEt;
	private ImageButton businessNumberBtn;
	private EditText appointDateEt;
	private Spinner appointReasonSpinner;
	private Spinner appointTimeAreaSpinner;
	private EditText handleStaffEt;
	private Button handleStaffQueryBtn;
	private EditText reasonDescribeEt;
	private EditText reasonRemarkEt;
	private ImageButton radioYesBtn;
	private ImageButton radioNoBtn;
	private LinearLayout radioGroup;
	private Button confirmBtn;
	private Button cancelBtn;
	private String detailParam;
	private Dialog loadingDialog;
	private JsonAjaxCallback<JSONObject> submitCallback;
	private JsonAjaxCallback<JSONObject> reasonQueryCallback;
	private JsonAjaxCallback<JSONObject> timeSeqCallback;

	private String workOrderCode;
	private String workOrderId;
	private String orderId;
	private String beginDateTime;
	private String endDateTime;
	private String reasonCode;
	/**
	 * Starts as the logged-in staff id from bindViews and is replaced by the partyId picked in the
	 * staff tree; it is sent both as StaffId for the slot query and as HandleStaffId on submit.
	 */
	private Long handleStaffId;
	/**
	 * Holds the yes value until the radio pair changes it; submitOrder turns the yes value into
	 * IsSendNotice "1" and anything else into "0".
	 */
	private String sendNotice = "是";
	/**
	 * timeSeqId, beginTime and endTime are always set together from one slot entry, either the
	 * first slot after a query or the one chosen in the time area spinner.
	 */
	private String timeSeqId;
	private Button beginTimeBtn;
	private String contactMobile;
	private String accNbr;
	private String beginTime;
	private String endTime;
	private Button workTimeQueryBtn;

	private Resources resources;
	private Map listParams;
	/**
	 * One adapter field is reused for both spinners, so it only ever refers to whichever spinner
	 * was filled or reset last.
	 */
	private ArrayAdapter<String> adapter;
	private String[] reasonNames;
	private String[] timeAreaNames;
	private List<Map<String, String>> timeAreaList = new ArrayList<Map<String, String>>();
	/**
	 * Filled once from the reason query started in onCreate, in the same order as reasonNames, so
	 * a spinner position indexes straight into this list.
	 */
	private List<Map<String, String>> reasonList = new ArrayList<Map<String, String>>();
	/**
	 * Parallel to timeAreaNames; cleared before each slot query result is loaded, so a position
	 * always refers to the latest query.
	 */
	private List<Map<String, String>> timeSeqList = new ArrayList<Map<String, String>>();
	private Session session;


	@Override
	@SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_workorder_appoint_kt);
		setupActionBar("预约",true,false);
		this.resources = getResources();
		session = SessionManager.getInstance().getSession();
		context=this;
		Bundle bundle = getIntent().getExtras();
		listParams = (Map) getIntent().getSerializableExtra("listParamsMap");
		accNbr = getIntent().getStringExtra("AccNbr");
		// The loop body does not use i, so every pass repeats the same lookup; contactMobile stays
		// null when the map has no ContactMobile key, and the contact field then shows nothing.
		for (int i = 0; i < listParams.size(); i++) {
			if (listParams.containsKey("ContactMobile")) {
				contactMobile = listParams.get("ContactMobile") + "";
			}
		}
		if (bundle != null) {
			// detailParam holds comma-separated "key:value" pairs
			detailParam = bundle.getString("detailParam");
			String[] detailParams = detailParam.split(",");
			for (int i = 0; i < detailParams.length; i++) {
				// The split is at the first colon only, so "Desc:a:b" gives key "Desc" and value
				// "a:b", and a pair without any colon is skipped.
				if (detailParams[i].indexOf(":") > -1) {
					String key = detailParams[i].substring(0,
							detailParams[i].indexOf(":"));
					String value = detailParams[i].substring(
							detailParams[i].indexOf(":") + 1,
							detailParams[i].length());
					if (key.equals("WorkOrderCode")) {
						this.workOrderCode = value;
					}
					if (key.equals("WorkOrderID")) {
						this.workOrderId = value;
					}
					if (key.equals("OrderID")) {
						this.orderId = value;
					}
				}
			}
		} else {
			// Without extras both ids become "-1", and that is what the work order code field then
			// shows.
			this.workOrderId = "-1";
			this.workOrderCode = "-1";
		}

		Log.d(TAG, "workOrderId==>" + workOrderId + "workOrderCode==>"
				+ workOrderCode);

		bindViews();
		// The reason query must run after the ids are parsed, because it sends the same
		// detailParam pairs as its request parameters.
		loadAppointReasons();
    }

	@Override
	protected void onResume() {
		context=this;
		super.onResume();
	}

	private void bindViews(){
		workOrderCodeTv = (TextView) findViewById(R.id.workorder_code_tv);
		workOrderCodeTv.setText(workOrderCode);
		workOrderCodeTv.setEnabled(false);

		contactNumberEt = (TextView) findViewById(R.id.contact_number_et);
		contactNumberBtn = (ImageButton) findViewById(R.id.btn_contact_number);
		businessNumberEt = (EditText) findViewById(R.id.business_number_et);
		businessNumberBtn = (ImageButton) findViewById(R.id.btn_business_number);

		appointDateEt = (EditText) findViewById(R.id.appoint_date_et);
		appointReasonSpinner = (Spinner) findViewById(R.id.sp_appoint_reason);
		appointTimeAreaSpinner = (Spinner) findViewById(R.id.sp_appoint_time_area);

		handleStaffEt = (EditText) findViewById(R.id.handle_staff_et);
		// Defaulting to the logged-in staff lets the time slot query run without opening the staff
		// tree first.
		handleStaffEt.setText(SessionManager.getInstance().getStaffName());
		handleStaffId = SessionManager.getInstance().getStaffId();
		handleStaffQueryBtn = (Button) findViewById(R.id.btn_handle_staff_query);

		radioGroup = (LinearLayout)findViewById(R.id.radioGroup);
		radioYesBtn = (ImageButton) this.findViewById(R.id.radio_yes);
		radioNoBtn = (ImageButton) this.findViewById(R.id.radio_no);
		reasonDescribeEt = (EditText) findViewById(R.id.appoint_reason_describe_et);
		reasonRemarkEt = (EditText) findViewById(R.id.appoint_reason_remark_et);

		confirmBtn = (Button) findViewById(R.id.confirm);
		cancelBtn = (Button) findViewById(io.dcloud.R.id.cancel);

		workTimeQueryBtn = (Button)findViewById(R.id.btn_work_time_query);

		contactNumberEt.setText(contactMobile);
		businessNumberEt.setText(accNbr);
		LinearLayout businessNumberLy = (LinearLayout) findViewById(R.id.business_number_ly);
		// The business number row is hidden when AccNbr is null or empty, so its call button
		// cannot be used with a blank number.
		if(accNbr==null||"".equals(accNbr)){
			businessNumberLy.setVisibility(View.GONE);
		}
		contactNumberBtn.setOnClickListener(buttonClickListener);
		businessNumberBtn.setOnClickListener(buttonClickListener);
		handleStaffQueryBtn.setOnClickListener(buttonClickListener);
		confirmBtn.setOnClickListener(buttonClickListener);
		cancelBtn.setOnClickListener(buttonClickListener);
		beginTimeBtn = (Button) findViewById(R.id.task_plan_btnBeginTime);
		beginTimeBtn.setOnClickListener(buttonClickListener);
		workTimeQueryBtn.setOnClickListener(buttonClickListener);

		// Both radio buttons share this listener; it swaps the two drawables so exactly one looks
		// selected, and records the matching value in sendNotice.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				if(v.getId() == radioYesBtn.getId()){
					radioYesBtn.setBackgroundResource(R.drawable.singleselected);
					radioNoBtn.setBackgroundResource(R.drawable.singleselect);
					sendNotice = "是";
				}else if(v.getId() == radioNoBtn.getId()){
					radioYesBtn.setBackgroundResource(R.drawable.singleselect);
					radioNoBtn.setBackgroundResource(R.drawable.singleselected);
					sendNotice = "否";
				}
            }

		};

		radioYesBtn.setOnClickListener(onClickListener);
		radioNoBtn.setOnClickListener(onClickListener);
	}

	/**
	 * One listener serves every button in bindViews and dispatches on the clicked view's id.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_work_time_query:
				queryTimeSeq();
				break;
			case R.id.task_plan_btnBeginTime:
				hideIM(v);
				final Calendar c = Calendar.getInstance();
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						AppointOrderKtActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
												  int monthOfYear, int dayOfMonth) {
								// monthOfYear is zero-based, so index 2 with day 5 is written as
								// year-3-5, with no zero padding; submitOrder and queryTimeSeq use
								// this text as it is.
								appointDateEt.setText(year + "-"+ (monthOfYear + 1) + "-" + dayOfMonth);
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
				// Available slots depend on the date, so the slot spinner is emptied and timeSeqId
				// cleared as soon as the picker opens; submitOrder then rejects the form until
				// slots are queried again.
				adapter = new ArrayAdapter<String>(AppointOrderKtActivity.this, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				appointTimeAreaSpinner.setAdapter(adapter);
				timeSeqId = "";
				break;
			case R.id.btn_contact_number: {
				String phoneNumber = contactNumberEt.getText().toString();
				// Both call buttons pass the number currently shown in their field, together with
				// the order ids parsed from detailParam, to recordCall.
				recordCall(orderId, workOrderId, phoneNumber);
				break;
			}
			case R.id.btn_business_number: {
				String phoneNumber = businessNumberEt.getText().toString();
				recordCall(orderId, workOrderId, phoneNumber);
				break;
			}
			case R.id.btn_handle_staff_query:
				//人员树
				Intent intent = new Intent();
				// The staff tree is opened for the current job's organisation, and its answer
				// comes back to onActivityResult under request code 131.
				intent.putExtra("OrgId", session.getCurrentJob().getOrgId()+"");
				intent.putExtra("PartyType","STA");
				intent.setClass(AppointOrderKtActivity.this, OrgStaffTreeView.class);
				startActivityForResult(intent, 131);

				break;
			case R.id.confirm:
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
						AppointOrderKtActivity.this);
				builder.setMessage(resources
						.getString(R.string.confirm_to_appoint_order));
				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The confirm dialog is dismissed before submitOrder runs, because
								// submitOrder may open a validation dialog or a loading dialog of
								// its own.
								dialog.dismiss();
								submitOrder();
							}
						});
				builder.setNegativeButtonResId(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.buildAlertDialog().show();
				break;

			case io.dcloud.R.id.cancel:
				AppointOrderKtActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};

	// Always shows the loading message, whatever message id is passed
	private Dialog createLoadingDialog(int msgId) {
		DialogFactory factory = new DialogFactory();
		Dialog waitDialog = factory.createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		return waitDialog;
	}

	private void handleSubmitResult(String url, JSONObject json,
									AjaxStatus status) {
		// Only onSuccess is overridden, so this handler only acts on a response handed over as
		// successful; failures are left to ResultHandler's default behaviour.
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject data) throws Exception {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
						AppointOrderKtActivity.this);
				builder.setMessage(resources.getString(R.string.opt_success));
				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// The caller gets the ENABLED toggle value as the result code, and
								// only after the user acknowledges the success dialog, which also
								// closes this screen.
								AppointOrderKtActivity.this.setResult(BaseConstants.ToggleState.ENABLED.intValue());
								dialog.dismiss();
								AppointOrderKtActivity.this.finish();
							}

						});
				builder.buildAlertDialog().show();
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Only the staff tree's request code with RESULT_OK updates the staff; a cancelled
			// pick keeps the current staff and slots.
			if (requestCode == 131 && RESULT_OK == resultCode) {
				Bundle b = data.getExtras();
				// If partyId is missing or not numeric, the exception is caught below before
				// anything is assigned, so the previous staff stays in place.
				long partyId = Long.parseLong(b.getString("partyId"));
				String partyName = b.getString("partyName");
				String partyType = b.getString("partyType");
				handleStaffId = partyId;
				handleStaffEt.setText(partyName);
				// Slots belong to a staff member, so a new staff empties the slot spinner in the
				// same way as picking a new date.
				adapter = new ArrayAdapter<String>(AppointOrderKtActivity.this, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				appointTimeAreaSpinner.setAdapter(adapter);
				timeSeqId = "";
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	protected void submitOrder() {
		// The checks run in a fixed order, and the first empty field shows its own prompt and
		// stops the submit.
		if (this.appointDateEt.getText().toString().equals("")) {
			DialogFactory factory = new DialogFactory();
			Dialog receiptDialog = factory.createConfirmDialog(
					this, "提示", "预约日期不能空", "确定");
			receiptDialog.show();
			return;
		}
		// An emptied spinner has no selected item, and the placeholder "" left by an empty slot
		// query fails the text check.
		if (appointTimeAreaSpinner.getSelectedItem() == null
				|| appointTimeAreaSpinner.getSelectedItem().toString()
				.equals("")) {
			DialogFactory factory = new DialogFactory();
			Dialog receiptDialog = factory
					.createConfirmDialog(this, "提示", "预约时段不能空", "确定");
			receiptDialog.show();
			return;
		}

		// beginTime and endTime come from the chosen slot, so a date of 2024-3-5 and a slot
		// beginning at 09:00 give "2024-3-5 09:00".
		this.beginDateTime = this.appointDateEt.getText() + " " + this.beginTime;
		this.endDateTime = this.appointDateEt.getText() + " " + this.endTime;

		// Only the spinner text is checked here; the value sent is reasonCode, which is set by the
		// selection listener or by the first loaded reason.
		if (this.appointReasonSpinner.getSelectedItem() == null
				|| this.appointReasonSpinner.getSelectedItem().toString().equals("")) {
			DialogFactory factory = new DialogFactory();
			Dialog receiptDialog = factory
					.createConfirmDialog(this, "提示", "指派原因不能空", "确定");
			receiptDialog.show();
			return;
		}
		if (this.handleStaffEt.getText().toString().equals("")) {
			DialogFactory factory = new DialogFactory();
			Dialog receiptDialog = factory
					.createConfirmDialog(this, "提示", "处理人员不能空", "确定");
			receiptDialog.show();
			return;
		}
		if (this.reasonDescribeEt.getText().toString().equals("")) {
			DialogFactory factory = new DialogFactory();
			Dialog receiptDialog = factory
					.createConfirmDialog(this, "提示", "描述不能空", "确定");
			receiptDialog.show();
			return;
		}

		JSONObject json = new JSONObject();
		try {
			// The request starts from every detailParam pair, so ids such as WorkOrderID reach the
			// server; the fixed fields put afterwards overwrite any pair with the same key.
			String[] detailParams = detailParam.split(",");
			for (int i = 0; i < detailParams.length; i++) {
				if (detailParams[i].indexOf(":") > -1) {
					json.put(detailParams[i].substring(0,
							detailParams[i].indexOf(":")), detailParams[i]
							.substring(detailParams[i].indexOf(":") + 1,
									detailParams[i].length()));
				}
			}
			json.put("AppointBeginDate", beginDateTime);
			json.put("AppointEndDate", endDateTime);
			json.put("AssignReason", reasonCode);
			json.put("Comment", reasonRemarkEt.getText().toString());
			json.put("Desc", reasonDescribeEt.getText().toString());
			json.put("HandleStaffId", handleStaffId);
			String isSendNotice;
			if ("是".equals(sendNotice)) {
				isSendNotice = "1";
			} else {
				isSendNotice = "0";
			}
			json.put("IsSendNotice", isSendNotice);
			json.put("TrackStaffId", SessionManager.getInstance().getStaffId());
			json.put("TimeSeqId", timeSeqId);
			json.put("ServiceType", "SVC0006");

            String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/ltgz/ktworkorder/opertion";
            Map<String, Object> params = RequestBuilder.createSignedParams(url, json);
			Log.i(TAG, "json:" + json);

			loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
			loadingDialog.show();
			submitCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json,
									 AjaxStatus status) {
					// loadingDialog is a single shared field, so this dismisses whichever loading
					// dialog was created most recently before the result is handled.
					loadingDialog.dismiss();
					handleSubmitResult(url, json, status);
				}
			};
			Log.e(TAG,"请求参数json:"+json.toString());
			query.ajax(url, params , JSONObject.class, submitCallback);
		} catch (JSONException e) {
			// A JSONException from building the body is reported separately from any other
			// failure; in both cases no request is sent.
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}
    @SuppressWarnings("unchecked")
    private void loadAppointReasons() {
        JSONObject params = new JSONObject();
        try {
            // The loading dialog is shown before the parameters are built, so an exception below
            // leaves it open behind the error dialog.
            loadingDialog = createLoadingDialog(R.string.loading_and_wait);
            loadingDialog.show();
            String[] detailParams = detailParam.split(",");
            for (int i = 0; i < detailParams.length; i++) {
                if (detailParams[i].indexOf(":") > -1) {
                    params.put(detailParams[i].substring(0, detailParams[i].indexOf(":")), detailParams[i].substring(detailParams[i].indexOf(":") + 1, detailParams[i].length()));
                }
            }
            String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/kt/appoint/reason/query";
            Map<String, Object> reasonParams = RequestBuilder.createSignedParams(url,params);

            reasonQueryCallback = new JsonAjaxCallback<JSONObject>() {
                @Override
                public void callback(String urlS, JSONObject json, AjaxStatus status) {
                    loadingDialog.dismiss();
                    submitCallRecord(urlS,json,status);
                }
            };

            query.ajax(url, reasonParams, JSONObject.class, reasonQueryCallback);
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

	/**
	 * Handles the appointment reason response; despite the name, it only fills the reason spinner
	 * from the returned list.
	 */
	protected void submitCallRecord(String urlP, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(AppointOrderKtActivity.this) {
			@Override
			protected void onSuccess(JSONObject data) throws Exception {
				// Reasons are read from the CANCEL_REASON_LIST array, each entry with ReasonCode
				// and ReasonName.
				JSONArray reasonArray = data.optJSONArray("CANCEL_REASON_LIST");
				if(reasonArray.length()>0){
					reasonNames = new String[reasonArray.length()];
					for (int i = 0; i < reasonArray.length(); i++) {

						JSONObject obj = reasonArray.getJSONObject(i);
						Map map = new HashMap<String, String>();
						map.put("RETURN_REASON_CODE",obj.getString("ReasonCode"));
						map.put("RETURN_REASON_NAME",obj.getString("ReasonName"));
						reasonList.add(map);
						reasonNames[i] = obj.getString("ReasonName");
					}
					// reasonCode is set to the first entry because the spinner starts on position
					// 0, before the user touches it.
					reasonCode = reasonList.get(0).get("RETURN_REASON_CODE");
				}else{
					// An empty list gets one placeholder name while reasonList stays empty, so the
					// listener ignores that position and reasonCode stays unset.
					reasonNames = new String[1];
					reasonNames[0] = "暂无指派原因";
				}
				adapter = new ArrayAdapter<String>(AppointOrderKtActivity.this, android.R.layout.simple_spinner_item, reasonNames);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				appointReasonSpinner.setAdapter(adapter);
				appointReasonSpinner.setOnItemSelectedListener(new ReasonSelectedListener());
				appointReasonSpinner.setVisibility(View.VISIBLE);
			}
		};
		new LoginCheckCallback(this).handleResponse(urlP, json, status, handler);
	}

	class ReasonSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Guards against the placeholder entry, which has no matching map in reasonList.
			if (position >= reasonList.size()) {
				return;
			}
			Map<String ,String> reason = reasonList.get(position);
			reasonCode = reason.get("RETURN_REASON_CODE");
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	private void queryTimeSeq() {
        JSONObject params = new JSONObject();
		try {
			// Slots depend on both the date and the staff, so both must be set before the request
			// is built.
			if (this.appointDateEt.getText().toString().equals("")) {
				DialogFactory factory = new DialogFactory();
				Dialog receiptDialog = factory.createConfirmDialog(
						this, "提示", "请先选择预约日期", "确定");
				receiptDialog.show();
				return;
			}
			if (this.handleStaffEt.getText().toString().equals("")) {
				DialogFactory factory = new DialogFactory();
				Dialog receiptDialog = factory.createConfirmDialog(
						this, "提示", "请先选择处理人员", "确定");
				receiptDialog.show();
				return;
			}

            loadingDialog = createLoadingDialog(R.string.loading_and_wait);
            loadingDialog.show();
            params.put("StaffId", handleStaffId);
            // The pattern begins with a space, so the date text plus the current clock time gives,
            // for example, "2024-3-5 14:07:30" as BokDate.
            SimpleDateFormat sDateFormat = new SimpleDateFormat(" HH:mm:ss");
            String time = sDateFormat.format(new Date());
            params.put("BokDate", this.appointDateEt.getText() + time);

            String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/workorder/timeSeq/query";
            Map<String, Object> reasonParams = RequestBuilder.createSignedParams(url, params);
            timeSeqCallback = new JsonAjaxCallback<JSONObject>() {
                @Override
                public void callback(String urlS, JSONObject json, AjaxStatus status) {
                    loadingDialog.dismiss();
                    onTimeSeqQueried(urlS, json, status);
                }
            };

            query.ajax(url, reasonParams, JSONObject.class, timeSeqCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}

	}

	protected void onTimeSeqQueried(String urlP, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(AppointOrderKtActivity.this) {
			@Override
			protected void onSuccess(JSONObject data) throws Exception {
				Log.e(TAG,"时段："+data);
				// Clearing first means the positions of the new spinner line up with this list
				// even after earlier queries.
				timeSeqList.clear();
				// Slots arrive under the same CANCEL_REASON_LIST key as the reasons; each entry's
				// ReasonCode becomes the slot id and ReasonName its label.
				JSONArray timeSeqArray = data.optJSONArray("CANCEL_REASON_LIST");
				if(timeSeqArray.length() > 0){
					timeAreaNames = new String[timeSeqArray.length()];
					for (int i = 0; i < timeSeqArray.length(); i++) {
						JSONObject obj = timeSeqArray.getJSONObject(i);
						Map map = new HashMap<String, String>();
						map.put("RETURN_REASON_CODE", obj.getString("ReasonCode"));
						map.put("RETURN_REASON_NAME", obj.getString("ReasonName"));
						map.put("BEGIN_TIME",obj.getString("BeginTime"));
						map.put("END_TIME",obj.getString("EndTime"));
						timeSeqList.add(map);
						timeAreaNames[i] = obj.getString("ReasonName");
					}
					// The first slot's id and times are taken at once, matching the spinner's
					// initial position 0.
					timeSeqId = timeSeqList.get(0).get("RETURN_REASON_CODE");
					beginTime = timeSeqList.get(0).get("BEGIN_TIME");
					endTime = timeSeqList.get(0).get("END_TIME");
				}else{
					// No slots gives a single empty label, which submitOrder's empty-text check
					// rejects.
					timeAreaNames = new String[1];
					timeAreaNames[0] = "";
				}
				adapter = new ArrayAdapter<String>(AppointOrderKtActivity.this, android.R.layout.simple_spinner_item, timeAreaNames);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				appointTimeAreaSpinner.setAdapter(adapter);
				appointTimeAreaSpinner.setOnItemSelectedListener(new TimeAreaSelectedListener());
				appointTimeAreaSpinner.setVisibility(View.VISIBLE);
			}
		};
		new LoginCheckCallback(this).handleResponse(urlP, json, status, handler);
	}

	class TimeAreaSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Skips positions that have no slot entry, such as the empty placeholder label.
			if (position >= timeSeqList.size()) {
				return;
			}
			Map<String, String> timeSeq = timeSeqList.get(position);
			timeSeqId = timeSeq.get("RETURN_REASON_CODE");
			beginTime = timeSeq.get("BEGIN_TIME");
			endTime = timeSeq.get("END_TIME");
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

}
