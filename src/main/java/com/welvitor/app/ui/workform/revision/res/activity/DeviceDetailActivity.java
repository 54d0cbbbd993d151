/*
 * Shows the details of one device, found by the linkNode extra of the launching intent, and opens
 * TerminalActivity for its used or free terminals. onCreate sets the layout, builds ajaxCallback
 * through initCallback and then calls loadDeviceDetail, so the callback exists before the request
 * is sent. The reply passes through LoginCheckCallback into a ResultHandler whose onSuccess parses
 * the fields into the deviceInfo map; the callback fills the views from that map only once it is
 * set. Clicks on the use and free rows choose a terminal type and pass it, with the device code,
 * to TerminalActivity.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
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

/**
 * 根据节点编码查询的设备详情
 */
public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener{
	private Resources resources;
	private Dialog loadingDialog;
	/**
	 * Parsed reply keyed by deviceCode, deviceName, deviceAddr, total, use, free and, when
	 * present, odbList; null until a reply has been parsed successfully.
	 */
	private Map<String, Object> deviceInfo;
	private AjaxCallback<JSONObject> ajaxCallback;
	/**
	 * Either use or free, set by onClick just before TerminalActivity is opened.
	 */
	private String terminalType;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_line_linknode_query);
		setupActionBar("设备详情",true,false);
		resources = getResources();
		// Must run before loadDeviceDetail, which passes ajaxCallback to the request.
		initCallback();
		loadDeviceDetail();
	}
	
	public void loadDeviceDetail(){
		String linkNode = getIntent().getStringExtra("linkNode");
		loadingDialog = createLoadingDialog();
		loadingDialog.show();
		JSONObject reqBody = new JSONObject();
		// If the JSON cannot be built, this empty map is kept and the request is still sent.
		Map<String, Object> paramsMap = Collections.emptyMap();
		try {
			reqBody.put("linkNode", linkNode);
			paramsMap = RequestBuilder.createParams(reqBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/res/query/line/linkDevice", paramsMap, JSONObject.class, ajaxCallback);
	}
	
	private void initCallback() {
		ajaxCallback = new JsonAjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleResult(url, json, status);
			}

			public void handleResult(String url, JSONObject json,
					AjaxStatus status) {
				loadingDialog.dismiss();
				// Parses the reply into deviceInfo through the handler below before deviceInfo is
				// checked.
				submitCallRecord(url, json, status);
				// Views are filled only when parsing has produced a map; after an error on the
				// first load deviceInfo stays null and the screen stays empty.
				if (deviceInfo != null) {
					updateViews();
				}
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
	}
	
	public void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(
				DeviceDetailActivity.this) {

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
				Map<String, Object> info = new HashMap<String, Object>();
				// getString throws when any of these six fields is missing, so all of them are
				// needed for deviceInfo to be set; ODBList is optional and stored only when it has
				// entries.
				String deviceCode = json.getString("DeviceCode");
				String deviceName = json.getString("DeviceName");
				String deviceAddr = json.getString("DeviceAddr");
				String total = json.getString("Total");
				String use = json.getString("Use");
				String free = json.getString("Free");
				JSONArray odbArray = json.optJSONArray("ODBList");
				if(odbArray != null && odbArray.length() != 0){
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < odbArray.length(); i++) {
						list.add(odbArray.getString(i));
					}
					info.put("odbList", list);
				}
				info.put("deviceCode", deviceCode);
				info.put("deviceName", deviceName);
				info.put("deviceAddr", deviceAddr);
				info.put("total", total);
				info.put("use", use);
				info.put("free", free);
				// Assigned only after every field has been read, so a partial reply never leaves a
				// half-filled map.
				deviceInfo = info;
				
			}

		};
		new LoginCheckCallback(DeviceDetailActivity.this)
				.handleResponse(url, json, status, handler);
	}
	
	@SuppressWarnings("unchecked")
	public void updateViews(){
		LinearLayout odbLayout = (LinearLayout)findViewById(R.id.OBDLayout);
		// ODB lines are added only when the reply had a non-empty ODBList, and each call appends
		// to the layout without clearing it.
		if(deviceInfo.get("odbList") != null){
			addOdbViews(odbLayout,(List<String>)deviceInfo.get("odbList"));
		}
		((TextView)findViewById(R.id.deviceCodeText)).setText(deviceInfo.get("deviceCode").toString());
		((TextView)findViewById(R.id.deviceNameText)).setText(deviceInfo.get("deviceName").toString());
		((TextView)findViewById(R.id.deviceAddrText)).setText(deviceInfo.get("deviceAddr").toString());
		((TextView)findViewById(R.id.totalText)).setText(deviceInfo.get("total").toString());
		((TextView)findViewById(R.id.useText)).setText(deviceInfo.get("use").toString());
		((LinearLayout)findViewById(R.id.useLayout)).setOnClickListener(this);
		((TextView)findViewById(R.id.freeText)).setText(deviceInfo.get("free").toString());
		((LinearLayout)findViewById(R.id.freeLayout)).setOnClickListener(this);
	}
	
	/**
	 * Adds one full-width text row in 16dp text for each list entry, using the entry's toString.
	 */
	public void addOdbViews(LinearLayout layout,@SuppressWarnings("rawtypes") List list){
		for(int i = 0; i < list.size(); i++){
			TextView textView = new TextView(this);
			textView.setText(list.get(i).toString());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textView.setLayoutParams((new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
			layout.addView(textView);
		}
	}
	
	/**
	 * 创建并返回加载等待的Dialog
	 */
	private Dialog createLoadingDialog() {
		Dialog dialog = new DialogFactory().createWaitDialog(this,
						resources.getString(R.string.loading_and_wait));
		// Cancelling the wait dialog also cancels the pending request through query.ajaxCancel.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}

		});
		return dialog;
	}

	@Override
	public void onClick(View view) {
		// Any other view leaves terminalType unchanged but still opens TerminalActivity.
		switch (view.getId()) {
		case R.id.useLayout:
			terminalType = "use";
			break;
		case R.id.freeLayout:
			terminalType = "free";
			break;
		}
		openTerminalActivity();
	}
	
	private void openTerminalActivity(){
		Intent intent = new Intent();
		intent.setClass(this, TerminalActivity.class);
		intent.putExtra("type", terminalType);
		// Sends the device code from the parsed reply together with the type chosen in onClick.
		intent.putExtra("deviceCode", deviceInfo.get("deviceCode").toString());
		startActivity(intent);
	}

}
