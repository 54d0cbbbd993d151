/*
 * Submits an audit (审核) of a task work order, either pass or reject, to the task operations
 * endpoint. onCreate reads the order IDs from the intent, and initViews shows the order code, a
 * builder that defaults to the logged-in staff, and the pass/reject radios. The confirm button
 * asks for confirmation and then calls submitAudit, which checks the opinion text, adds IsPass
 * from the radio state, signs the JSON, shows a cancellable wait dialog and sends the request with
 * query.ajax. The response goes through the JsonAjaxCallback into submitCallRecord, which shows a
 * success dialog that sets the result and finishes. A different builder can be picked through
 * OrgStaffTreeView with request code 131; onActivityResult stores the choice for the next submit.
 */
package com.welvitor.app.ui.workform.revision.taskunit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.BaseConstants;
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

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskAuditActivity extends BaseActivity {
	private String orderId;
	private String workOrderId;
	private String orderCode;//流水号
	/**
	 * Set from the session in initViews and replaced by onActivityResult; posted as builderId.
	 */
	private Long builderId;
	private EditText builderEdit;
	private Button builderButton;
	/**
	 * A String from both sources: the session org ID is joined with "", and the picker returns the
	 * "orgId" extra as a String.
	 */
	private String builderOrgId;
	private TextView orderCodeView;
	private EditText remarkEdit;
	private Button confirmButton, cancelButton;
	/**
	 * Only passRadio's checked state is read when the request is built; rejectRadio is found in
	 * initViews but not read.
	 */
	private RadioButton passRadio;
	private RadioButton rejectRadio;

	private Resources resources;
	private Dialog loadingDialog;
	/**
	 * Held so the wait dialog's cancel listener can abort the request; submitAudit assigns it.
	 */
	private AjaxCallback<JSONObject> ajaxCallback;
	public Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_workorder_audit_task);
		resources = getResources();

		app.getSession();

		setupActionBar("审核", true, false);
		Bundle bundle = getIntent().getExtras();
		// The "-1" values appear only when there are no extras at all; a present bundle without a
		// key gives null for that field.
		if(bundle!=null){
			workOrderId = bundle.getString("WorkOrderID");
			orderCode=bundle.getString("OrderCode");
			orderId=bundle.getString("OrderID");
		}else{
			workOrderId = "-1";
			orderCode="-1";
			orderId="-1";
		}

		Log.d("TaskAuditActivity", "workOrderId==>" + workOrderId + "orderCode==>" + orderCode);

		initViews();
	}

	private void initViews() {
		orderCodeView = (TextView) findViewById(R.id.order_code_tv);
		orderCodeView.setText(orderCode);
		orderCodeView.setEnabled(false);
		passRadio = (RadioButton) findViewById(R.id.is_past_yes);

		builderEdit = (EditText) findViewById(R.id.builder_et);
		// The builder starts as the current session user; the field is disabled so it changes only
		// through the tree picker, which keeps the ID, org and name together.
		builderEdit.setText(SessionManager.getInstance().getStaffName());
		builderId = SessionManager.getInstance().getStaffId();
		builderOrgId =SessionManager.getInstance().getOrgId()+"";
		builderEdit.setEnabled(false);

		builderButton = (Button) findViewById(R.id.btn_builder);
		builderButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The tree receives the current job's org ID and PartyType "STA"; the result
				// returns with request code 131.
				intent.putExtra("OrgId", "" + app.getSession().getCurrentJob().getOrgId());
				intent.putExtra("PartyType", "STA");
				intent.setClass(TaskAuditActivity.this, OrgStaffTreeView.class);
				startActivityForResult(intent, 131);
			}
		});

		remarkEdit = (EditText) findViewById(R.id.remark_et);
		passRadio = (RadioButton) findViewById(R.id.is_past_yes);
		rejectRadio = (RadioButton) findViewById(R.id.is_past_no);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(TaskAuditActivity.this);
				builder.setMessage("确定要审核吗?");
				builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Dismissing first means the confirm dialog is closed before submitAudit
						// may show its own prompt or wait dialog.
						dialog.dismiss();
						submitAudit();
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

		
		cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void submitAudit() {
		JSONObject json = new JSONObject();
		// A blank opinion shows a prompt and sends nothing; the opinion is sent as handleResult.
		if (StringUtils2.isEmpty(remarkEdit.getText())) {
			new DialogFactory().createConfirmDialog(TaskAuditActivity.this, "提示", "审核意见不能为空", "确定").show();
		} else {
			try {
				json.put("WorkOrderID", workOrderId);
				json.put("OrderID",orderId);
				json.put("builderId", builderId);
				json.put("builderName", builderEdit.getText());
				json.put("builderOrgId", builderOrgId);
				// These two always come from the session, so they identify the submitting user
				// even when the builder was changed.
				json.put("trackHelpId", SessionManager.getInstance().getStaffId());
				json.put("trackHelpOrgId",SessionManager.getInstance().getOrgId());
				json.put("handleResult", remarkEdit.getText());
				//是否通过
				if (passRadio.isChecked()) {
					json.put("IsPass", "1");//1通过
				} else {
					json.put("IsPass", "0");//0退单
				}
				
				// The shared endpoint receives "verifyTaskOrderForEBiz" here, while
				// ReplyOrderTaskActivity sends "replyTaskOrderForEBiz".
				json.put("OperName", "verifyTaskOrderForEBiz");
									
				// The signature covers the same URL that query.ajax uses below, together with the
				// JSON body.
				Map<String, Object> params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/xj/task/operations", json);
				loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
				loadingDialog.show(); // 显示并等待提单。

				// The response is cast to JSONObject; handleResult always closes the wait dialog
				// before submitCallRecord looks at the result.
				ajaxCallback = new JsonAjaxCallback() {
					public void callback(String url, Object json, AjaxStatus status) {
						handleResult(url, (JSONObject) json, status);
					}

					public void handleResult(String url, JSONObject json, AjaxStatus status) {
						loadingDialog.dismiss();
						submitCallRecord(url, json, status);
					}
				};
				Log.e("TaskAuditActivity","请求参数json:"+json.toString());
				query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/task/operations", params, JSONObject.class, ajaxCallback);
			} catch (JSONException e) {
				AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
				e.printStackTrace();
			} catch (Exception e) {
				AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
				e.printStackTrace();
			}
		}
	}

	/**
	 * The returned wait dialog aborts the request held in ajaxCallback when the user cancels it.
	 */
	private Dialog createLoadingDialog(int resId) {
		Dialog dialog = new DialogFactory().createWaitDialog(TaskAuditActivity.this, resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dlg) {
				ajaxCallback.abort();
				dlg.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * 处理审核提交结果
	 */
	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		// Only the success path is overridden: it confirms the operation, and its button returns
		// ToggleState.ENABLED and finishes. Other outcomes use ResultHandler's defaults.
		ResultHandler resultHandler = new ResultHandler(TaskAuditActivity.this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(TaskAuditActivity.this);
				builder.setMessage(resources.getString(R.string.opt_success));
				builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The result is set before finish so the launching screen receives
						// ToggleState.ENABLED.
						TaskAuditActivity.this.setResult(BaseConstants.ToggleState.ENABLED);
						dialog.dismiss();
						TaskAuditActivity.this.finish();
					}
				});
				builder.buildAlertDialog().show();
			}
		};

		// The response and resultHandler are passed to LoginCheckCallback, which delivers the
		// outcome to resultHandler.
		LoginCheckCallback checkCallback = new LoginCheckCallback(this);
		checkCallback.handleResponse(url, json, status, resultHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// 人员树选择施工人后返回
			if (requestCode == 131 && Activity.RESULT_OK == resultCode) {
				Bundle mybundle = data.getExtras();
				// A missing "id" extra yields 0 from getLong.
				long staffId = mybundle.getLong("id");
				String name = mybundle.getString("name");
				mybundle.getString("partyType");
				builderOrgId = mybundle.getString("orgId");
				builderId = staffId;
				builderEdit.setText(name);
				Log.d("TaskAuditActivity", "StaffId==>" +builderId);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
