/*
 * Lets a staff member change the appointment of a work order. It reads the order ids and booking
 * time from the launching Intent, shows the order code and staff name, and loads the change
 * reasons from the server into a spinner. Confirm asks for agreement, then submitApply posts the
 * change with a fixed ServiceType to the submit endpoint. Both requests run on the inherited query
 * and share the loadingDialog field. Each callback closes that dialog before LoginCheckCallback
 * and a ResultHandler decide whether the success path runs. On success the activity sets its
 * result and finishes.
 */
package com.welvitor.app.ui.workform.revision.publiccontrol;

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
 * 改约
 */
public class ChangeAppointOrderActivity extends BaseActivity {
	
	/**
	 * Tag for the Log.e line that prints the submit payload.
	 */
	private static final String logTag = ChangeAppointOrderActivity.class.getSimpleName();
	
	private Resources resources;

	private Session session;
	
	/**
	 * Keep the current reason-query and submit callbacks; each is overwritten when its request
	 * starts.
	 */
	private JsonAjaxCallback<JSONObject> jsonCallback;
	private AjaxCallback<JSONObject> ajaxCallback;
	
	/**
	 * One field for both wait dialogs; the callback of the most recent request dismisses whatever
	 * it holds.
	 */
	private Dialog loadingDialog;
	
	private EditText recoverReasonInput;

	private String workOrderId, workOrderCode;
	
	// 改约备注
	private EditText commentEt;
	
	// 改约时间
	private EditText appointDateEt;
	
	private Button endTimeBtn;
	
	// 订单号
	private String orderId;
	
	private Button confirmBtn;
	private Button cancelBtn;
	
	// 改约原因下拉框
	private Spinner reasonSpinner;

	/**
	 * reasonNames and reasonMapList line up by index when reasons exist; reasonId is the code
	 * submitApply sends as ChangeReasonId.
	 */
	private String[] reasonNames;
	private ArrayAdapter<String> reasonAdapter;
	private String reasonId;
	
	
	/**
	 * Compared against the incoming request code in onActivityResult; its value is 1.
	 */
	private int requestCode = Integer.valueOf(1);
	
	private List<Map<String, String>> cachedList = new ArrayList<Map<String, String>>();
	
	private String orderClass = null;
	
	/**
	 * Reason maps in server order, keyed RETURN_REASON_CODE and RETURN_REASON_NAME, so spinner
	 * position i is entry i.
	 */
	private List<Map<String, String>> reasonMapList = new ArrayList<Map<String, String>>();
	
	//初始的预约时间
	private String bokTime;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_workorder_change_appoint);

		this.setupActionBar("改约", true, false);
		
		resources = this.getResources();
		session = SessionManager.getInstance().getSession();
		commentEt = (EditText) this.findViewById(R.id.return_order_comment);
		
		// The Intent must carry extras, since getExtras is used without a null check; the ids read
		// here go unchanged into the submit payload.
		Bundle bundle = this.getIntent().getExtras();
		workOrderId = bundle.getString("WorkOrderID");
		workOrderCode = bundle.getString("WorkOrderCode");
		orderId=bundle.getString("OrderID");
		// Used as the starting text of the date field, so a caller that supplies it satisfies the
		// date check in submitApply.
		bokTime=getIntent().getStringExtra("BokTime");
		((TextView)this.findViewById(R.id.workorder_code_content_tv)).setText(workOrderCode);
		orderClass = bundle.getString("OrderClass");
		((TextView)this.findViewById(R.id.accept_order_staff_tv)).setText(session.getStaffInfo().getStaffName());
		
		// Views must be bound before loadReasons, whose callback sets the adapter on
		// reasonSpinner.
		bindViews();

		loadReasons();

	}

	public void bindViews() {
		reasonSpinner = (Spinner) this.findViewById(R.id.sp_change_appoint_reason);
		appointDateEt = (EditText) this.findViewById(R.id.appoint_date_et);
		// Field and button share dateClickListener, which tells them apart by view id.
		appointDateEt.setOnClickListener(dateClickListener);
		endTimeBtn = (Button) this.findViewById(R.id.task_plan_btnEndTime);
		endTimeBtn.setOnClickListener(dateClickListener);
		appointDateEt.setText(bokTime);
		
		confirmBtn = (Button) this.findViewById(R.id.confirm);
		// The positive button dismisses the confirmation first and then calls submitApply; the
		// negative one only dismisses.
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(ChangeAppointOrderActivity.this);
				builder.setMessage(resources.getString(R.string.confirm_to_appoint_order));
				builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						submitApply();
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

		// Finishes without setting a result.
		cancelBtn = (Button) this.findViewById(io.dcloud.R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 加载改约原因
	 */
	private void loadReasons() {
		final JSONObject postData = new JSONObject();
		try {
			// Shown before the request is built so it spans the whole round trip.
			this.loadingDialog = this.createLoadingDialog(R.string.loading_and_wait);
			this.loadingDialog.show();

			postData.put("WorkOrderID", workOrderId);

			// This URL must match the one requested below, since the parameters are signed against
			// it.
			Map<String, Object> params = RequestBuilder.createSignedParams(
											"http://203.0.113.10:8080/MOBILE/api/client/xj/kt/changeappoint/reason/query", postData);
			jsonCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					handleResult(url, json, status);
				}

				public void handleResult(String url, JSONObject json, AjaxStatus status) {
					// Runs before the response is examined, so the dialog closes whatever the
					// outcome.
					loadingDialog.dismiss();
					submitCallRecord(url, json, status);
				}
			};

			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/kt/changeappoint/reason/query", 
									params, JSONObject.class, jsonCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
	}

	/**
	 * Handles the reason-query response; onSuccess is reached through LoginCheckCallback and this
	 * handler.
	 */
	protected void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject resp) throws Exception {

				JSONArray returnReasonArray = resp.optJSONArray("CANCEL_REASON_LIST");
				// Example: three entries give three names in reasonNames, three maps in
				// reasonMapList, and reasonId preset to the first code, so a submit without a
				// spinner change still carries a reason.
				if (returnReasonArray.length() > 0) {
					reasonNames = new String[returnReasonArray.length()];
					for (int i = 0; i < returnReasonArray.length(); i++) {
						JSONObject obj = returnReasonArray.getJSONObject(i);
						Map<String, String> item = new HashMap<String, String>();
						item.put("RETURN_REASON_CODE", obj.getString("ReasonCode"));
						item.put("RETURN_REASON_NAME", obj.getString("ReasonName"));
						reasonMapList.add(item);
						reasonNames[i] = obj.getString("ReasonName");
					}
					reasonId = reasonMapList.get(0).get("RETURN_REASON_CODE");
				} else {
					// The placeholder label has no matching map, so selecting it leaves reasonId
					// unset.
					reasonNames = new String[1];
					reasonNames[0] = "暂无改约原因";
				}

				reasonAdapter = new ArrayAdapter<String>(ChangeAppointOrderActivity.this, 
											android.R.layout.simple_spinner_item, reasonNames);
				reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				reasonSpinner.setAdapter(reasonAdapter);
				reasonSpinner.setOnItemSelectedListener(new ReasonSelectedListener());
				reasonSpinner.setVisibility(View.VISIBLE);

			}

		};

		(new LoginCheckCallback(this)).handleResponse(url, json, status, handler);
	}


	/**
	 * Builds a wait dialog with the given message; cancelling it calls ajaxCancel on the inherited
	 * query and then dismisses.
	 */
	private Dialog createLoadingDialog(int msgResId) {
		Dialog dialog = (new DialogFactory()).createWaitDialog(ChangeAppointOrderActivity.this, resources.getString(msgResId));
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
	 * A blank date field shows a prompt and nothing is sent; otherwise the payload is signed
	 * against the submit URL and posted behind a submitting dialog.
	 */
	private void submitApply() {
		JSONObject postData = new JSONObject();
		if(appointDateEt.getText()==null || "".equals(appointDateEt.getText().toString())){
			(new DialogFactory()).createConfirmDialog(ChangeAppointOrderActivity.this, "提示", "请选择改约时间!", "确定").show();
		}else{
		try {
			postData.put("WorkOrderID", workOrderId);
			// A null staff id throws here and lands in the generic catch below, showing the
			// unknown-error dialog.
			postData.put("ChangeStaffId", session.getStaffInfo().getStaffId().toString());
			postData.put("ChangeComments", commentEt.getText());
			// The preset first code or the latest spinner pick; unset when no reasons were listed.
			postData.put("ChangeReasonId", reasonId);
			postData.put("ChangeDate", appointDateEt.getText().toString());
			postData.put("OrderClass", orderClass);
			postData.put("OrderID", orderId);
			// ServiceType is always the fixed value SVC0008 in this payload.
			postData.put("ServiceType", "SVC0008");

			String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/workorder/changeappoint/submit";
			Map<String, Object> params = RequestBuilder.createSignedParams(url, postData);
			// Overwrites the shared field so the submit callback dismisses this dialog.
			loadingDialog = this.createLoadingDialog(R.string.submitting_and_wait); // 提交中，请稍后
			loadingDialog.show();
			ajaxCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					handleResult(url, json, status);
				}

				public void handleResult(String url, JSONObject json, AjaxStatus status) {
					loadingDialog.dismiss();
					
					handleSubmitResponse(url, json, status);
				}
			};
			Log.e(logTag, "请求参数json:"+postData.toString());
			query.ajax(url, params, JSONObject.class, ajaxCallback);
			
		} catch (JSONException e) {
			// JSON building errors get a parse message; any other exception shows the
			// unknown-error dialog.
			AlertDialogHelper.showDialog(ChangeAppointOrderActivity.this, R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(ChangeAppointOrderActivity.this, R.string.opt_prompt, R.string.unknown_error); // 未知错误
			e.printStackTrace();
		}
		}
	}

	/**
	 * On success a dialog is shown; its confirm button sets the result and finishes, so the caller
	 * hears of the change only after the user acknowledges it.
	 */
	private void handleSubmitResponse(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject resp) throws Exception {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(ChangeAppointOrderActivity.this);
				builder.setMessage(resources.getString(R.string.opt_success));
				builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The result code is BaseConstants.ToggleState.ENABLED as an int rather
						// than RESULT_OK, so the caller must check that same value.
						setResult(BaseConstants.ToggleState.ENABLED.intValue());
						dialog.dismiss();
						finish();
					}
				});
				builder.buildAlertDialog().show();
			}
		};
		(new LoginCheckCallback(this)).handleResponse(url, json, status, handler);
	}
	
	
	/**
	 * Acts on a result for this.requestCode with RESULT_OK by showing the returned
	 * RecoverReasonName; exceptions are printed and swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == this.requestCode && resultCode == RESULT_OK) {

				Bundle bundleResult = data.getExtras();
				if (bundleResult != null) {
					bundleResult.getString("RecoverReasonId");
					String reasonName = bundleResult.getString("RecoverReasonName");
					recoverReasonInput.setText(reasonName);
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Maps a spinner position to the code at the same index in reasonMapList.
	 */
	class ReasonSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// 无改约原因时只有占位项
			if (position >= reasonMapList.size()) {
				return;
			}
			Map<String, String> item = reasonMapList.get(position);
			reasonId = item.get("RETURN_REASON_CODE");
		}

		/**
		 * Clearing the selection leaves the last reasonId in place.
		 */
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	/**
	 * Hides the soft keyboard for the tapped view, then opens a date-time picker aimed at
	 * appointDateEt, seeded with the current time in yyyy-MM-dd HH:mm:ss form.
	 */
	private View.OnClickListener dateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SimpleDateFormat dateFormat;
			String currentDateStr;
			DialogFactory dFactory;
			switch (v.getId()) {
			case R.id.appoint_date_et:
				hideIM(v);
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				currentDateStr = dateFormat.format(new Date());
				dFactory = new DialogFactory();
				Dialog dateDlg1 = dFactory.createDateTimePickerDialog(ChangeAppointOrderActivity.this, 
											appointDateEt, currentDateStr);
				dateDlg1.show();
				break;
			// The end-time button opens the same picker on the same field as tapping the field
			// itself.
			case R.id.task_plan_btnEndTime:
				hideIM(v);
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				currentDateStr = dateFormat.format(new Date());
				dFactory = new DialogFactory();
				// 结束时间
				Dialog dateDlg2 = dFactory.createDateTimePickerDialog(ChangeAppointOrderActivity.this, 
											appointDateEt, currentDateStr);
				dateDlg2.show();
				break;
			}
		}
	};
}
