/*
 * Collects a dispatch decision for one work order and submits it to the server. onCreate reads the
 * order identifiers from the launching intent, and initViews wires the form. Five person buttons
 * open OrgStaffTreeView with request codes 131 to 135, and onActivityResult writes the returned
 * staff id, org id and name into the matching fields. Confirm asks the user first, then submitTask
 * checks the form, builds a signed JSON request from those fields and shows a loading dialog until
 * handleResult reports success and finishes with a result code.
 */
package com.welvitor.app.ui.workform.revision.taskunit;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.OrgStaffTreeView;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工单调度
 */
public class TaskDispatchActivity extends BaseActivity {

	private static final String TAG = TaskDispatchActivity.class.getSimpleName();
	private Resources resources;
	/**
	 * Checked state decides both whether dispatchLayout is visible and which IsDispatch code
	 * submitTask sends.
	 */
	private RadioGroup isDispatchGroup; // 是否调度group
	private RadioButton isDispatchYes; // 是否调度 是
	private RadioButton isPassYes;
	private RadioButton isPassNo;
	private LinearLayout dispatchLayout; // 调度布局
	private Button auditButton; // 审核人选人按钮
	private EditText auditEt;
	/**
	 * Set only by picker result 131; stays null until a pick returns RESULT_OK, and a null id
	 * leaves its key out of the request JSON.
	 */
	private Long auditStaffId;
	private String auditOrgId;
	private Button preSignButton; // 预签收人选人按钮
	private EditText preSignEt;
	/**
	 * Set only by picker result 132; same null rule as the audit fields.
	 */
	private Long preSignStaffId;
	private String preSignOrgId;
	private Button sendButton;
	private EditText sendEt; // 派单人
	/**
	 * Set only by picker result 133; sent only when dispatch is chosen.
	 */
	private Long sendStaffId;
	private String sendOrgId;
	private Button signButton;
	private EditText signEt; // 签收人
	/**
	 * Set only by picker result 134; submitTask checks signEt, not this id, before a dispatch.
	 */
	private Long signStaffId;
	private String signOrgId;
	private Button dealButton;
	private EditText dealEt; // 处理人
	/**
	 * Starts as the logged-in staff from SessionManager and is replaced only by picker result 135;
	 * sent for every decision.
	 */
	private Long dealStaffId;
	private String dealOrgId;
	private EditText remarkEt; // 调度内容

    /**
     * Taken from the launching intent's extras; onCreate needs those extras to be present.
     */
    private String workOrderId;
	private String partyType;
	private String orderCode;
    private String orderId;

	private Button feedbackTimeButton; // 反馈执行时限button
	private EditText feedbackTimeEt;
	
	private Button confirmButton;
	private Button cancelButton;

	/**
	 * Rebuilt on every submit, so each request gets its own callback.
	 */
	private AjaxCallback<JSONObject> ajaxCallback;
	/**
	 * Shared between submitTask, which creates and shows it, and the response callback, which
	 * dismisses it before handling the result.
	 */
	private Dialog loadingDialog;

	private Session session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_workorder_dispatch_task);
		setupActionBar("调度", true, false);
		resources = getResources();
		session = app.getSession();

		// Keys WorkOrderID, OrderCode and OrderID must match what the launching screen puts in the
		// intent.
		Bundle extras = getIntent().getExtras();
		workOrderId = extras.getString("WorkOrderID");
		orderCode = extras.getString("OrderCode");
		orderId = extras.getString("OrderID");

		initViews();
	}

	/**
	 * The name fields are disabled so a person can be set only through the picker buttons, which
	 * keeps each name in step with its staff and org id.
	 */
	public void initViews() {

		TextView orderCodeTV = (TextView) findViewById(R.id.order_code_tv);
		orderCodeTV.setText(orderCode);
		orderCodeTV.setEnabled(false);

		remarkEt = (EditText) findViewById(R.id.remark_et);

		dispatchLayout = (LinearLayout) findViewById(R.id.dispatch_ly);
		auditButton = (Button) findViewById(R.id.btn_audit);
		auditEt = (EditText) findViewById(R.id.audit_et);
		auditEt.setEnabled(false);
		preSignButton = (Button) findViewById(R.id.btn_pre_sign);
		preSignEt = (EditText) findViewById(R.id.pre_sign_et);
		preSignEt.setEnabled(false);
		sendButton = (Button) findViewById(R.id.btn_send);
		sendEt = (EditText) findViewById(R.id.send_et);
		sendEt.setEnabled(false);
		signButton = (Button) findViewById(R.id.btn_sign);
		signEt = (EditText) findViewById(R.id.sign_et);
		signEt.setEnabled(false);

		dealButton = (Button) findViewById(R.id.btn_deal);
		dealEt = (EditText) findViewById(R.id.deal_et);
		dealEt.setEnabled(false);

		// Defaults the handler to the current user. The org id becomes a string by concatenation,
		// so org 42 is stored as "42".
		dealEt.setText(SessionManager.getInstance().getStaffName());
		dealStaffId = SessionManager.getInstance().getStaffId();
		dealOrgId = "" + SessionManager.getInstance().getOrgId();

		feedbackTimeButton = (Button) findViewById(R.id.btnFeedbackTime);
		feedbackTimeEt = (EditText) findViewById(R.id.feedback_time_et);
		// Opens a date-time picker that writes into feedbackTimeEt, seeded with the current time
		// in the yyyy-MM-dd HH:mm:ss format.
		feedbackTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideIM(view);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String currentDateTime = simpleDateFormat.format(new Date());
				Dialog dialog = new DialogFactory().createDateTimePickerDialog(TaskDispatchActivity.this, feedbackTimeEt, currentDateTime);
				dialog.show();
			}
		});

		isDispatchGroup = (RadioGroup) findViewById(R.id.is_dispatch_rg);
		isDispatchYes = (RadioButton) findViewById(R.id.is_dispatch_yes);
		isPassYes = (RadioButton) findViewById(R.id.is_pass_yes);
		isPassNo = (RadioButton) findViewById(R.id.is_pass_no);
		// Only the "yes" choice shows the dispatch person fields. The pass choices hide them but
		// keep any earlier picks; those picks are simply not sent.
		isDispatchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == isDispatchYes.getId()) {
					dispatchLayout.setVisibility(View.VISIBLE);
				} else {
					dispatchLayout.setVisibility(View.GONE);
				}
			}
		});

		// 审核人选人点击事件
		auditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every picker opens the staff tree at the current job's org. Only the request
				// code differs: 131 audit, 132 pre-sign, 133 send, 134 sign, 135 deal, and
				// onActivityResult uses it to choose which fields to fill.
				Intent intent = new Intent();
				intent.putExtra("OrgId", session.getCurrentJob().getOrgId() + "");
				intent.putExtra("PartyType", "STA");
				intent.setClass(TaskDispatchActivity.this, OrgStaffTreeView.class);
				startActivityForResult(intent, 131);
			}
		});

		// 预签收人选人点击事件
		preSignButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("OrgId", session.getCurrentJob().getOrgId() + "");
				intent.putExtra("PartyType", "STA");
				intent.setClass(TaskDispatchActivity.this, OrgStaffTreeView.class);
				startActivityForResult(intent, 132);
			}
		});

		// 派单人选人点击事件
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("OrgId", session.getCurrentJob().getOrgId() + "");
				intent.putExtra("PartyType", "STA");
				intent.setClass(TaskDispatchActivity.this, OrgStaffTreeView.class);
				startActivityForResult(intent, 133);
			}
		});

		// 签收人选人点击事件
		signButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("OrgId", session.getCurrentJob().getOrgId() + "");
				intent.putExtra("PartyType", "STA");
				intent.setClass(TaskDispatchActivity.this, OrgStaffTreeView.class);
				startActivityForResult(intent, 134);
			}
		});

		// 处理人选人点击事件
		dealButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("OrgId", session.getCurrentJob().getOrgId() + "");
				intent.putExtra("PartyType", "STA");
				intent.setClass(TaskDispatchActivity.this, OrgStaffTreeView.class);
				startActivityForResult(intent, 135);
			}
		});

		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submission runs only after the user confirms the dialog; cancelling just closes
				// it.
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(TaskDispatchActivity.this);
				builder.setMessage("确定要执行调度吗?");
				builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						submitTask();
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

		// Leaves without a result, so the caller sees the default cancelled result code.
		cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	

	/**
	 * 创建loadingdialog
	 */
	private Dialog createLoadingDialog(int id) {
		// The wait text is always loading_and_wait, whatever id is passed in.
		Dialog loadingDialog = new DialogFactory().createWaitDialog(this, this.resources.getString(R.string.loading_and_wait));

		// Cancelling the dialog, for example with the back key, also cancels the pending request
		// through query.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
		});

		return loadingDialog;
	}

	/**
	 * 提交任务
	 */
	private void submitTask() {

		JSONObject inParams = new JSONObject();

		// 调度时必须选择签收人并填写反馈执行时限
		if (isDispatchYes.isChecked()) {
			// With dispatch chosen, checks run in this order: signer name, then feedback time,
			// then the remark check below, which applies to every choice. The first failure shows
			// a prompt and returns before anything is sent.
			if (StringUtils2.isEmpty(signEt.getText())) {
				Dialog dialog = new DialogFactory().createConfirmDialog(TaskDispatchActivity.this, "提示", "请选择签收人!", "确定");
				dialog.show();
				return;
			}

			if (StringUtils2.isEmpty(feedbackTimeEt.getText())) {
				Dialog dialog = new DialogFactory().createConfirmDialog(TaskDispatchActivity.this, "提示", "反馈执行时限不能为空!", "确定");
				dialog.show();
				return;
			}
		}

		// 调度内容不能为空
		if (StringUtils2.isEmpty(remarkEt.getText())) {
			Dialog dialog = new DialogFactory().createConfirmDialog(TaskDispatchActivity.this, "提示", "调度内容不能为空!", "确定");
			dialog.show();
			return;
		}

		try {
			inParams.put("WorkOrderID", this.workOrderId);
			// The submitter comes from the session's staff info, while trackHelpId below comes
			// from SessionManager.
			inParams.put("StaffId", this.session.getStaffInfo().getStaffId());

			// IsDispatch is "1" for dispatch, "2" for pass yes and "3" for pass no. If no radio
			// button is checked, the key is omitted.
			if (isDispatchYes.isChecked()) {
				inParams.put("IsDispatch", "1");

				inParams.put("SendStaffId", this.sendStaffId);
				inParams.put("SendOrgId", this.sendOrgId);

				inParams.put("PreSignStaffId", this.preSignStaffId);
				inParams.put("PreSignOrgId", this.preSignOrgId);

				inParams.put("AuditStaffId", this.auditStaffId);
				inParams.put("AuditOrgId", this.auditOrgId);

				inParams.put("SignStaffId", this.signStaffId);
				inParams.put("SignOrgId", this.signOrgId);
			} else if (isPassYes.isChecked()) {
				inParams.put("IsDispatch", "2");
			} else if (isPassNo.isChecked()) {
				inParams.put("IsDispatch", "3");
			}

			inParams.put("Remark",this.remarkEt.getText());

			// Sent for every decision, defaulting to the logged-in user unless changed through
			// picker 135.
			inParams.put("DealStaff", this.dealStaffId);
			inParams.put("DealOrg", this.dealOrgId);
			inParams.put("trackHelpId", SessionManager.getInstance().getStaffId());
			inParams.put("trackHelpOrgId", SessionManager.getInstance().getOrgId());
			inParams.put("OrderID", this.orderId);

			// Sent even when dispatch is not chosen, in which case it may be empty.
			inParams.put("FeedbackTime", this.feedbackTimeEt.getText());
			inParams.put("OperName", "dispatchTaskOrderForEBiz");


			// Builds the signed parameter map from inParams for the same URL that the request
			// below posts to.
			Map<String, Object> params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/xj/task/operations", inParams);

			loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
			loadingDialog.show();
			
			// Runs when the response arrives: it closes the loading dialog first, so the dialog
			// goes away whether the call succeeded or failed, then hands off to handleResult.
			ajaxCallback = new JsonAjaxCallback() {
				@Override
				public void callback(String url, Object object, AjaxStatus status) {
					dismissAndHandle(url, (JSONObject) object, status);
				}

				public void dismissAndHandle(String url, JSONObject json, AjaxStatus status) {
					loadingDialog.dismiss();
					TaskDispatchActivity.this.handleResult(url, json, status);
				}
			};

			Log.e(TAG, "请求参数json:" + inParams.toString());
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/task/operations", params, JSONObject.class, ajaxCallback);

		} catch (JSONException e) {
			// A JSON build failure stops before the loading dialog is shown; any other failure is
			// reported as an unknown error.
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
	}

	/**
	 * 处理结果
	 */
	private void handleResult(String url, JSONObject json, AjaxStatus status) {

		// Only the success path is overridden here. LoginCheckCallback decides whether the
		// response reaches onSuccess, so failure handling comes from ResultHandler and
		// LoginCheckCallback.
		ResultHandler resultHandler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject data) throws Exception {

				// 提示成功结果并结束当前Activity
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(TaskDispatchActivity.this);
				builder.setMessage(resources.getString(R.string.opt_success));
				builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The caller receives BaseConstants.ToggleState.ENABLED's int value as the
						// result code, but only after the user taps confirm.
						setResult(BaseConstants.ToggleState.ENABLED.intValue());
						dialog.dismiss();
						finish();
					}
				});
				builder.buildAlertDialog().show();
			}
		};

		LoginCheckCallback loginCheckCallback = new LoginCheckCallback(this);
		loginCheckCallback.handleResponse(url, json, status, resultHandler);
	}

	/**
	 * Fills the fields for the role matching the request code, as listed at the picker buttons. A
	 * result other than RESULT_OK leaves the previous choice. partyType is overwritten by
	 * whichever pick returned last.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// 派单人
			if (requestCode == 133) {
				if (resultCode == RESULT_OK) {
					Bundle bd = data.getExtras();
					// Reads the id, name, partyType and orgId keys from the result bundle, so
					// OrgStaffTreeView must return those keys.
					long id = bd.getLong("id");
					String name = bd.getString("name");
					String partyType = bd.getString("partyType");
					String orgId = bd.getString("orgId");
					this.sendOrgId = orgId;
					this.sendStaffId = id;
					this.sendEt.setText(name);
					this.partyType = partyType;
					Log.d(TAG, "sendStaffId==>" + this.sendStaffId);
				}
			}
			// 预签收人
			else if (requestCode == 132) {
				if (resultCode == RESULT_OK) {
					Bundle bd = data.getExtras();
					long id = bd.getLong("id");
					String name = bd.getString("name");
					String partyType = bd.getString("partyType");
					String orgId = bd.getString("orgId");
					this.preSignOrgId = orgId;
					this.preSignStaffId = id;
					this.preSignEt.setText(name);
					this.partyType = partyType;
					Log.d(TAG, "preSignStaffId==>" + this.preSignStaffId);
				}
			}
			// 审核人
			else if (requestCode == 131) {
				if (resultCode == RESULT_OK) {
					Bundle bd = data.getExtras();
					long id = bd.getLong("id");
					String name = bd.getString("name");
					String partyType = bd.getString("partyType");
					String orgId = bd.getString("orgId");
					this.auditOrgId = orgId;
					this.auditStaffId = id;
					this.auditEt.setText(name);
					this.partyType = partyType;
					Log.d(TAG, "auditStaffId==>" + this.auditStaffId);
				}
			}
			// 签收人
			else if (requestCode == 134) {
				if (resultCode == RESULT_OK) {
					Bundle bd = data.getExtras();
					long id = bd.getLong("id");
					String name = bd.getString("name");
					String partyType = bd.getString("partyType");
					String orgId = bd.getString("orgId");
					this.signOrgId = orgId;
					this.signStaffId = id;
					this.signEt.setText(name);
					this.partyType = partyType;
					Log.d(TAG, "signStaffId==>" + this.signStaffId);
				}
			}
			// 处理人
			else if (requestCode == 135) {
				if (resultCode == RESULT_OK) {
					Bundle bd = data.getExtras();
					long id = bd.getLong("id");
					String name = bd.getString("name");
					String partyType = bd.getString("partyType");
					String orgId = bd.getString("orgId");
					this.dealOrgId = orgId;
					this.dealStaffId = id;
					this.dealEt.setText(name);
					this.partyType = partyType;
					Log.d(TAG, "dealId==>" + this.dealStaffId);
				}
			}
		} catch (Exception e) {
			// Any exception, such as a null data intent, is only printed, and the form keeps its
			// previous values.
			System.out.println(e.getMessage());
		}
	}


}
