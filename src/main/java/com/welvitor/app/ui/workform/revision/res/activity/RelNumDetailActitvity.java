/*
 * Fetches and shows line details (account, down speed, port, state and similar) for the relNum
 * passed in the launching intent. onCreate reads the extra, builds the callback, binds the views
 * and then sends the query. That order matters because the request needs a non-null callback and
 * the response writes into the bound TextViews. A successful response copies eight string fields
 * into the views.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class: RelNumDetailActitvity 速率信息
 */
public class RelNumDetailActitvity extends BaseActivity {

	private Resources resources;
	private Dialog loadingDialog;
	/**
	 * Taken from the "relNum" intent extra. If it is absent, it is null and JSONObject.put drops
	 * the "busiNbr_relNum" key from the request.
	 */
	private String relNum;
	private AjaxCallback<JSONObject> queryCallback;

	private TextView accountText;
	private TextView downSpeedText;
	private TextView mdfHorizText;
	private TextView devicePortText;
	private TextView stateText;
	private TextView factoryText;
	private TextView deviceTypeText;
	private TextView ponCodeText;

	/**
	 * createCallback and bindViews must run before queryRelNum, which sends the request at once.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		relNum = intent.getStringExtra("relNum");
		setContentView(R.layout.res_line_relnum_query);
		setupActionBar("速率信息", true, false);
		resources = getResources();
		createCallback();
		bindViews();
		queryRelNum();

	}

	private void bindViews() {
		accountText = (TextView) findViewById(R.id.account_tv);
		downSpeedText = (TextView) findViewById(R.id.downSpeed_tv);
		mdfHorizText = (TextView) findViewById(R.id.mdfHoriz_tv);
		devicePortText = (TextView) findViewById(R.id.devicePort_tv);
		stateText = (TextView) findViewById(R.id.state_tv);
		factoryText = (TextView) findViewById(R.id.factory_tv);
		deviceTypeText = (TextView) findViewById(R.id.deviceType_tv);
		ponCodeText = (TextView) findViewById(R.id.ponCode_tv);

	}

	private void createCallback() {
		queryCallback = new JsonAjaxCallback() {

			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				handleResult(url, (JSONObject) json, status);
			}

			// Dismisses the loading dialog first, then hands the response to submitCallRecord.
			public void handleResult(String url, JSONObject json,
					AjaxStatus status) {
				loadingDialog.dismiss();
				submitCallRecord(url, json, status);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

		};
	}

	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onResultError(int resultCode, String errorMsg) {
				super.onResultError(resultCode, errorMsg);
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				Log.e("returnJson", json.toString());
				String account = json.getString("Account");
				String downSpeed = json.getString("DownSpeed");
				String mdfHoriz = json.getString("MdfHoriz");
				String devicePort = json.getString("DevicePort");
				String state = json.getString("State");
				String factory = json.getString("Factory");
				String deviceType = json.getString("DeviceType");
				String ponCode = json.getString("PonCode");

				accountText.setText(account);
				downSpeedText.setText(downSpeed);
				mdfHorizText.setText(mdfHoriz);
				devicePortText.setText(devicePort);
				stateText.setText(state);
				factoryText.setText(factory);
				deviceTypeText.setText(deviceType);
				ponCodeText.setText(ponCode);

			}

		};

		new LoginCheckCallback(this).handleResponse(url, json, status, handler);

	}

	/**
	 * The wait dialog is shown before the request. If building the JSON throws, the request is
	 * still sent with the empty parameter map.
	 */
	private void queryRelNum() {
		loadingDialog = createLoadingDialog();
		loadingDialog.show();
		JSONObject params = new JSONObject();
		Map<String, Object> requestParams = Collections.emptyMap();
		try {
			params.put("busiNbr_relNum", relNum);
			requestParams = RequestBuilder.createParams(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/res/query/line/relNum", requestParams,
				JSONObject.class, queryCallback);

	}

	/**
	 * Cancelling the wait dialog also cancels the pending request through query.ajaxCancel.
	 */
	private Dialog createLoadingDialog() {
		DialogFactory dialogFactory = new DialogFactory();

		Dialog progress = dialogFactory.createWaitDialog(
				RelNumDetailActitvity.this,
				resources.getString(R.string.loading_and_wait));

		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(final DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
		});

		return progress;
	}

}
