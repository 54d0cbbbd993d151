/*
 * Shows the details of one link device. onCreate reads the "code" intent extra, shows a
 * cancellable wait dialog and posts that code as linkNode to the server through the activity's
 * query object. The reply goes to detailCallback, which closes the dialog, has a ResultHandler
 * parse the JSON into detailData and then calls fillViews to copy that map into text views, with
 * one extra row per ODB entry. detailData is the only state shared between parsing and display,
 * and initCallback must run before queryDetail because the request is handed detailCallback.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightPointDetailActivity extends BaseActivity{
	/**
	 * Set once in initCallback; queryDetail passes it to the request, so it must exist before
	 * queryDetail runs.
	 */
	private AjaxCallback<JSONObject> detailCallback;
	private Resources resources;
	private Dialog loadingDialog;
	/**
	 * Written only by onSuccess, so it stays null after an error reply or a parse failure.
	 */
	private Map<String, Object> detailData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_line_linknode_query);
		setupActionBar("光分详情",true,false);
		// Has to be set before queryDetail, whose wait dialog takes its message from these
		// resources.
		resources = this.getResources();
		initCallback();
		queryDetail();
	}
	public void queryDetail() {
		String deviceCodeString = getIntent().getStringExtra("code");
		loadingDialog = createLoadingDialog();
		loadingDialog.show();
		JSONObject params = new JSONObject();
		// Fallback if building the JSON throws: the request is then sent with an empty parameter
		// map instead.
		Map<String, Object> requestParams = Collections.emptyMap();
		try {
			params.put("linkNode", deviceCodeString);
			requestParams = RequestBuilder.createParams(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url="http://203.0.113.10:8080/MOBILE/api/client/res/query/line/linkDevice";
		// The reply arrives in detailCallback; cancelling the wait dialog aborts this request
		// through query.ajaxCancel.
		query.ajax(url, requestParams, JSONObject.class, detailCallback);
	}
	private void initCallback() {
		detailCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				handleResponseData(url, (JSONObject) json, status);
			}

			public void handleResponseData(String url, JSONObject json,
					AjaxStatus status) {

				loadingDialog.dismiss();

				// fillViews reads the detailData that onSuccess stores, so the parse step comes
				// first.
				submitCallRecord(url, json, status);
				fillViews();
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

		};
	}
	public void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		// The error and exception hooks only defer to ResultHandler's own behaviour.
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onResultError(int errorCode, String errorDesc) {
				super.onResultError(errorCode, errorDesc);
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				Log.e("returnJson", json.toString());
				String deviceCode = json.getString("DeviceCode");
				String deviceName = json.getString("DeviceName");
				String deviceAddr = json.getString("DeviceAddr");
				String total = json.getString("Total");
				String use = json.getString("Use");
				String free = json.getString("Free");
				// Made only once every field is read, so a reply missing one leaves it null.
				detailData = new HashMap<String, Object>();
				// optJSONArray gives null when ODBList is absent or not an array, and an empty
				// list also skips the key, so fillViews checks for "odbList" before using it.
				JSONArray odbArray = json.optJSONArray("ODBList");
				if (odbArray != null && odbArray.length() != 0) {
					List<String> odbList = new ArrayList<String>();
					for (int i = 0; i < odbArray.length(); i++) {
						odbList.add(odbArray.getString(i));
					}
					detailData.put("odbList", odbList);
				}
				detailData.put("deviceCode", deviceCode);
				detailData.put("deviceName", deviceName);
				detailData.put("deviceAddr", deviceAddr);
				detailData.put("total", total);
				detailData.put("use", use);
				detailData.put("free", free);
			}
		};
		// LoginCheckCallback receives the raw reply and decides which hook of the handler runs.
		new LoginCheckCallback(this).handleResponse(url, json, status,
				handler);
	}
public void fillViews() {
		
		// no data when the request failed
		if (detailData == null) {
			return;
		}
		LinearLayout odbLayout = (LinearLayout) findViewById(R.id.OBDLayout);
		// For example, ODBList ["A","B"] yields two rows, "A" then "B", under OBDLayout.
		if (detailData.get("odbList") != null) {
			List<String> odbList = (List<String>) detailData.get("odbList");
			addOdbViews(odbLayout, odbList);
		}
		
		TextView deviceCodeText=(TextView) findViewById(R.id.deviceCodeText);
		// All six scalar keys are put together in onSuccess, so once the map exists each of these
		// gets is present.
		deviceCodeText.setText(detailData.get("deviceCode").toString());
		
		TextView deviceNameText=(TextView) findViewById(R.id.deviceNameText);
		deviceNameText.setText(detailData.get("deviceName").toString());
		
		TextView deviceAddrText=(TextView) findViewById(R.id.deviceAddrText);
		deviceAddrText.setText(detailData.get("deviceAddr").toString());
		
		TextView totalText=(TextView) findViewById(R.id.totalText);
		totalText.setText(detailData.get("total").toString());
		
		TextView useText=(TextView) findViewById(R.id.useText);
		useText.setText(detailData.get("use").toString());
		
		TextView freeText=(TextView) findViewById(R.id.freeText);
		freeText.setText(detailData.get("free").toString());
	}
	/**
	 * Each element's toString becomes one full-width row, added after any views the layout already
	 * holds.
	 */
	public void addOdbViews(LinearLayout layout, List list) {
		for (int i = 0; i < list.size(); i++) {
			TextView odbText = new TextView(this);
			odbText.setText(list.get(i).toString());
			// Size is in density-independent pixels, so the text keeps the same physical size
			// across screens.
			odbText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			odbText.setLayoutParams(params);
			layout.addView(odbText);
		}
	}
	private Dialog createLoadingDialog() {
		DialogFactory factory = new DialogFactory();
		Dialog loading = factory.createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		
		// Cancelling the dialog, for example with the back key, stops the pending request before
		// dismissing it.
		loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}

		});
		return loading;
	}
}
