/*
 * Displays three fields from a JSON string passed in the launching intent and lets the user submit
 * or close the screen. onCreate caches the resources and session, then bindTerminalInfo fills the
 * text views and wires both buttons. Confirm runs submitFeedback, which either shows an
 * unavailable toast or, on the request path, shows a wait dialog and sends an asynchronous request
 * through the inherited query. The response callback dismisses that dialog and passes the result
 * to submitCallRecord, which shows a success dialog and finishes the activity; cancelling the wait
 * dialog aborts the request instead.
 */
package com.welvitor.app.ui.workform.revision.electricityfee;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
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

public class ReadElectricMeterActivity extends BaseActivity {

	private Session session;
	private AjaxCallback<JSONObject> submitCallback;
	private TextView returnTipsView;
	private TextView loidView;
	private TextView isUpdatedView;
	private Button confirmButton;
	private Button cancelButton;
	/**
	 * Wait dialog for the submission; the response callback reads this field to dismiss it, so it
	 * must be assigned before the request is queued.
	 */
	private Dialog submitDialog;
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminal_version_detail);
		setupActionBar("终端版本信息", true, false);

		resources = getResources();
		session = SessionManager.getInstance().getSession();

		Bundle bundle = getIntent().getExtras();
		bindTerminalInfo(bundle);
	}

	private void bindTerminalInfo(Bundle bundle) {
		// A missing extra falls back to an empty object, and optString below returns an empty
		// string for absent keys, so each view shows blank text for a missing value.
		String retJson = bundle.getString("retJson", "{}");
		JSONObject json = null;
		try {
			json = new JSONObject(retJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		returnTipsView = (TextView) findViewById(R.id.return_tips_tv);
		loidView = (TextView) findViewById(R.id.loid_tv);
		isUpdatedView = (TextView) findViewById(R.id.is_updated_tv);
		returnTipsView.setText(json.optString("ReturnTips"));
		loidView.setText(json.optString("LOID"));
		isUpdatedView.setText(json.optString("IsUpgrade"));

		confirmButton = (Button) findViewById(R.id.terminal_confirm_btn);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitFeedback();

			}
		});
		cancelButton = (Button) findViewById(R.id.terminal_cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes the screen; nothing is sent.
				finish();
			}
		});

	}

	/**
	 * 提交终端版本信息
	 */
	private void submitFeedback() {
		if (isUpdatedView.getText() != null) {
			ToastHelper.show(this, R.string.function_is_not_available);
		} else {
			// The request body is an empty JSON object; RequestBuilder turns it and the URL into
			// the signed parameter map.
			JSONObject jobj = new JSONObject();
			// Any JSONException or other exception while building the parameters or starting the
			// request is shown in an alert instead of escaping this method.
			try {
				String url = "http://203.0.113.10:8080/MOBILE/api/client/common/feedback/submit";
				Map<String, Object> params = RequestBuilder.createSignedParams(
						url, jobj);
				// The dialog is shown before the request starts, so the callback always finds a
				// dialog to dismiss.
				submitDialog = createSubmitDialog();
				submitDialog.show();
				submitCallback = new JsonAjaxCallback() {
					@Override
					public void callback(String url, Object obj, AjaxStatus status) {
						handleResponse(url, (JSONObject) obj, status);
					}

					public void handleResponse(String url, JSONObject obj,
							AjaxStatus status) {
						// Dismissing before delegating removes the wait dialog before any result
						// dialog appears.
						ReadElectricMeterActivity.this.submitDialog.dismiss();
						ReadElectricMeterActivity.this.submitCallRecord(url, obj, status);
					}

				};
				query.ajax(url, params, JSONObject.class, submitCallback);
			} catch (JSONException e) {
				AlertDialogHelper.showDialog(this, R.string.opt_prompt,
						R.string.json_parser_failed);
				e.printStackTrace();
			} catch (Exception e) {
				AlertDialogHelper.showDialog(this, R.string.opt_prompt,
						R.string.unknown_error);
				e.printStackTrace();
			}
		}

	}

	private Dialog createSubmitDialog() {
		DialogFactory dialogFactory = new DialogFactory();
		Dialog dialog = dialogFactory.createWaitDialog(this,
				resources.getString(R.string.submitting_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the wait dialog also cancels the requests started through query, then
				// closes the dialog.
				ReadElectricMeterActivity.this.query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dialog;
	}

	private void submitCallRecord(String url, JSONObject obj, AjaxStatus status) {
		// Only the success path is overridden: it shows a confirmation built from the opt_success
		// string, then finishes the activity.
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject obj) throws Exception {
				DialogFactory dialogFactory = new DialogFactory();
				Dialog dialog = dialogFactory.createConfirmDialog(
						ReadElectricMeterActivity.this, "提示",
						ReadElectricMeterActivity.this.resources.getString(R.string.opt_success), "确定");
				dialog.show();
				ReadElectricMeterActivity.this.finish();
			}
		};
		LoginCheckCallback callback = new LoginCheckCallback(this);
		// The raw url, JSON object and status go to LoginCheckCallback together with the handler
		// built above.
		callback.handleResponse(url, obj, status, handler);
	}

}
