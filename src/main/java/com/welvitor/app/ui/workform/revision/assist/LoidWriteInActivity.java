/*
 * Collects the data for writing a LOID for one work order. The user supplies a device type from a
 * fixed three-item spinner, an IP address, a Wifi value, a Wifi password and the LOID. The work
 * order id comes from the launching intent and the user name from the session. submitLoid checks
 * that the four text fields are filled, then posts everything as signed JSON with ServiceType
 * SVC0032 while a cancellable wait dialog is shown. The anonymous callback dismisses the dialog
 * and passes the reply to submitCallRecord. On success, a confirmation dialog sets the ENABLED
 * result code and finishes the activity once its button is tapped.
 */
package com.welvitor.app.ui.workform.revision.assist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoidWriteInActivity extends BaseActivity {

	private Resources resources;
	private EditText loidEdit;
	private EditText ipAddrEdit;
	private EditText wifiEdit;
	private EditText passwordEdit;
	private Spinner deviceTypeSpinner;
	private ArrayAdapter<String> deviceTypeAdapter;
	private String[] deviceTypes;
	private Button confirmButton;
	/**
	 * Read once in onCreate from the launching intent's WorkOrderID extra and sent unchanged with
	 * every submission.
	 */
	private String workOrderId;
	private Dialog loadingDialog;
	/**
	 * Supplies the UserName sent with each submission; its staff info must be present by the time
	 * submitLoid runs.
	 */
	private Session session;
	/**
	 * Overwritten on each submit; it references the callback of the latest request.
	 */
	private AjaxCallback<JSONObject> callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loid_write_layout);
		setupActionBar("LOID写入", true, false);
		
		resources = this.getResources();
		session = app.getSession();
		
		// The intent must carry extras, since a null from getExtras would make the getString call
		// throw. A missing WorkOrderID key leaves workOrderId null, and JSONObject.put with a null
		// value drops the key from the request.
		Bundle extras = getIntent().getExtras();
		workOrderId = this.getIntent().getExtras()
				.getString("WorkOrderID");
		
		initViews(extras);
	}

	private void initViews(Bundle savedInstanceState) {
		ipAddrEdit = (EditText) findViewById(R.id.ip_addr);
		wifiEdit = (EditText) findViewById(R.id.wifi_vl);
		passwordEdit = (EditText) findViewById(R.id.password_vl);
		deviceTypeSpinner = (Spinner) findViewById(R.id.device_type);
		loidEdit = (EditText) findViewById(R.id.loid_in_vl);
		
		// Three fixed labels; the one at the spinner's position is sent verbatim as DeviceType, so
		// position 1 sends deviceTypes[1].
		deviceTypes = new String[3];
		deviceTypes[0] = "星联";
		deviceTypes[1] = "华为";
		deviceTypes[2] = "爱立信";
		
		deviceTypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, deviceTypes);
		deviceTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		deviceTypeSpinner.setAdapter(deviceTypeAdapter);
		// The listener ignores selections because submitLoid reads the spinner position only when
		// it builds the request.
		deviceTypeSpinner.setOnItemSelectedListener(new NoOpItemSelectedListener());

		confirmButton = (Button) findViewById(R.id.loidConfirm);

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No validation here; submitLoid checks the fields itself.
				submitLoid();
			}

		});
	}

	private void submitLoid () {
		// Checks run in the order password, IP address, Wifi, LOID and stop at the first empty
		// field. Each shows the same toast, so with only the IP address empty the user sees one
		// message and nothing is sent.
		if (passwordEdit.getText().length() == 0) {
			ToastHelper.showToast(this, R.string.function_is_not_available);
		} else if (ipAddrEdit.getText().length() == 0) {
			ToastHelper.showToast(this, R.string.function_is_not_available);
		} else if (wifiEdit.getText().length() == 0) {
			ToastHelper.showToast(this, R.string.function_is_not_available);
		} else if (loidEdit.getText().length() == 0) {
			ToastHelper.showToast(this, R.string.function_is_not_available);
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				Log.e("LoidWriteInActivity", "device_type===" + deviceTypes[deviceTypeSpinner.getSelectedItemPosition()]);
				
				jsonObject.put("ServiceType", "SVC0032");
				// The device type is the label at the current spinner position, the same one
				// logged just above.
				jsonObject.put("DeviceType", deviceTypes[deviceTypeSpinner.getSelectedItemPosition()]);
				jsonObject.put("IpAddr", ipAddrEdit.getText());
				jsonObject.put("Wifi", wifiEdit.getText());
				jsonObject.put("WifiPassword", passwordEdit.getText());
				jsonObject.put("LOID", loidEdit.getText());
				jsonObject.put("WorkOrderID", workOrderId);
				// Reads the user name from the session at submit time; a missing staff info throws
				// into the generic catch below.
				jsonObject.put("UserName", session.getStaffInfo().getUsername());

				Map<String, Object> params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/loidWriteIn/submit",
						jsonObject);
				loadingDialog = createLoadingDialog();
				loadingDialog.show();

				// Reply path: dismiss the wait dialog first, then let the activity handle the
				// response.
				callback = new JsonAjaxCallback() {
					@Override
					public void callback(String url, Object jsonObject,
							AjaxStatus status) {
						submitCallRecord(url, (JSONObject) jsonObject, status);
					}

					public void submitCallRecord(String url,
							JSONObject jsonObject, AjaxStatus status) {
						loadingDialog.dismiss();
						// The explicit LoidWriteInActivity.this is required: an unqualified call
						// would resolve to this inner method of the same signature and recurse
						// forever.
						LoidWriteInActivity.this.submitCallRecord(url, jsonObject, status);
					}
				};

				query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/loidWriteIn/submit", params,
						JSONObject.class, callback);
				
			} catch (final JSONException e) {
				AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
				e.printStackTrace();
			} catch (final Exception e) {
				AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows submitting_and_wait; cancelling aborts the pending query through ajaxCancel, then
	 * dismisses the dialog.
	 */
	private Dialog createLoadingDialog() {
		Dialog dialog = new DialogFactory().createWaitDialog(this,
				resources.getString(R.string.submitting_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	private void submitCallRecord (String url, JSONObject json, AjaxStatus status) {
    	
		// Only success is handled here; every other outcome is left to ResultHandler and
		// LoginCheckCallback.
		ResultHandler result = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject json)
					throws Exception {
				final CommonDialog.DialogBuilder dialogBuild = new CommonDialog.DialogBuilder(
						LoidWriteInActivity.this);
				dialogBuild.setMessage(resources
						.getString(R.string.opt_success));
				dialogBuild.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// The result code is set only when the user confirms, just before
								// finish, so the caller receives ENABLED only after onSuccess has
								// run.
								setResult(BaseConstants.ToggleState.ENABLED
										.intValue());
								dialog.dismiss();
								finish();
							}
						});
				dialogBuild.buildAlertDialog().show();
			}
		};
		LoginCheckCallback callback = new LoginCheckCallback(this);
		
		// This class never calls onSuccess itself; the handler runs only through
		// LoginCheckCallback.handleResponse.
		callback.handleResponse(url, json, status, result);
	}
	
	/**
	 * Ignores both events; the device type is read only when submitLoid builds the request.
	 */
	class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

}
