/*
 * Looks up broadband information for an account id typed by the user and shows the returned Result
 * text in a panel that stays hidden until a successful reply. The confirm button rejects an empty
 * value. submitSearch then posts the id with a fixed menuId as a signed JSON request while a
 * cancellable wait dialog is shown. The anonymous callback dismisses that dialog and passes the
 * reply to submitCallRecord. submitCallRecord wraps onSuccess in a ResultHandler and hands both to
 * LoginCheckCallback.
 */
package com.welvitor.app.ui.workform.revision.assist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.common.util.StringUtils;
import com.welvitor.app.bean.base.Session;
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

public class BroadbandSearchActivity extends BaseActivity {

	private AjaxCallback<JSONObject> callback;
	private Resources resources;
	private TextView resultView;
	private LinearLayout resultPanel;
	private Button confirmButton;
	private EditText valueEdit;
	/**
	 * Replaced on every submit; the callback and the cancel listener both act on the dialog that
	 * was current when the request started.
	 */
	private Dialog loadingDialog;
	private Session session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadband_info_search_layout);
		setupActionBar("宽带信息查询", true, false);
		
		resources = this.getResources();
		session = app.getSession();
		
		FieldConfig.initUserFields();
		initViews();
	}

	private void initViews() {
		resultView = (TextView) findViewById(R.id.broadband_info_tv);
		resultPanel = (LinearLayout) findViewById(R.id.search_result_pn);
		valueEdit = (EditText) findViewById(R.id.value_et);
		confirmButton = (Button) findViewById(R.id.confirm);

		// Hidden until onSuccess has text to show, so an empty panel never appears before the
		// first search.
		resultPanel.setVisibility(View.GONE);
		
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty value stops here with a toast, before any request or dialog is created.
				if (StringUtils.isEmpty(valueEdit.getText())) {
					ToastHelper.showToast(BroadbandSearchActivity.this,
							R.string.search_value_null);
					return;
				}
				submitSearch();
			}

		});

	}

	private void submitSearch() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The account id goes out as accId with menuId 1001; IPv6CheckQryActivity posts to the
			// same endpoint with menuId 1002 and different fields.
			jsonObject.put("accId", valueEdit.getText());
			jsonObject.put("menuId", "1001");

			Map<String, Object> params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/networkmain/list", jsonObject);
			loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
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
					// The explicit BroadbandSearchActivity.this is required: an unqualified call
					// would resolve to this inner method of the same signature and recurse
					// forever.
					BroadbandSearchActivity.this.submitCallRecord(url, jsonObject, status);
				}
			};

			Log.e("BroadbandSearchActivity", "请求参数json:"+ jsonObject.toString());
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/networkmain/list", params,
					JSONObject.class, callback);
			
		} catch (final JSONException e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
		} catch (final Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}

	}

	private Dialog createLoadingDialog(final int stringId) {
		Dialog dialog = new DialogFactory().createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		// Cancelling the dialog aborts the pending query through ajaxCancel, then dismisses it.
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
    	
		ResultHandler result = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject jsonRes) throws Exception {
				Log.e("BroadbandSearchActivity", "" + jsonRes.toString());
				if (jsonRes != null) {
					// optString returns an empty string when Result is absent, and the panel
					// becomes visible in either case.
					resultView.setText(jsonRes.optString("Result"));
					resultPanel.setVisibility(View.VISIBLE);
				}
			}
		};
		LoginCheckCallback callback = new LoginCheckCallback(this);
		
		// This class never calls onSuccess itself; the handler runs only through
		// LoginCheckCallback.handleResponse.
		callback.handleResponse(url, json, status, result);
	}

}
