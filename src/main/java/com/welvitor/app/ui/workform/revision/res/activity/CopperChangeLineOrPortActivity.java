/*
 * Lists copper-line device code and port entries for a business number, lets the user edit one
 * row's code and port in CommonEditActivity, and submits the change. initAdapters sets up the
 * query callback, which fills both dataList and the adapter with maps keyed deviceCode, devicePort
 * and deviceType. itemClick stores the tapped row in currentItemView and opens the editor with
 * request code 1000. onActivityResult builds the submit request from the values the editor
 * returns. On success, submitHandler writes the new values back into that same row view, reading
 * newDeviceCode and newDevicePort, which must be set before the submit call.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.workform.revision.res.adapter.CopperChangeAdapter;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopperChangeLineOrPortActivity extends ResChangeBasicActivity {
	/**
	 * New values chosen in the editor, set in onActivityResult and read by submitHandler; null
	 * means that field was not changed in the last edit, so its text view is left as it is.
	 */
	private String newDeviceCode;
	private String newDevicePort;

	@Override
	protected void initAdapters() {
		// Called first so that the fields assigned below are set after the base class's own setup.
		super.initAdapters();

		hintText = getString(R.string.input_busnbr_text_hint);
		title = resources.getString(R.string.copper_change_line_port);

		queryUrl = "http://203.0.113.10:8080/MOBILE/api/client/res/change/query/copperChangeLineOrPort";

		List<Map<String, String>> data = new LinkedList<Map<String, String>>();
		// The adapter starts with an empty list; rows are added only by the query callback below.
		adapter = new CopperChangeAdapter(CopperChangeLineOrPortActivity.this, app,
				data, handler, gestureDetector);

		queryCallback = new com.welvitor.app.net.ResultHandler(CopperChangeLineOrPortActivity.this) {

			@Override
			protected void onResultError(int ret, String msg) {
				super.onResultError(ret, msg);
			}

			@Override
			protected void onException(Exception e) {

				super.onException(e);
			}

			@Override
			protected void onSuccess(JSONObject json) throws Exception {

				Log.e("returnJson", json.toString());
				JSONArray jsArray = json.optJSONArray("List");
				int length = jsArray != null ? jsArray.length() : 0;
				// Both dataList and the adapter are cleared on every successful reply, so an empty
				// or missing List array leaves an empty list instead of stale rows.
				dataList.clear();
				adapter.clearItems();
				if (jsArray == null || length == 0) {
				} else {
					List<Map<String, String>> mapList = new ArrayList<Map<String, String>>(
							length);
					for (int i = 0; i < length; i++) {
						JSONObject miniItem = jsArray.getJSONObject(i);

						Map<String, String> map = new HashMap<String, String>();

						// Missing fields become empty strings, so every map always holds all three
						// keys.
						String deviceCode = miniItem.optString("DeviceCode",
								"");
						String devicePort = miniItem.optString("DevicePort",
								"");
						String deviceType = miniItem.optString("DeviceType",
								"");

						map.put("deviceCode", deviceCode);
						map.put("devicePort", devicePort);
						map.put("deviceType", deviceType);
						mapList.add(map);

						// The same map object goes into mapList for the adapter and into dataList,
						// so both hold the same rows for this reply.
						dataList.add(map);
					}
					// Rows are handed to the adapter in one batch after the loop, in the order the
					// server sent them.
					adapter.addItems(mapList);

				}
			}
		};

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the editor result for request code 1000 from itemClick with the matching
		// result code; any other result is ignored and nothing is submitted.
		if (requestCode == 1000
				&& resultCode == 1000) {
			showLoadingDialog();

			JSONObject reqBody = new JSONObject();
			// If building the JSON fails, this empty map is kept and the submit is still sent with
			// no parameters.
			Map<String, Object> paramsMap = Collections.emptyMap();
			try {

				// Reset so that a value from an earlier edit is not written back when this edit
				// changed only the other field.
				newDeviceCode = null;
				newDevicePort = null;
				ArrayList<TransistResultData> outList = data.getExtras()
						.getParcelableArrayList("list");
				// Each returned entry is matched by its code against the view ids stored as status
				// in itemClick, and both the row's old text and the new detail value are added.
				// For example, if only the port entry comes back, only OldDevicePort and
				// NewDevicePort are sent and newDeviceCode stays null.
				for (TransistResultData transistResultData : outList) {
					if (R.id.deviceCodeTV == transistResultData.getCode()) {
						reqBody.put("OldDeviceCode", query.id(
								currentItemView.findViewById(R.id.deviceCodeTV)).getText());
						newDeviceCode = transistResultData.getDetail();
						reqBody.put("NewDeviceCode", newDeviceCode);
					} else if (R.id.devicePortTV == transistResultData.getCode()) {
						reqBody.put("OldDevicePort", query.id(
								currentItemView.findViewById(R.id.devicePortTV)).getText());
						newDevicePort = transistResultData.getDetail();
						reqBody.put("NewDevicePort", newDevicePort);
					}
				}
				reqBody.put("BusiNbr", busiNbr);
				reqBody.put("WorkOrderID", workOrderId);
				reqBody.put("UserName", userName);
				reqBody.put("ChangeReason", null);


				paramsMap = RequestBuilder.createParams(reqBody);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.e("CopperChangeLineOrPortActivity", "请求参数json:" + reqBody.toString());
			// The submit reply goes through LoginCheckCallback into submitHandler, which updates
			// the row on success.
			query.ajax(
                    "http://203.0.113.10:8080/MOBILE/api/client/res/change/submit/copperChangeLineOrPort",
                    paramsMap,
                    JSONObject.class,
                    new JsonAjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json,
                                AjaxStatus status) {
                            handleResult(url, json, status);
                        }

                        public void handleResult(String url, JSONObject json,
                                                 AjaxStatus status) {
                            waitDialog.dismiss();

                            ResultHandler handler = submitHandler;
                            new LoginCheckCallback(
                                    CopperChangeLineOrPortActivity.this)
                                    .handleResponse(url, json, status,
                                            handler);

                            // loading is cleared after the handler has run, whatever the outcome.
                            loading = false;
                            if (waitDialog.isShowing()) {
                                waitDialog.dismiss();
                            }
                        }
                    });
		}
	}

	@SuppressLint("ShowToast")
	protected ResultHandler submitHandler = new ResultHandler() {

		@Override
		protected void onSuccess(JSONObject json) throws Exception {

			Log.e("returnJson", json.toString());

			if (currentItemView != null) {
				if (newDeviceCode != null) {
					TextView deviceCode = (TextView) currentItemView
							.findViewById(R.id.deviceCodeTV);

					deviceCode.setText(newDeviceCode);
				}
				if (newDevicePort != null) {
					TextView devicePort = (TextView) currentItemView
							.findViewById(R.id.devicePortTV);
					devicePort.setText(newDevicePort);
				}
				Toast.makeText(getBaseContext(), "更新成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getBaseContext(), "更新失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onResultError(int ret, String msg) {
			super.onResultError(ret, msg);
			// After the base handling, the failure toast also shows the server's message.
			Toast.makeText(getBaseContext(), "更新失败:" + msg, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void itemClick(View paramView) {
		// Stored so that onActivityResult can read the old values and submitHandler can update the
		// same row.
		currentItemView = paramView;
		Intent intent = new Intent();
		intent.setClass(this, CommonEditActivity.class);
		Bundle arguments = new Bundle();
		// Two request entries are built, one for the device code and one for the port. Each
		// carries the row's label text, its current value, the id of its text view (returned later
		// as the code), the class name of the picker to open, and a query address built from the
		// device type.
		ArrayList<TransistRequestData> requestDataList = new ArrayList<TransistRequestData>();

		// 设备编码
		String deviceCode = ((TextView) paramView
				.findViewById(R.id.deviceCodeTV)).getText().toString();
		TransistRequestData requestData = new TransistRequestData();
		requestData.setRequestNo(((TextView) paramView
				.findViewById(R.id.deviceCodeLabelTV)).getText().toString());
		// This view id is how onActivityResult tells which field each returned value belongs to.
		requestData.setStatus(R.id.deviceCodeTV);
		requestData.setOrderId(deviceCode);
		requestData.setAreaCode(deviceCode);
		requestData.setRequestType(1);
		requestData
				.setOperator("com.welvitor.app.ui.workform.revision.res.activity.ResChangeDeviceQueryActivity");
		// The device type filter is read from the tag on the row's deviceTypeIV view.
		requestData.setReason("http://203.0.113.10:8080/MOBILE/api/client/res/change/query/device?device_type="
				+ paramView.findViewById(R.id.deviceTypeIV).getTag()
						.toString());
		requestDataList.add(requestData);

		// 设备端口
		String devicePort = ((TextView) paramView
				.findViewById(R.id.devicePortTV)).getText().toString();
		requestData = new TransistRequestData();
		requestData.setRequestNo(((TextView) paramView
				.findViewById(R.id.devicePortLabelTV)).getText().toString());
		requestData.setStatus(R.id.devicePortTV);
		requestData.setOrderId(devicePort);
		requestData.setAreaCode(devicePort);
		requestData.setRequestType(1);
		requestData
				.setOperator("com.welvitor.app.ui.workform.revision.res.activity.ResChangeDevicePortQueryActivity");
		requestData.setReason("http://203.0.113.10:8080/MOBILE/api/client/res/change/query/devicePort?device_type="
				+ paramView.findViewById(R.id.deviceTypeIV).getTag()
						.toString());
		requestDataList.add(requestData);

		arguments.putParcelableArrayList("list", requestDataList);

		intent.putExtras(arguments);
		// Request code 1000 must match the check in onActivityResult.
		startActivityForResult(intent, 1000);
	}

}
