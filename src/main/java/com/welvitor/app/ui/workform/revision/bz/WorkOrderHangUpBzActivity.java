/*
 * Suspends a fault work order after the user picks a reason, types a description and, for some
 * orders, chooses whether to lock. onCreate reads the detailParam and NewAccessType extras, wires
 * the buttons and immediately requests the reason list, which fills the spinner on success.
 * Confirm builds a signed JSON body from the detailParam pairs and the user input, then posts it.
 * After a success dialog is confirmed, the activity sets a result code and closes. Both requests
 * share loadingDialog, and cancelling that dialog aborts pending requests through
 * query.ajaxCancel.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.bean.workform.revision.kt.HangUpReasonBean;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderHangUpBzActivity extends BaseActivity {

	private final static String logTag = WorkOrderHangUpBzActivity.class.getSimpleName();

	private RadioGroup lockRadioGroup;
	/**
	 * detailParam is a comma-separated list of key:value pairs that is forwarded field by field on
	 * submit. NewAccessType equal to "Y" turns on the lock choice.
	 */
	private String detailParam, newAccessType;
	private EditText descriptionInput;
	private Button confirmButton, cancelButton;
	/**
	 * Shared by both requests and replaced each time a request starts. A callback dismisses
	 * whichever dialog is current when it runs.
	 */
	private Dialog loadingDialog;
	private Resources resources;
	private JsonAjaxCallback<JSONObject> loadReasonsCallback, submitCallback;
	private LinearLayout lockLayout;
	private Spinner reasonSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workorder_hang_up_bz_layout);
		resources = getResources();
		setupActionBar("挂起", true, false);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			detailParam = extras.getString("detailParam");
			newAccessType = extras.getString("NewAccessType");
		}
		bindViews();
		loadHangUpReasons();
	}

	private void bindViews() {
		reasonSpinner = (Spinner) findViewById(R.id.hangUpReason_sp);
		descriptionInput = (EditText) findViewById(R.id.decription_edt);
		confirmButton = (Button) findViewById(R.id.confirm);
		cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
		lockLayout = (LinearLayout) findViewById(R.id.if_lock_line);
		lockRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		
		// The lock section stays hidden unless NewAccessType is exactly "Y". The same check in
		// submitHangUp decides whether IfLock is read from the radio group.
		if ("Y".equals(newAccessType)) {
			lockLayout.setVisibility(View.VISIBLE);
		}
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitHangUp();
			}
		});
	}

	/**
	 * Sends an empty body, signed against the URL. If signing throws, no dialog has been shown yet
	 * and an error prompt appears instead. A JSON failure and any other failure get different
	 * messages.
	 */
	private void loadHangUpReasons() {
		JSONObject params = new JSONObject();
		try {
			String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/workorder/hangup/reason/query";
			Map<String, Object> map = RequestBuilder.createSignedParams(url, params);
			loadingDialog = createLoadingDialog(R.string.load_ing);
			loadingDialog.show();
			loadReasonsCallback = new JsonAjaxCallback() {
				@Override
				public void callback(String url, Object object, AjaxStatus status) {
					onResult(url, (JSONObject) object, status);
				}

				public void onResult(String url, JSONObject object, AjaxStatus status) {
					loadingDialog.dismiss();
					submitCallRecord(url, object, status);
				}
			};
			query.ajax(url, map, JSONObject.class, loadReasonsCallback);
		} catch (JSONException e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
	}

	private void submitHangUp() {
		JSONObject params = new JSONObject();
		try {
			//将detailParam中的"key:value"项转换成json对象
			if (detailParam != null && !detailParam.equals("null") && !detailParam.equals("")) {
				String[] pairs = detailParam.split(",");
				for (int i = 0; i < pairs.length; i++) {
					if (pairs[i].indexOf(":") > -1) {
						String key = pairs[i].substring(0, pairs[i].indexOf(":"));
						String value = pairs[i].substring(pairs[i].indexOf(":") + 1, pairs[i].length());
						params.put(key, value);
					}
				}
			}
			params.put("UseName", SessionManager.getInstance().getStaffInfo().getUsername());
			params.put("PauseComments", descriptionInput.getText().toString());
			// If the reason list failed to load or came back empty, the spinner has no selection
			// and getSelectedItem returns null. The getId call then throws, and the outer catch
			// shows the unknown-error prompt without sending anything.
			params.put("PauseReasonId", ((HangUpReasonBean) reasonSpinner.getSelectedItem()).getId());
			
			//是否加锁
			if ("Y".equals(newAccessType)) {
				// rb_yes sends IfLock "0" and rb_no sends "1". With nothing checked (-1), a prompt
				// is shown and the method returns before any dialog is created or request is sent.
				// Any other id leaves IfLock unset.
				int radioButtonId = lockRadioGroup.getCheckedRadioButtonId(); 
				if (radioButtonId == R.id.rb_yes) {
					params.put("IfLock", "0");
				} else if (radioButtonId == R.id.rb_no) {
					params.put("IfLock", "1");
				} else if (radioButtonId == -1) {
					new DialogFactory().createConfirmDialog(WorkOrderHangUpBzActivity.this, "提示", "是否加锁 必须选择一项！", "确定").show();
					return;
				}
			} else {
				// Orders without the lock choice always send IfLock as an empty string.
				params.put("IfLock", "");
			}
			
			String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/workorder/barrier/hangup";
			// Signing happens only after every field is in place, so params must not be changed
			// after this point.
			Map<String, Object> map = RequestBuilder.createSignedParams(url, params);
			submitCallback = new JsonAjaxCallback() {
				@Override
				public void callback(String url, Object object, AjaxStatus status) {
					onResult(url, (JSONObject) object, status);
				}

				public void onResult(String url, JSONObject object, AjaxStatus status) {
					loadingDialog.dismiss();
					onHangUpSubmitted(url, object, status);
				}
			};
			// The loading dialog is created only after validation passes, so an early return never
			// leaves a dialog on screen.
			loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
			loadingDialog.show();
			Log.d(logTag, params.toString());
			query.ajax(url, map, JSONObject.class, submitCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
	}

	private void submitCallRecord(String url, JSONObject jo, AjaxStatus status) {
		LoginCheckCallback l = new LoginCheckCallback(this);
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject responseJson) throws Exception {
				Log.d(logTag, responseJson.toString());
				// A missing or empty ReasonList returns early and leaves the spinner without an
				// adapter, which later makes submitHangUp fail. Each entry's code becomes the bean
				// id and its name becomes the title, both defaulting to empty. A non-object entry
				// makes getJSONObject throw out of onSuccess.
				JSONArray reasonArray = responseJson.optJSONArray("ReasonList");
				if (reasonArray == null || reasonArray.length() == 0) {
					return;
				}
				List<HangUpReasonBean> reasonList = new ArrayList<HangUpReasonBean>();
				for (int i = 0; i < reasonArray.length(); i++) {
					JSONObject reasonObj = reasonArray.getJSONObject(i);
					String id = reasonObj.optString("code", "");
					String title = reasonObj.optString("name", "");
					reasonList.add(new HangUpReasonBean(id, title));
				}
				ArrayAdapter<HangUpReasonBean> reasonListAdapter = new ArrayAdapter<HangUpReasonBean>(WorkOrderHangUpBzActivity.this,
						android.R.layout.simple_spinner_item, reasonList);
				reasonListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// ArrayAdapter renders each HangUpReasonBean through its toString in both the
				// closed and the drop-down views.
				reasonSpinner.setAdapter(reasonListAdapter);
			}
		};
		l.handleResponse(url, jo, status, handler);
	}

	private void onHangUpSubmitted(String url, JSONObject jo, AjaxStatus status) {
		LoginCheckCallback l = new LoginCheckCallback(this);
		ResultHandler handler = new ResultHandler(WorkOrderHangUpBzActivity.this) {
			@Override
			protected void onSuccess(JSONObject responseJson) throws Exception {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(WorkOrderHangUpBzActivity.this);
				builder.setMessage(resources.getString(R.string.opt_success));
				builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The result code is set only when the user taps confirm, right before the
						// activity closes. Leaving through the cancel button sets no result here.
						setResult(BaseConstants.ToggleState.ENABLED.intValue());
						finish();
					}
				});
				builder.buildAlertDialog().show();
			}
		};
		l.handleResponse(url, jo, status, handler);
	}

	private Dialog createLoadingDialog(int messageResId) {
		Dialog dialog = new DialogFactory().createWaitDialog(WorkOrderHangUpBzActivity.this, resources.getString(messageResId));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog aborts the in-flight ajax requests of query before
				// dismissing, so backing out stops the load or submit as well.
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
