/*
 * Collects a feedback title and content and posts them, with the staff username as contact, to the
 * feedback submit endpoint. submit rejects empty content with a toast. Otherwise it builds a JSON
 * object, has RequestBuilder turn it into signed params, shows a cancellable wait dialog and sends
 * the request through the inherited query. The callback dismisses the dialog and passes the
 * response to submitCallRecord. There LoginCheckCallback checks the response, and a ResultHandler
 * shows a success dialog and finishes the activity.
 */
package com.welvitor.app.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
	private Resources resources;

	/**
	 * Read once in onCreate; submit takes the contact username from it, so it must be non-null by
	 * then.
	 */
	private Session session;

	// Components
	private EditText titleEdit;

	private EditText contentEdit;

	private Button confirmButton;

	private Button cancelButton;

	/**
	 * Replaced on each submit, so only the latest request's callback is held.
	 */
	private AjaxCallback<JSONObject> submitCallback;

	private Dialog submitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.feedback);

		// get resources
		resources = this.getResources();

		// get session
		session = app.getSession();

		// initialize views
		initViews();
	}

	private void initViews() {
		this.setTitle(R.string.feedback);

		// initialize components
		titleEdit = (EditText) this.findViewById(R.id.feedback_title_et);
		contentEdit = (EditText) this.findViewById(R.id.feedback_content_et);
		confirmButton = (Button) this.findViewById(R.id.feedback_confirm_btn);
		// set up button listener
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		cancelButton = (Button) this.findViewById(R.id.feedback_cancel_btn);
		// set up button listener
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
	}

	private void submit() {
		// Check content empty or not
		if (StringUtils2.isEmpty(contentEdit.getText())) {
			ToastHelper.showToast(FeedbackActivity.this,
					R.string.feedback_content_null);
		} else {
			String requestUrl = "http://203.0.113.10:8080/MOBILE/api/client/common/feedback/submit";
			JSONObject paramsObj = new JSONObject();
			try {
				paramsObj.put("title", this.titleEdit.getText());
				paramsObj.put("content", this.contentEdit.getText());
				paramsObj.put("contact", this.session.getStaffInfo()
						.getUsername());
				paramsObj.put("contactType", 0);

				/* 设置请求参数 */
				Map<String, Object> params = RequestBuilder.createSignedParams(
						requestUrl, paramsObj);

				// Show dialog to wait submit
				submitDialog = this.createSubmitDialog();
				submitDialog.show();

				submitCallback = new JsonAjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject result,
							AjaxStatus status) {
						handleSubmitResult(url, result, status);
					}

					public void handleSubmitResult(String url,
							JSONObject result, AjaxStatus status) {
						// The dialog closes first, so it goes away for any response passed to this
						// callback, before the outcome is handled.
						submitDialog.dismiss();
						submitCallRecord(url, result, status);
					}
				};

				// query is inherited from BaseActivity; the response arrives in callback above.
				query.ajax(requestUrl, params, JSONObject.class, submitCallback);

			} catch (JSONException e) {
				AlertDialogHelper.showDialog(FeedbackActivity.this,
						R.string.opt_prompt, R.string.json_parser_failed);
				e.printStackTrace();
			} catch (Exception e) {
				AlertDialogHelper.showDialog(FeedbackActivity.this,
						R.string.opt_prompt, R.string.unknown_error);
				e.printStackTrace();
			}

		}
	}

	private Dialog createSubmitDialog() {
		// Create a submit dialog.
		Dialog dialog = new DialogFactory().createWaitDialog(
				FeedbackActivity.this,
				resources.getString(R.string.submitting_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the wait dialog, for example with Back, calls ajaxCancel on the same
				// query that sent the request, then closes the dialog.
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dialog;
	}

	private void submitCallRecord(String url, JSONObject jo, AjaxStatus status) {
		ResultHandler resultHandler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject jsonObject) throws Exception {
				DialogFactory dialogFactory = new DialogFactory();
				dialogFactory.createConfirmDialog(FeedbackActivity.this,
						"提示", resources.getString(R.string.opt_success),
						"确定").show();
				FeedbackActivity.this.finish();
			}
		};
		// LoginCheckCallback decides whether onSuccess runs; only the success path is overridden
		// here, so other outcomes use ResultHandler's own handling.
		new LoginCheckCallback(this).handleResponse(url, jo, status,
				resultHandler);
	}

}
