/*
 * Activity that lets the signed-in user sign for a task work order. It reads the order identifiers
 * from the launching intent and fills the dealer with the current staff member. The user picks
 * dispatch, maker, cooperator or dealer staff through OrgStaffTreeView, launched for a result. A
 * radio group switches between the dispatch path and the maker/cooperator path. Confirm asks for
 * confirmation, then submitSign checks the inputs, builds a JSON body and posts it through the
 * inherited query object behind a wait dialog. submitCallRecord passes the response through
 * LoginCheckCallback; on success, acknowledging the message sets a result code and finishes.
 */
package com.welvitor.app.ui.workform.revision.taskunit;

import android.app.AlertDialog;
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
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.CommonDialog.DialogBuilder;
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

public class TaskSignActivity extends BaseActivity
{
	/**
	 * The name fields are disabled, so a name can only arrive from the staff picker in
	 * onActivityResult, which sets it together with the matching staff and org id.
	 */
	private EditText cooperEditText, makerEditText, dispatchEditText,
			dealEditText, remarkEditText;
	private Button confirmButton, cancelButton, cooperButton, makerButton,
			dispatchButton, dealButton;
	private LinearLayout cooperLayout, makerLayout, dispatchLayout;
	private RadioGroup dispatchRadioGroup;
	private RadioButton dispatchYesRadio, dispatchNoRadio;
	/**
	 * These ids stay null until a pick returns. A null dispatch id (dispatch path) or maker id
	 * (other path) stops submitSign; cooperStaffId may stay null.
	 */
	private Long cooperStaffId, makerStaffId, dispatchStaffId, dealStaffId;
	private String cooperOrgId, makerOrgId, dispatchOrgId, dealOrgId;
	private String workOrderId, orderCode, partyType, orderId;

	private Session session;
	private Resources resources;

	/**
	 * submitDialog is created in submitSign and dismissed by submitCallback once the response
	 * arrives, so both must use this same field.
	 */
	private Dialog submitDialog;
	private AjaxCallback<JSONObject> submitCallback;

	private static final String logTag = TaskSignActivity.class
			.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_workorder_sign_task);

		setupActionBar("签收", true, false);

		resources = this.getResources();

		session = app.getSession();

		// The launching intent must carry extras. OrderCode is used only as the displayed label;
		// WorkOrderID and OrderID go into the request body.
		Bundle bundle = this.getIntent().getExtras();
		workOrderId = bundle.getString("WorkOrderID");
		orderCode = bundle.getString("OrderCode");
		orderId = bundle.getString("OrderID");

		initViews();

	}

	public void initViews()
	{
		TextView orderCodeTextView = (TextView) findViewById(R.id.order_code_tv);
		orderCodeTextView.setText(orderCode);
		orderCodeTextView.setEnabled(false);

		remarkEditText = (EditText) findViewById(R.id.remark_et);

		cooperButton = (Button) findViewById(R.id.btn_cooper);
		cooperEditText = (EditText) findViewById(R.id.cooper_et);
		cooperEditText.setEnabled(false);
		cooperLayout = (LinearLayout) findViewById(R.id.cooper_ly);

		makerButton = (Button) findViewById(R.id.btn_maker);
		makerEditText = (EditText) findViewById(R.id.maker_et);
		makerEditText.setEnabled(false);
		makerLayout = (LinearLayout) findViewById(R.id.maker_ly);

		dispatchButton = (Button) findViewById(R.id.btn_dispatch);
		dispatchEditText = (EditText) findViewById(R.id.dispatch_et);
		dispatchEditText.setEnabled(false);
		dispatchLayout = (LinearLayout) findViewById(R.id.dispatch_ly);

		dealButton = (Button) findViewById(R.id.btn_deal);
		dealEditText = (EditText) findViewById(R.id.deal_et);
		dealEditText.setEnabled(false);

		// The dealer defaults to the signed-in staff member, and dealStaffId/dealOrgId are sent
		// even if never changed. A pick with request code 134 replaces all three.
		dealEditText.setText(SessionManager.getInstance().getStaffName());

		dealStaffId = SessionManager.getInstance().getStaffId();

		dealOrgId = SessionManager.getInstance().getOrgId() + "";

		dispatchRadioGroup = (RadioGroup) findViewById(R.id.is_dispatch_rg);
		dispatchYesRadio = (RadioButton) findViewById(R.id.is_dispatch_yes);
		dispatchNoRadio = (RadioButton) findViewById(R.id.is_dispatch_no);

		// Only the visibility of the layouts changes here. submitSign reads dispatchYesRadio
		// directly, so any state other than "yes" checked, including nothing checked, counts as
		// the maker/cooperator path.
		dispatchRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{
						if (checkedId == dispatchYesRadio.getId())
						{
							dispatchLayout.setVisibility(View.VISIBLE);
							cooperLayout.setVisibility(View.GONE);
							makerLayout.setVisibility(View.GONE);
						}
						else if (checkedId == dispatchNoRadio.getId())
						{
							dispatchLayout.setVisibility(View.GONE);
							cooperLayout.setVisibility(View.VISIBLE);
							makerLayout.setVisibility(View.VISIBLE);
						}
					}
				});

		// All four pickers send the current job's org id and party type STA. Only the request code
		// differs, and onActivityResult uses it to choose the target field: 131 maker, 132
		// cooperator, 133 dispatch, 134 dealer.
		cooperButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("OrgId", session.getCurrentJob().getOrgId()
						+ "");
				intent.putExtra("PartyType", "STA");
				intent.setClass(TaskSignActivity.this, OrgStaffTreeView.class);
				startActivityForResult(intent, 132);
			}
		});

		makerButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("OrgId", session.getCurrentJob().getOrgId()
						+ "");
				intent.putExtra("PartyType", "STA");
				intent.setClass(TaskSignActivity.this, OrgStaffTreeView.class);
				startActivityForResult(intent, 131);
			}
		});

		dispatchButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("OrgId", session.getCurrentJob().getOrgId()
						+ "");
				intent.putExtra("PartyType", "STA");
				intent.setClass(TaskSignActivity.this, OrgStaffTreeView.class);
				startActivityForResult(intent, 133);
			}
		});

		dealButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("OrgId", session.getCurrentJob().getOrgId()
						+ "");
				intent.putExtra("PartyType", "STA");
				intent.setClass(TaskSignActivity.this, OrgStaffTreeView.class);
				startActivityForResult(intent, 134);
			}
		});

		confirmButton = (Button) findViewById(R.id.confirm);
		// Nothing is sent until the user accepts the confirmation dialog. Accepting dismisses it
		// first and then runs submitSign, which may still stop on validation.
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				DialogBuilder builder = new DialogBuilder(TaskSignActivity.this);
				builder.setMessage("确定要签收吗?");
				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								dialog.dismiss();
								submitSign();
							}
						});
				builder.setNegativeButtonResId(R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								dialog.dismiss();
							}
						});
				Dialog sureDialog = builder.buildAlertDialog();
				sureDialog.show();
			}
		});

		cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				TaskSignActivity.this.finish();
			}

		});
	}

	/**
	 * Backing out of the wait dialog calls query.ajaxCancel on the shared query object before
	 * dismissing, so the user can abandon the request. The message is always loading_and_wait,
	 * whatever id is passed.
	 */
	private Dialog createLoadingDialog(int loadingResId)
	{
		DialogFactory dialogFactory = new DialogFactory();
		Dialog progressDialog = dialogFactory.createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		// reset back button event
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				query.ajaxCancel();
				dialog.dismiss();
			}
		});

		return progressDialog;
	}

	private void submitSign()
	{
		JSONObject object = new JSONObject();

		// Validation depends on the mode. Dispatch needs a picked dispatch name and id. Otherwise
		// a maker is required and the cooperator is optional. For example, a non-dispatch sign
		// with a maker but no cooperator passes, and the null CooperStaffId is left out of the
		// body, because JSONObject.put with null removes the key.
		if (dispatchYesRadio.isChecked())
		{
			if (StringUtils2.isEmpty(dispatchEditText.getText())
					|| dispatchStaffId == null || "".equals(dispatchStaffId))
			{
				new DialogFactory().createConfirmDialog(this, "提示", "请选择转派人!",
						"确定").show();
				return;
			}
		}
		else
		{
			if (StringUtils2.isEmpty(makerEditText.getText())
					|| makerStaffId == null || "".equals(makerStaffId))
			{
				new DialogFactory().createConfirmDialog(this, "提示", "请选择制作人人员!",
						"确定").show();
				return;
			}
		}

		// A remark is required in both modes, and it is checked only after the staff selection, so
		// at most one prompt is shown per tap.
		if (StringUtils2.isEmpty(remarkEditText.getText()))
		{
			new DialogFactory().createConfirmDialog(this, "提示", "签收意见不能为空!",
					"确定").show();
			return;
		}
		try
		{
			object.put("WorkOrderID", workOrderId);
			// The submitting staff id comes from the Session's staff info, while
			// trackHelpId/trackHelpOrgId come from SessionManager. These are two separate sources
			// of the current user.
			object.put("StaffId", session.getStaffInfo().getStaffId());

			if (dispatchYesRadio.isChecked())
			{
				object.put("IsDispatch", "1");
				object.put("DispatchStaffId", dispatchStaffId);
				object.put("DispatchOrgId", dispatchOrgId);
			}
			else
			{
				object.put("IsDispatch", "0");
				object.put("MakerStaffId", makerStaffId);
				object.put("MakerOrgId", makerOrgId);
				object.put("CooperStaffId", cooperStaffId);
				object.put("CooperOrgId", cooperOrgId);
			}
			object.put("Remark", remarkEditText.getText());
			// DealStaff/DealOrg are the defaults from initViews unless a 134 pick replaced them.
			object.put("DealStaff", dealStaffId);
			object.put("DealOrg", dealOrgId);
			object.put("trackHelpId", SessionManager.getInstance()
					.getStaffId());
			object.put("trackHelpOrgId", SessionManager.getInstance()
					.getOrgId());

			object.put("OrderID", orderId);
			// 如果需要追加其他参数，请在此添加

			object.put("OperName", "signTaskOrderForEBiz");

			Map<String, Object> params = null;
			// The signed parameters are built from the same URL that query.ajax posts to below, so
			// a change to one must be made to the other.
			params = RequestBuilder.createSignedParams(
					"http://203.0.113.10:8080/MOBILE/api/client/xj/task/operations",
					object);

			// The wait dialog is shown before the request is sent and dismissed only in
			// submitCallback, so it covers the whole round trip.
			submitDialog = createLoadingDialog(R.string.submitting_and_wait);
			submitDialog.show();

			submitCallback = new JsonAjaxCallback()
			{
				@Override
				public void callback(String url, Object json, AjaxStatus status)
				{
					// The untyped json is cast to JSONObject. The dialog is dismissed before the
					// result is interpreted, so it closes on success and on failure alike.
					handleResponse(url, (JSONObject) json, status);
				}

				public void handleResponse(String url, JSONObject json,
						AjaxStatus status)
				{
					submitDialog.dismiss();
					submitCallRecord(url, json, status);
				}
			};

			// The full request body is logged at error level on every submit.
			Log.e(logTag, "请求参数json:" + object.toString());

			query.ajax(
					"http://203.0.113.10:8080/MOBILE/api/client/xj/task/operations",
					params, JSONObject.class, submitCallback);
		}
		catch (JSONException e)
		{
			AlertDialogHelper.showDialog(TaskSignActivity.this,
					R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
		}
		catch (Exception ex)
		{
			AlertDialogHelper.showDialog(TaskSignActivity.this,
					R.string.opt_prompt, R.string.unknown_error);
			ex.printStackTrace();
		}
	}

	private void submitCallRecord(String url, JSONObject json, AjaxStatus status)
	{
		// Only onSuccess is overridden here. Other outcomes are left to ResultHandler and
		// LoginCheckCallback.
		ResultHandler handler = new ResultHandler(TaskSignActivity.this)
		{
			@Override
			protected void onSuccess(JSONObject result) throws Exception
			{
				DialogBuilder builder = new DialogBuilder(TaskSignActivity.this);
				builder.setMessage(resources
						.getString(R.string.opt_success));
				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								// ToggleState.ENABLED's int value is returned to the launching
								// activity as the result code, and only after the user
								// acknowledges the success message.
								TaskSignActivity.this.setResult(BaseConstants.ToggleState.ENABLED.intValue());
								dialog.dismiss();
								TaskSignActivity.this.finish();
							}
						});
				Dialog resDialog = builder.buildAlertDialog();
				resDialog.show();
			}

		};

		new LoginCheckCallback(TaskSignActivity.this).handleResponse(url, json,
				status, handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK updates anything, so cancelling a picker keeps the previous selection.
		// getLong returns 0 when "id" is absent, so after an accepted pick the staff id is never
		// null, only possibly 0. A null data intent throws here; the catch only prints the
		// message.
		try
		{
			super.onActivityResult(requestCode, resultCode, data);
			Bundle extras;
			if (requestCode == 133)
			{
				if (RESULT_OK == resultCode)
				{
					extras = data.getExtras();
					Long id = Long.valueOf(extras.getLong("id"));
					String name = extras.getString("name");
					String _partyType = extras.getString("partyType");
					dispatchOrgId = extras.getString("orgId");
					dispatchStaffId = id;
					dispatchEditText.setText(name);

					// partyType holds whichever picker returned last, regardless of which field it
					// filled.
					partyType = _partyType;
					Log.d(logTag, "dispatchStaffId==>" + dispatchStaffId);
				}
			}
			else if (requestCode == 131)
			{
				if (RESULT_OK == resultCode)
				{
					extras = data.getExtras();
					Long id = Long.valueOf(extras.getLong("id"));
					String name = extras.getString("name");
					String _partyType = extras.getString("partyType");
					makerOrgId = extras.getString("orgId");
					makerStaffId = id;
					makerEditText.setText(name);

					partyType = _partyType;
					Log.d(logTag, "makerStaffId==>" + makerStaffId);
				}
			}
			else if (requestCode == 132)
			{
				if (RESULT_OK == resultCode)
				{
					extras = data.getExtras();
					Long id = Long.valueOf(extras.getLong("id"));
					String name = extras.getString("name");
					String _partyType = extras.getString("partyType");
					cooperOrgId = extras.getString("orgId");
					cooperStaffId = id;
					cooperEditText.setText(name);

					partyType = _partyType;
					Log.d(logTag, "cooperatorStaffId==>" + cooperStaffId);
				}
			}
			else if (requestCode == 134)
			{
				if (RESULT_OK == resultCode)
				{
					extras = data.getExtras();
					Long id = Long.valueOf(extras.getLong("id"));
					String name = extras.getString("name");
					String _partyType = extras.getString("partyType");
					dealOrgId = extras.getString("orgId");
					dealStaffId = id;
					dealEditText.setText(name);

					partyType = _partyType;
					Log.d(logTag, "dealId==>" + dealStaffId);
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(ex.getMessage());
		}
	}

}
