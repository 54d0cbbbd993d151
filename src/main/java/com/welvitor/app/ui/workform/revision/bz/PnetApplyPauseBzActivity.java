/*
 * Form for applying to pause a work order for a chosen time range with a reason. onCreate reads
 * WorkOrderID, OrderCode and OrderID from the extras, builds the shared callback and then binds
 * the views. The start time is prefilled, and two buttons open date-time pickers that write into
 * the start and end fields. Confirm checks for a blank reason, asks for confirmation, and calls
 * submitPauseApply. That method validates all fields, shows a loading dialog and posts a signed
 * request. The callback dismisses the dialog and routes the reply through LoginCheckCallback to a
 * handler that reports success, sets the result and finishes.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.util.DateUtil;
import com.welvitor.common.util.StringUtils2;
import com.welvitor.app_hn.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PnetApplyPauseBzActivity extends BaseActivity {
    private static final String TAG = PnetApplyPauseBzActivity.class.getSimpleName();
	private TextView workOrderCodeTextView;
	private TextView executeStaffTextView;
	private EditText startTimeEditText;
	private EditText endTimeEditText;
	private EditText pauseReasonEditText;
	
	private Button beginTimeButton;
	private Button endTimeButton;
	private Button confirmButton;
	private Button cancelButton;
	private Dialog loadingDialog;
	private Resources resources;
	private Session session;
	
	/**
	 * Built once in initCallback and reused for every submission on this screen.
	 */
	private AjaxCallback<JSONObject> callback;

	private String workOrderId;
	private String orderCode;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_pnet_apply_pause_bz);
		setupActionBar("申请挂起", true, false);
		
		resources = getResources();
		session = SessionManager.getInstance().getSession();
		
		// The extras must be present; if there are none, bundle is null and the next line throws
		// while the activity is being created.
		Bundle bundle = getIntent().getExtras();
		workOrderId = bundle.getString("WorkOrderID");
		orderCode = bundle.getString("OrderCode");
		orderId = bundle.getString("OrderID");
		// Runs before initViews, so the callback exists before the confirm button can lead to a
		// submission.
		initCallback();
		initViews();
	}
	
	private void initCallback(){
		callback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				onResult(url, (JSONObject) object, status);
			}

			public void onResult(String url, JSONObject object, AjaxStatus status) {
				loadingDialog.dismiss();
				submitCallRecord(url, object, status);
			}
		};
	}
	//初始化Views
	private void initViews(){
		startTimeEditText = (EditText) findViewById(R.id.task_start_time_view);
		// The start field begins with the current time from DateUtil; the end field starts empty,
		// so the user has to pick it.
		startTimeEditText.setText(DateUtil.getCurrentTime());
		beginTimeButton = (Button) findViewById(R.id.task_plan_btnBeginTime);
		beginTimeButton.setOnClickListener(timeClickListener);
		endTimeEditText = (EditText) findViewById(R.id.task_end_time_view);
		endTimeButton = (Button) findViewById(R.id.task_plan_btnEndTime);
		endTimeButton.setOnClickListener(timeClickListener);
		workOrderCodeTextView = (TextView) findViewById(R.id.workorder_code_content_tv);
		workOrderCodeTextView.setText(orderCode);
		executeStaffTextView = (TextView) findViewById(R.id.execute_staff_content_tv);
		executeStaffTextView.setText(session.getStaffInfo().getStaffName().toString());
		pauseReasonEditText = (EditText) findViewById(R.id.apply_pause_reason_content_et);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//如果挂起原因不空，则提交
				if (StringUtils2.isBlank(pauseReasonEditText.getText())) {
					ToastHelper.show(PnetApplyPauseBzActivity.this, R.string.apply_pause_reason_null);
				} else {
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(PnetApplyPauseBzActivity.this);
					builder.setMessage(resources.getString(R.string.confirm_to_hangup_order));
					builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							submitPauseApply();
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
	 * One listener serves both time buttons; the clicked view's id decides which field the picker
	 * writes to.
	 */
	private View.OnClickListener timeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.task_plan_btnBeginTime: {
					// Hides the soft keyboard before the picker opens.
					hideIM(v);
					// The picker opens at the current moment, formatted as "yyyy-MM-dd HH:mm:ss";
					// the chosen value is written into startTimeEditText.
					SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String currentDate = sformat.format(new Date());
					new DialogFactory().createDateTimePickerDialog(PnetApplyPauseBzActivity.this, startTimeEditText, currentDate).show();
					break;
				}
				case R.id.task_plan_btnEndTime: {

					hideIM(v);
					SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String currentDate = sformat.format(new Date());
					new DialogFactory().createDateTimePickerDialog(PnetApplyPauseBzActivity.this, endTimeEditText, currentDate).show();
					break;
				}
				default:
					break;
		}
	}
  };
  
  private void submitPauseApply() {
	// The checks run in order and stop at the first failure, which shows one prompt and leaves the
	// form as it is.
	if(startTimeEditText.getText().toString().equals("")){
		new DialogFactory().createConfirmDialog(this, "提示", "开始时间不能空", "确定").show();
	}else if(endTimeEditText.getText().toString().equals("")){
		new DialogFactory().createConfirmDialog(this, "提示", "结束时间不能空", "确定").show();
	}else if(endTimeEditText.getText().toString().compareTo(startTimeEditText.getText().toString()) < 0){
		new DialogFactory().createConfirmDialog(this, "提示", "结束时间不能早于开始时间", "确定").show();
	}else if(pauseReasonEditText.getText().toString().equals("")){
		new DialogFactory().createConfirmDialog(this, "提示", "挂起原因不能空", "确定").show();
	}else{
		// Shown before the body is built; both catch branches dismiss it, because no callback
		// would run if the request never went out.
		loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
		loadingDialog.show();
		JSONObject data = new JSONObject();
        try {
    		data.put("staffId", session.getStaffInfo().getStaffId());
    		data.put("UseName", session.getStaffInfo().getUsername());
    		data.put("workOrderId", workOrderId);
    		data.put("orderId", orderId);
    		// The field contents go in as the EditText's Editable objects rather than copied
    		// Strings.
    		data.put("PauseTime", startTimeEditText.getText());
    		data.put("UnPauseTime", endTimeEditText.getText());
    		data.put("PauseComments", pauseReasonEditText.getText());
    		// The body is signed for the pause endpoint, and the same URL is passed to query.ajax
    		// below.
    		Map<String, Object> params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/xj/bz/pause/pnet/apply", data);
    		Log.e(TAG, "请求参数json:"+data.toString());
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/bz/pause/pnet/apply", params, JSONObject.class, callback);
		} catch (JSONException e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
			loadingDialog.dismiss();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}
  }
  
  /**
   * Cancelling the wait dialog calls query.ajaxCancel and then closes the dialog.
   */
  private Dialog createLoadingDialog(int resId) {
		Dialog dialog = new DialogFactory().createWaitDialog(this, resources.getString(resId));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dialog;

	}
  private void submitCallRecord(String url, JSONObject object, AjaxStatus status) {
		// handleResponse gets the status and body together with this handler; onSuccess holds this
		// screen's handling of the reply.
		ResultHandler resultHandler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject response) throws Exception {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(PnetApplyPauseBzActivity.this);
				builder.setMessage(resources.getString(R.string.opt_success));
				builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The caller receives ENABLED only after the user confirms the success
						// dialog; the activity finishes right after.
						setResult(BaseConstants.ToggleState.ENABLED);
						dialog.dismiss();
						finish();
					}
				});
				builder.buildAlertDialog().show();
			}
		};
		new LoginCheckCallback(this).handleResponse(url, object, status, resultHandler);
	}
}
