/*
 * Suspends a work order. The user picks a hang-up reason from a reason tree and adds a
 * description; when NewAccessType is Y, the user must also choose whether to lock. The form is
 * then posted together with the key:value pairs carried in the detailParam extra. The reason id
 * and name arrive through onActivityResult with request code 1 and are required before submitting.
 * A loading dialog covers the request, and cancelling it also cancels the pending query. On
 * success the activity returns the ENABLED toggle value and finishes.
 */
package com.welvitor.app.ui.workform.revision.kt;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.treelist.TreeViewReasonActivity;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class WorkOrderHangUpActivity extends BaseActivity{
	private static final String logTag = WorkOrderQueryKtActivity.class.getSimpleName();
	private Resources resources;
	private EditText reasonNameEdit;
	private Button reasonButton;
	private Button confirmButton;
	private Button cancelButton;
	private EditText descriptionEdit;
	private Dialog loadingDialog;
	private JsonAjaxCallback<JSONObject> submitCallback;
	/**
	 * Comma-separated key:value list that submitHangUp copies into the request body.
	 */
	private String detailParam;
	private String newAccessType;
	private LinearLayout lockLayout;
	private RadioGroup lockRadioGroup;
	private String recoverReasonName;
	/**
	 * Set only by a confirmed pick in the reason tree; while it is blank, submitHangUp refuses to
	 * send.
	 */
	private String recoverReasonId; // 原因id
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workorder_hang_up_layout);
		resources = getResources();
		setupActionBar("挂起", true, false);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			detailParam = extras.getString("detailParam");
			newAccessType = extras.getString("NewAccessType");
		}
		initViews();

	}

	private void initViews() {
		reasonNameEdit = (EditText) findViewById(R.id.reasonNameEdt);
		descriptionEdit = (EditText) findViewById(R.id.decription_edt);
		reasonButton = (Button) findViewById(R.id.reasonBtn);
		confirmButton = (Button) findViewById(R.id.confirm);
		cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
		lockLayout = (LinearLayout)findViewById(R.id.if_lock_line);
		lockRadioGroup =(RadioGroup)findViewById(R.id.radio_group);
		//NewAccessType 为 Y 时，显示是否加锁 项目
		if("Y".equals(newAccessType)){
			lockLayout.setVisibility(View.VISIBLE);
		}
		reasonButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(WorkOrderHangUpActivity.this,
						TreeViewReasonActivity.class);
				// TreeType hangUpReasonKt selects which reason tree is shown; request code 1 is
				// what onActivityResult checks for.
				it.putExtra("TreeType", "hangUpReasonKt");
				startActivityForResult(it, 1);
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WorkOrderHangUpActivity.this.finish();
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitHangUp();
			}
		});
		
	}
	
	private void submitHangUp() {
		// Blank means no reason has been picked yet, so the user is prompted and no request is
		// built.
		if(StringUtils.isBlank(recoverReasonId)){
			DialogFactory df = new DialogFactory();
			Dialog dialog = df.createConfirmDialog(WorkOrderHangUpActivity.this, "提示",
					"请选择挂起原因！", "确定");
			dialog.show();
			return;
		}
		
		JSONObject params = new JSONObject();
		try {
			// Skipped for null, empty or the literal text null. Each comma piece is split at its
			// first colon, so "A:1,B:x:y,C" puts A=1 and B=x:y and drops C.
			if(detailParam != null && !detailParam.equals("null")&&!detailParam.equals("")){
				String[] paramArr = detailParam.split(",");
				for(int i=0;i<paramArr.length;i++){
					if(paramArr[i].indexOf(":")>-1){
						params.put(paramArr[i].substring(0, paramArr[i].indexOf(":")), paramArr[i].substring(paramArr[i].indexOf(":")+1, paramArr[i].length()));
					}
				}
			}
			// These fixed keys are put after the detailParam pairs, so they replace any pair with
			// the same name.
			params.put("UseName", SessionManager.getInstance().getSession().getStaffInfo().getUsername());
			params.put("PauseComments", descriptionEdit.getText().toString());
			params.put("PauseReasonId", recoverReasonId);
			if("Y".equals(newAccessType)){
				// rb_yes sends IfLock 0 and rb_no sends 1; with nothing checked, the submit stops
				// with a prompt before any loading dialog or request.
				int lockType = lockRadioGroup.getCheckedRadioButtonId();
				if(lockType == R.id.rb_yes){
					params.put("IfLock","0");
				}else if(lockType == R.id.rb_no){
					params.put("IfLock","1");
				}else if(lockType == View.NO_ID){
					DialogFactory df = new DialogFactory();
					Dialog dialog = df.createConfirmDialog(WorkOrderHangUpActivity.this, "提示",
							"是否加锁 必须选择一项！", "确定");
					dialog.show();
					return ;
				}
			}else{
				// Outside the Y case, IfLock is always sent as an empty string.
				params.put("IfLock","");
			}
			
			final String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/workorder/barrier/hangup";
			Map<String, Object> reqParams = RequestBuilder.createSignedParams(url, params);
			submitCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					handleCallback(url, json, status);
				}
				public void handleCallback(String url, JSONObject json, AjaxStatus status) {
					loadingDialog.dismiss();
					submitCallRecord(url, json, status);
				}
			};
			// Created after the callback object but before ajax, so the field is already set when
			// the callback dismisses it.
			loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
			loadingDialog.show();
			Log.d(logTag, params.toString());
			query.ajax(url, reqParams, JSONObject.class, submitCallback);
		} catch (Exception e) {
			// Any failure while building or sending the request ends here with the generic
			// unknown-error prompt, and no request is left pending.
			AlertDialogHelper.showDialog(WorkOrderHangUpActivity.this,
					R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		} 
		
	}

	/**
	 * The success dialog appears only when LoginCheckCallback passes the response to onSuccess.
	 * Its button sets the ENABLED result and closes the screen.
	 */
	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(
				WorkOrderHangUpActivity.this) {
			@Override
			protected void onSuccess(JSONObject jsonData) throws Exception {
				final CommonDialog.DialogBuilder dBuilder = new CommonDialog.DialogBuilder(
						WorkOrderHangUpActivity.this);
				dBuilder.setMessage(resources.getString(R.string.opt_success));
				dBuilder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								WorkOrderHangUpActivity.this.setResult(BaseConstants.ToggleState.ENABLED.intValue());
								finish();
							}
						});
				dBuilder.buildAlertDialog().show();
			}
		};
		new LoginCheckCallback(WorkOrderHangUpActivity.this).handleResponse(url,
				json, status, handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Only a confirmed pick with request code 1 updates the reason; a failure such as
			// missing extras is printed and otherwise ignored.
			if (resultCode == RESULT_OK && requestCode == 1) {
				Bundle extras = data.getExtras();
				recoverReasonName = extras.getString("RecoverReasonName");
				recoverReasonId =extras.getString("RecoverReasonId");
				reasonNameEdit.setText(recoverReasonName);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Cancelling this dialog also calls ajaxCancel on the activity's query, so the pending hang-up
	 * request is abandoned along with the dialog.
	 */
	private Dialog createLoadingDialog(int resId) {
		DialogFactory df = new DialogFactory();
		Dialog dialog = df.createWaitDialog(this,
				resources.getString(resId));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				WorkOrderHangUpActivity.this.query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
