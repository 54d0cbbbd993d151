/*
 * Screen for rescheduling a work order's appointment. onCreate reads the work order's ids from the
 * "detailParam" extra, which holds comma-separated name:value pairs, builds the form and starts
 * loading assignment reasons. The user picks a date and a handling staff member (through
 * OrgStaffTreeView), then queries time slots for that pair; confirming runs submitAppoint, which
 * validates the form and posts it. Spinner listeners and server callbacks write the chosen ids and
 * times into shared fields that submitAppoint later reads. Changing the date or the staff empties
 * the slot spinner and clears timeSeqId, so slots must be queried again before submitting.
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

/**
 * @description 工单改约
 */
public class ChangeAppointOrderKtActivity extends BaseActivity {
	/**
	 * Log tag, taken from the simple class name.
	 */
	private static final String TAG = ChangeAppointOrderKtActivity.class.getSimpleName();
	
	private TextView workOrderCodeTv;
	private TextView contactNumberEt; //联系人电话号码
	private ImageButton contactNumberBtn;//呼叫
	private EditText businessNumberEt;//业务号码
	private ImageButton businessNumberBtn;//呼叫业务号码
	private EditText appointDateEt;//预约日期
	private Spinner reasonSpinner;//指派原因
	private Spinner timeAreaSpinner;//时段选择
	/**
	 * Follows the reason spinner's order: entry i holds the code and name shown at spinner
	 * position i, under RETURN_REASON_CODE and RETURN_REASON_NAME. Only onLoadReasonsResult fills
	 * it.
	 */
	private List<Map<String, String>> reasonList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> extraList = new ArrayList<Map<String, String>>();
	
	//预约时间
	private String timeSeqId;
	/**
	 * Time-of-day strings of the selected slot; submitAppoint appends them after the chosen date
	 * to build AppointBeginDate and AppointEndDate.
	 */
	private String beginTime;
	private String endTime;
	/**
	 * Follows the slot spinner's order; cleared and refilled on every slot query so positions stay
	 * aligned.
	 */
	private List<Map<String, String>> timeList = new ArrayList<Map<String, String>>();
	private EditText handleStaffEt;//处理人员
	/**
	 * Starts as the logged-in staff's id (set in initViews) and is replaced by the picker's
	 * result. It is sent as StaffId in the slot query and as HandleStaffId on submit.
	 */
	private Long handleStaffId;//处理人员ID
	private Button queryHandleStaffBtn;
	private LinearLayout radioGroupLy;
	private ImageButton yesRadio;
	private ImageButton noRadio;
	/**
	 * Holds the yes/no text "是" or "否" set by the two image buttons; submitAppoint turns "是" into
	 * "1" and any other value into "0".
	 */
	private String isSendNotice = "是";//是否下发短信
	private EditText reasonDescribeEt;//预约原因说明
	private EditText reasonRemarkEt;//备注
	private Button confirmBtn;
	private Button workTimeQueryBtn;
	
	/**
	 * Raw map from the "listParamsMap" extra; only its ContactMobile entry is read.
	 */
	private Map paramsMap;
	private String orderId;
	private String workOrderId;
	private String workOrderCode;
	private String contactMobile;
	private String accNbr;
	/**
	 * Comma-separated name:value pairs. onCreate parses them for the ids, and every request copies
	 * all pairs into its JSON body.
	 */
	private String detailParam;
	/**
	 * Code of the selected reason. It defaults to the first loaded reason's code and stays null
	 * when the server returns no reasons.
	 */
	private String assignReason;//指派原因编号
	
	//开始结束日期
	private String appointBeginDate;
	private String appointEndDate;
	/**
	 * One shared field reused for whichever spinner was rebuilt last, so it does not stay tied to
	 * a particular spinner.
	 */
	private ArrayAdapter<String> spinnerAdapter;
	private String[] reasonNames;
	private String[] timeNames;
	private Button beginTimeBtn;
	

	private Session session;
	private Dialog loadingDialog;
	private Resources resources;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_workorder_change_appoint_kt);
		setupActionBar("改约", true, false);
		resources = getResources();
		session = SessionManager.getInstance().getSession();
		context = this;
		Bundle bundle = this.getIntent().getExtras();
		//列表参数
		this.paramsMap = (Map) getIntent().getSerializableExtra("listParamsMap");
		accNbr = getIntent().getStringExtra("AccNbr");
		// contactMobile is set only when the map has a ContactMobile key. Appending "" turns any
		// value into its String form, so a null value becomes the text "null".
		for (int i = 0;i< paramsMap.size();i++){
			if( paramsMap.containsKey("ContactMobile")){
				contactMobile = paramsMap.get("ContactMobile")+"";
			}		
		}
		
		if (bundle != null) {
			detailParam = bundle.getString("detailParam");
			// Each piece splits at its first colon, so a value may itself contain colons. For
			// example, "WorkOrderCode:A1,WorkOrderID:77,OrderID:5" gives workOrderCode "A1",
			// workOrderId "77" and orderId "5". Pieces without a colon are ignored.
			String[] splitArr = detailParam.split(",");
			for (int i = 0; i < splitArr.length; i++) {
				if (splitArr[i].indexOf(":") > -1) {
					String paramName = splitArr[i].substring(0, splitArr[i].indexOf(":"));
					String paramValue = splitArr[i].substring(splitArr[i].indexOf(":") + 1, splitArr[i].length());
					if (paramName.equals("WorkOrderCode"))
						workOrderCode = paramValue;
					if (paramName.equals("WorkOrderID"))
						workOrderId = paramValue;
					if (paramName.equals("OrderID"))
						orderId = paramValue;
				}
			}
		} else {
			// Without extras both ids fall back to "-1", and orderId stays null.
			workOrderId = "-1";
			workOrderCode = "-1";
		}
		Log.d(TAG, "workOrderId==>" + workOrderId + "workOrderCode==>" + workOrderCode);
		initViews();

		// Runs last because its callback fills the reason spinner that initViews looked up.
		loadAppointReasons();
	}

	@Override
	protected void onResume() {
		// Points the inherited context field back at this activity each time it returns to the
		// foreground.
		this.context = this;
		super.onResume();
	}
	/**
	 * 初始化
	 */
	private void initViews() {
		workOrderCodeTv = (TextView) findViewById(R.id.workorder_code_tv);
		workOrderCodeTv.setText(workOrderCode);
		// The work order code is display-only.
		workOrderCodeTv.setEnabled(false);
		contactNumberEt = (TextView) findViewById(R.id.contact_number_et);
		contactNumberBtn = (ImageButton) findViewById(R.id.btn_contact_number);
		businessNumberEt = (EditText) findViewById(R.id.business_number_et);
		businessNumberBtn = (ImageButton) findViewById(R.id.btn_business_number);
		appointDateEt = (EditText) findViewById(R.id.appoint_date_et);
		reasonSpinner = (Spinner) findViewById(R.id.sp_appoint_reason);
		timeAreaSpinner = (Spinner) findViewById(R.id.sp_appoint_time_area);
		handleStaffEt = (EditText) findViewById(R.id.handle_staff_et);
		// The form starts with the current session's staff, so slots can be queried without
		// opening the picker.
		handleStaffEt.setText(SessionManager.getInstance().getStaffName());
		handleStaffId = SessionManager.getInstance().getStaffId();
		queryHandleStaffBtn = (Button)findViewById(R.id.btn_handle_staff_query);
		radioGroupLy = (LinearLayout) findViewById(R.id.radioGroup);
		yesRadio = (ImageButton) findViewById(R.id.radio_yes);
		noRadio = (ImageButton) findViewById(R.id.radio_no);
		reasonDescribeEt = (EditText) findViewById(R.id.appoint_reason_describe_et);
		reasonRemarkEt = (EditText) findViewById(R.id.appoint_reason_remark_et);
		confirmBtn = (Button) findViewById(R.id.confirm);
		// The cancel button's id comes from io.dcloud.R; the click switch matches it by that same
		// id.
		cancelBtn = (Button) findViewById(io.dcloud.R.id.cancel);
		workTimeQueryBtn = (Button)findViewById(R.id.btn_work_time_query);
		//初始化 联系人号码
		contactNumberEt.setText(contactMobile);
		//初始化 业务号码
		businessNumberEt.setText(accNbr);
		//如果业务号码不存在，则隐藏对于选项
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.business_number_ly);
		// The business number row is hidden when AccNbr is absent or empty.
		if (accNbr == null || accNbr.equals(""))
			linearLayout.setVisibility(View.GONE);
	
		contactNumberBtn.setOnClickListener(clickListener);
		businessNumberBtn.setOnClickListener(clickListener);
		queryHandleStaffBtn.setOnClickListener(clickListener);
		confirmBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);
		
		//选择日期
		beginTimeBtn = (Button) findViewById(R.id.task_plan_btnBeginTime);
		beginTimeBtn.setOnClickListener(clickListener);
		
		//查询预约时段
		workTimeQueryBtn.setOnClickListener(clickListener);
		
		//短信下发按钮
		View.OnClickListener radioBtnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == yesRadio.getId()) {
					yesRadio.setBackgroundResource(R.drawable.singleselected);
					noRadio.setBackgroundResource(R.drawable.singleselect);
					isSendNotice = "是";
				} else if (v.getId() == noRadio.getId()) {
					yesRadio.setBackgroundResource(R.drawable.singleselect);
					noRadio.setBackgroundResource(R.drawable.singleselected);
					isSendNotice = "否";
				}
			}
		};
		yesRadio.setOnClickListener(radioBtnClickListener);
		noRadio.setOnClickListener(radioBtnClickListener);
	}
	/**
	 * Single dispatcher for the screen's buttons, chosen by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_contact_number://呼叫联系人
				String contactMobile = contactNumberEt.getText().toString();
				// Passes the order ids and whatever number the field currently shows to
				// recordCall.
				recordCall(orderId,workOrderId,contactMobile);
			
				break;
			case R.id.btn_business_number://呼叫业务号码
				String busMobile = businessNumberEt.getText().toString();
				recordCall(orderId, workOrderId, busMobile);
				break;
			case R.id.btn_handle_staff_query:
				Intent i = new Intent();
				// The staff picker is scoped to the org of the session's current job and to party
				// type "STA". Its answer comes back in onActivityResult under request code 131.
				i.putExtra("OrgId", "" + session.getCurrentJob().getOrgId());
				i.putExtra("PartyType", "STA");
				i.setClass(ChangeAppointOrderKtActivity.this, OrgStaffTreeView.class);
				ChangeAppointOrderKtActivity.this.startActivityForResult(i, 131);
				break;
			//找出可用的预约时段
			case R.id.btn_work_time_query:
				queryWorkTimes();
				break;

			case R.id.task_plan_btnBeginTime://点击开始时间Button弹出时间对话框
				hideIM(v);
				Calendar cbegin= Calendar.getInstance();
		        new DatePickerDialog(
		        		ChangeAppointOrderKtActivity.this,new DatePickerDialog.OnDateSetListener() {
				            
				            @Override
				            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				            	// monthOfYear is zero-based, so 1 is added, and nothing is
				            	// zero-padded: month index 2, day 5 gives "…-3-5". queryWorkTimes
				            	// and submitAppoint use this text as is.
				            	appointDateEt.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);//设置开始的时间字符串
				            }
		            }, cbegin.get(Calendar.YEAR), cbegin.get(Calendar.MONTH), cbegin.get(Calendar.DAY_OF_MONTH)).show();
		        
		        //初始化选择时间为空值
		        spinnerAdapter = new ArrayAdapter<String>(ChangeAppointOrderKtActivity.this, android.R.layout.simple_spinner_item);
		        // As soon as the picker opens, the slot spinner gets an empty adapter and
		        // timeSeqId is cleared, even if the date is then left unchanged. This keeps slots
		        // found for another date from being submitted, and submitAppoint rejects an empty
		        // slot spinner.
		        spinnerAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        timeAreaSpinner
						.setAdapter(spinnerAdapter);
		        timeSeqId = "";
				break;
				
			case R.id.confirm:
				//提交工单改约				
				CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(ChangeAppointOrderKtActivity.this);
				dialogBuilder.setMessage("确定要改约？");
				// Submission happens only from the positive button; the negative button just
				// closes the prompt.
				dialogBuilder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						submitAppoint();
					}
				});
				dialogBuilder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialogBuilder.buildAlertDialog().show();
				
				break;
			// Closes the screen without setting a result.
			case io.dcloud.R.id.cancel:				
				finish();
				break;
			}
		}
	};
	private Button cancelBtn;
	private JsonAjaxCallback<JSONObject> reasonQueryCallback;

	private JsonAjaxCallback<JSONObject> timeSeqCallback;

	private JsonAjaxCallback<JSONObject> submitCallback;
	/**
	 * 创建加载对话框，取消时关闭
	 */
	private Dialog createLoadingDialog(int resString) {
		Dialog dialog = new DialogFactory().createWaitDialog(this, resources
				.getString(R.string.loading_and_wait));
		// Cancelling only hides the dialog. The request keeps running, and its callback still
		// calls dismiss on the dialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		return dialog;
	}
	/**
	 * 监听请求改约 回调函数
	 */
	private void onAppointResult(String url, JSONObject json,
			AjaxStatus status) {
		// LoginCheckCallback checks the reply and calls this handler's onSuccess only for a
		// successful result. The success dialog closes the screen only after the user confirms it.
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				
				CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(
						ChangeAppointOrderKtActivity.this);
				dialogBuilder.setMessage(resources.getString(R.string.opt_success));
				dialogBuilder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The opening screen receives BaseConstants.ToggleState.ENABLED as
								// the result code after a successful reschedule.
								setResult(BaseConstants.ToggleState.ENABLED);
								dialog.dismiss();
								finish();
							}
						});
				dialogBuilder.buildAlertDialog().show();
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// 131 is the request code used when launching the staff picker; other results are
			// ignored.
			if ((requestCode == 131) && (RESULT_OK == resultCode)) {
				Bundle extras = data.getExtras();
				// The id comes back as a string. A parse failure or missing data lands in the
				// catch below, which keeps the previous staff member.
				long partyId = Long.parseLong(extras.getString("partyId"));
				String partyName = extras.getString("partyName");
				String partyType = extras.getString("partyType");
				handleStaffId = partyId;
				handleStaffEt.setText(partyName);
				
				// A new staff member makes the old slots stale, so the slot spinner is reset the
				// same way as after picking a date.
				spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				timeAreaSpinner.setAdapter(spinnerAdapter);
				this.timeSeqId = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 提交改约
	 */
	protected void submitAppoint() {
		//判空
		if(this.appointDateEt.getText().toString().equals("")){
			// Checks run in this order: date, slot, then begin and end are built, then reason,
			// staff and description. The first failure shows a prompt and nothing is sent.
			new DialogFactory().createConfirmDialog(ChangeAppointOrderKtActivity.this,
					"提示", "预约日期不能空", "确定").show();
		}else if(timeAreaSpinner.getSelectedItem()==null ||timeAreaSpinner.getSelectedItem().toString().equals("")){
			// Fails when the spinner has no selected item (right after a reset) or when it holds
			// only the "" placeholder from a query that returned no slots.
			new DialogFactory().createConfirmDialog(ChangeAppointOrderKtActivity.this,
					"提示", "预约时段不能空", "确定").show();
		}else{
			// Joins the date text, a space and the slot time. A date field "D" with beginTime "T"
			// gives "D T".
			this.appointBeginDate = this.appointDateEt.getText() + " " + beginTime;
			this.appointEndDate = this.appointDateEt.getText() + " " + endTime;
			// The placeholder shown when no reasons were loaded is non-empty text, so it passes
			// this check.
			if(this.reasonSpinner.getSelectedItem()==null || this.reasonSpinner.getSelectedItem().toString().equals("")){
				new DialogFactory().createConfirmDialog(ChangeAppointOrderKtActivity.this,
						"提示", "指派原因不能空", "确定").show();
			}else if(this.handleStaffEt.getText().toString().equals("")){
				new DialogFactory().createConfirmDialog(ChangeAppointOrderKtActivity.this,
						"提示", "处理人员不能空", "确定").show();
			}else if(this.reasonDescribeEt.getText().toString().equals("")){
				new DialogFactory().createConfirmDialog(ChangeAppointOrderKtActivity.this,
						"提示", "描述不能空", "确定").show();
			}else{
				//拼接json  
				JSONObject params = new JSONObject();
				try {
					// The detailParam pairs go in first, so any later put with the same name
					// overwrites the pair's value.
					String[] splitArr = detailParam.split(",");
					for (int i = 0; i < splitArr.length; i++) {
						if (splitArr[i].indexOf(":") > -1) {
							String paramName = splitArr[i].substring(0,splitArr[i].indexOf(":"));
							String paramValue = splitArr[i].substring(splitArr[i].indexOf(":") + 1, splitArr[i].length());
							params.put(paramName, paramValue);
						}
					}
					//加入数据
					params.put("AppointBeginDate", appointBeginDate);  //开始时间
					params.put("AppointEndDate", appointEndDate);  //结束时间
					params.put("AssignReason", assignReason); //指派原因
					params.put("Comment", reasonRemarkEt.getText().toString()); //备注
					params.put("Desc", reasonDescribeEt.getText().toString()); //描述
					params.put("HandleStaffId", handleStaffId);  //处理人员ID
					String sendNotice;
					// Maps the yes/no text to the "1" or "0" flag the request carries.
					if("是".equals(isSendNotice)){
						sendNotice = "1";
					}else
						sendNotice = "0";
					params.put("IsSendNotice", sendNotice);//是否短信下发
					// TrackStaffId is always the logged-in staff, while HandleStaffId may be
					// another person chosen in the picker.
					params.put("TrackStaffId", SessionManager.getInstance().getStaffId());//跟踪员工ID
					params.put("TimeSeqId", timeSeqId);//时段编号	
					params.put("ServiceType", "SVC0007");
					
					String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/ltgz/ktworkorder/opertion";
					// The request map is built by RequestBuilder.createSignedParams from the URL
					// and the JSON body.
					Map paramsMap = RequestBuilder.createSignedParams(url,params);
					
					Log.i(TAG, "json:" + params);
					//这个用于把正在提交的状态转动起来
					this.loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
					this.loadingDialog.show();
					submitCallback = new JsonAjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject json,
								AjaxStatus status) {
							handleCallback(url, json, status);
						}

						public void handleCallback(String url, JSONObject json,
								AjaxStatus status) {
							loadingDialog.dismiss();
							onAppointResult(url, json, status);
						}
					};
					
					Log.e(TAG, "请求参数json:"+params.toString());
					// The call is asynchronous. submitCallback runs when the reply arrives,
					// dismisses the dialog and hands the reply to onAppointResult.
					query.ajax(url, paramsMap,JSONObject.class, submitCallback);
				} catch (JSONException e) {
					AlertDialogHelper.showDialog(ChangeAppointOrderKtActivity.this, R.string.opt_prompt,	R.string.json_parser_failed);
					e.printStackTrace();
				} catch (Exception e) {
					AlertDialogHelper.showDialog(ChangeAppointOrderKtActivity.this, R.string.opt_prompt,
							R.string.unknown_error);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 加载预约原因
	 */
	private void loadAppointReasons() {
		//json参数
		JSONObject params = new JSONObject();	
		try {
			this.loadingDialog = this.createLoadingDialog(R.string.loading_and_wait);
			this.loadingDialog.show();
		
			//添加参数
			String[] splitArr = detailParam.split(",");
			// Same name:value parsing as onCreate, but here every pair becomes a request field
			// instead of only the three ids.
			for (int i = 0; i < splitArr.length; i++) {
				if (splitArr[i].indexOf(":") > -1) {
					String paramName = splitArr[i].substring(0,	splitArr[i].indexOf(":"));
					String paramValue = splitArr[i].substring(splitArr[i].indexOf(":") + 1,	splitArr[i].length());
					params.put(paramName, paramValue);
				}
			}
			// The reason query sends only the detailParam pairs.
			String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/kt/appoint/reason/query";
			
			Map paramsMap = RequestBuilder.createSignedParams(url,params);
			this.reasonQueryCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {
					handleCallback(url, json, status);
				}

				public void handleCallback(String url, JSONObject json,
						AjaxStatus status) {
					loadingDialog.dismiss();
					onLoadReasonsResult(url, json, status);
				}
			};
			query.ajax(url,paramsMap, JSONObject.class, this.reasonQueryCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
	}

	/**
	 * 查询预约时段
	 */
	private void queryWorkTimes() {
		//json参数
		JSONObject params = new JSONObject();
		// Both checks read field text, and the staff field is pre-filled in initViews. A date must
		// be picked first, and handleStaffId is what gets sent.
		try {
			//判空
			if (this.appointDateEt.getText().toString().equals("")) {
				new DialogFactory().createConfirmDialog(
						ChangeAppointOrderKtActivity.this, "提示", "请先选择改约日期", "确定").show();
			} else if (this.handleStaffEt.getText().toString().equals("")) {
				new DialogFactory().createConfirmDialog(
						ChangeAppointOrderKtActivity.this, "提示", "请先选择处理人员",
						"确定").show();
			} else {

				this.loadingDialog = this
						.createLoadingDialog(R.string.loading_and_wait);
				this.loadingDialog.show();

				params.put("StaffId", handleStaffId);
				// The leading space in the pattern separates date from time. With date text "D" at
				// clock time 14:05:09, BokDate becomes "D 14:05:09".
				SimpleDateFormat formatter = new SimpleDateFormat(" HH:mm:ss");
				String str = formatter.format(new Date());
				params.put("BokDate", appointDateEt.getText() + str);
				
				String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/workorder/timeSeq/query";
				Map paramsMap = RequestBuilder.createSignedParams(url,params);
				
				this.timeSeqCallback = new JsonAjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						handleCallback(url, json, status);
					}

					public void handleCallback(String url, JSONObject json,
							AjaxStatus status) {
						loadingDialog.dismiss();
						onWorkTimesLoaded(url, json, status);
					}
				};
				query.ajax(url,paramsMap, JSONObject.class, this.timeSeqCallback);
			}
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}

	
	/**
	 * 指派原因加载回调
	 */
	protected void onLoadReasonsResult(String url, JSONObject json,AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				
				//填充spinner控件
				JSONArray reasonArray = json.optJSONArray("CANCEL_REASON_LIST");
				
				// Reasons arrive in the reply's CANCEL_REASON_LIST array as ReasonCode and
				// ReasonName. reasonNames and reasonList are filled at the same indices, and the
				// first code is preselected because the spinner starts at position 0.
				if(reasonArray.length()>0){
					reasonNames = new String[reasonArray.length()];
					for (int i = 0; i < reasonArray.length(); i++) {
						JSONObject reasonJson = reasonArray.getJSONObject(i);
						String reasonCode = reasonJson.getString("ReasonCode");
						String reasonName = reasonJson.getString("ReasonName");
						//将原因名称保存到： 指派原因列表中
						Map<String, String> reason = new HashMap<String, String>();
						reason.put("RETURN_REASON_CODE", reasonCode);
						reason.put("RETURN_REASON_NAME", reasonName);
						reasonList.add(reason);
						
						reasonNames[i] = reasonJson.getString("ReasonName");
					}
					
					assignReason = reasonList.get(0).get("RETURN_REASON_CODE");
				}else{
					// With no reasons, the spinner shows a single placeholder, reasonList stays
					// empty and assignReason keeps its value.
					reasonNames = new String[1];
					reasonNames[0]="暂无指派原因";
				}
				
				
				spinnerAdapter = new ArrayAdapter<String>(ChangeAppointOrderKtActivity.this, android.R.layout.simple_spinner_item, reasonNames);
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				reasonSpinner.setAdapter(spinnerAdapter);
				// The listener is attached after the adapter. When the spinner first lays out it
				// reports position 0, which sets assignReason to the first code again.
				reasonSpinner.setOnItemSelectedListener(new ReasonSelectedListener());			
				reasonSpinner.setVisibility(View.VISIBLE);
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}

	/**
	 * Turns a reason spinner position into its code using the matching reasonList entry.
	 */
	class ReasonSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			//无原因时只有占位项
			if (pos >= reasonList.size()) {
				// The only position beyond reasonList is the placeholder, which has no code.
				return;
			}
			Map map = reasonList.get(pos);
			assignReason = (String) map.get("RETURN_REASON_CODE");
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Fills the slot spinner from the slot query reply, which LoginCheckCallback checks before
	 * onSuccess runs.
	 */
	protected void onWorkTimesLoaded(String url, JSONObject json,
			AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				 Log.e(TAG, "时段："+json);
				// Slots use the same array key and ReasonCode/ReasonName fields as reasons, plus
				// BeginTime and EndTime.
				JSONArray timeSeqArray = json.optJSONArray("CANCEL_REASON_LIST");
				//清除上次查询的时段
				timeList.clear();
				// timeNames and timeList are filled at the same indices so spinner positions map
				// straight onto timeList.
				if(timeSeqArray.length()>0){
					timeNames = new String[timeSeqArray.length()];
					for (int i = 0; i < timeSeqArray.length(); i++) {
						JSONObject timeSeqJson = timeSeqArray.getJSONObject(i);
						String timeSeqCode = timeSeqJson.getString("ReasonCode");
						String timeSeqName = timeSeqJson.getString("ReasonName");
						String seqBeginTime = timeSeqJson.getString("BeginTime");
						String seqEndTime = timeSeqJson.getString("EndTime");
						//将原因名称保存到： 预约时段列表中
						Map<String, String> time = new HashMap<String, String>();
						time.put("RETURN_REASON_CODE", timeSeqCode);
						time.put("RETURN_REASON_NAME", timeSeqName);
						time.put("BEGIN_TIME", seqBeginTime);
						time.put("END_TIME", seqEndTime);
						timeList.add(time);
						
						timeNames[i] = timeSeqJson.getString("ReasonName");
					}
					// The first slot's id and times are preselected to match the spinner's
					// starting position 0.
					timeSeqId = timeList.get(0).get("RETURN_REASON_CODE");
					beginTime = timeList.get(0).get("BEGIN_TIME");
					endTime = timeList.get(0).get("END_TIME");
				}else{
					// A single "" entry is what submitAppoint's empty-slot check rejects.
					timeNames = new String[1];
					timeNames[0] = "";
				}
				spinnerAdapter = new ArrayAdapter<String>(ChangeAppointOrderKtActivity.this, android.R.layout.simple_spinner_item, timeNames);
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				timeAreaSpinner.setAdapter(spinnerAdapter);
				timeAreaSpinner.setOnItemSelectedListener(new TimeAreaSelectedListener());			
				timeAreaSpinner.setVisibility(View.VISIBLE);
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}

	/**
	 * Copies the selected slot's id and both times from timeList into the shared fields
	 * submitAppoint reads.
	 */
	class TimeAreaSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			//无时段时只有空白占位项
			if (pos >= timeList.size()) {
				// The blank placeholder has no timeList entry, so the previous values are kept.
				return;
			}
			Map map = timeList.get(pos);
			// All three fields change together so the slot id always matches its begin and end
			// times.
			timeSeqId = (String) map.get("RETURN_REASON_CODE");
			beginTime = (String) map.get("BEGIN_TIME");
			endTime = (String) map.get("END_TIME");
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
