/*
 * Shows the downstream light points of one light device. The device code comes from the launching
 * intent's "lightDevice" extra and is sent in a single request when the screen opens; the returned
 * items are appended to a LineLightpointAdapter. A wait dialog stays up for the life of the
 * request, and cancelling it aborts the request through the shared query object. Tapping a row
 * opens LightPointDetailActivity with that row's code.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.res.adapter.LineLightpointAdapter;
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
 * 查询下联光分视图
 */
public class LightPointQueryActivity extends BaseActivity {

	private ListView listView;
	private LineLightpointAdapter adapter;
	private Dialog loadingDialog;
	private Resources resources;
	/** 请求回调 */
	private AjaxCallback<JSONObject> callback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_line_lightpoint_query);
		super.setupActionBar("下联光分", true, false);
		resources = getResources();

		// Order matters here: callback must exist before initAdapter sends the request, and
		// listView must be found before initAdapter sets the adapter on it.
		initCallback();
		initListView();
		initAdapter();
	}	
	
	/**
	 * 初始化列表
	 */
	private void initListView(){
		listView = (ListView)this.findViewById(R.id.lightPointListView);
    	//点击列表项，将光分编码传给详细视图
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The code is read back from the row's codeText view, not from the adapter, so it
				// is whatever text was bound there for this position.
				TextView textView = (TextView) view.findViewById(R.id.codeText);
				Intent intent = new Intent();
				intent.setClass(LightPointQueryActivity.this, LightPointDetailActivity.class);
				intent.putExtra("code", textView.getText().toString());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 初始化Adapter，并请求列表数据
	 */
	private void initAdapter(){
		adapter = new LineLightpointAdapter(this);		
		listView.setAdapter(adapter);
		requestLightPoints();
	}
	
	/**
	 * 请求下联光分列表
	 */
	private void requestLightPoints(){
		// If the extra is absent this is null, and JSONObject.put with a null value leaves the key
		// out, so the request then carries no device.
		String lightDevice = getIntent().getStringExtra("lightDevice");
		
		loadingDialog = createLoadingDialog();
		loadingDialog.show();
		JSONObject requestJson = new JSONObject();
		// Stays empty if building the JSON fails, so the request is still sent, just without
		// parameters.
		Map<String, Object> params = Collections.emptyMap();
		try {
			requestJson.put("lightDevice", lightDevice);
			params = RequestBuilder.createParams(requestJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Asynchronous; the response arrives in callback, which closes the dialog and hands the
		// result to submitCallRecord.
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/res/query/line/lightPoint", params, JSONObject.class, callback);
	}
	
	/**
	 * 加载菊花
	 */
	private Dialog createLoadingDialog(){
		Dialog loadingDialog = new DialogFactory().createWaitDialog(this, resources.getString(R.string.loading_and_wait));
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				// Aborts the pending request of the shared query object before closing the dialog.
				LightPointQueryActivity.this.query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return loadingDialog;
	}
	
	/**
	 * 初始化回调函数
	 */
	private void initCallback(){
		callback = new com.welvitor.app.net.JsonAjaxCallback(){
			@Override
			public void callback(String url, Object object,
					AjaxStatus status) {
				handleCallback(url, (JSONObject) object, status);
			}
			public void handleCallback(String url, JSONObject json,
					AjaxStatus status) {
				// The dialog is closed before the result is parsed, so it disappears on success,
				// server error and exception alike.
				loadingDialog.dismiss();
				submitCallRecord(url, json, status);
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			}
		};
	}
	
	/**
	 * 发送服务请求的回调函数
	 * @param url
	 * @param json
	 * @param status
	 */
	private void submitCallRecord(String url, JSONObject json, AjaxStatus status){
		ResultHandler resultHandler = new ResultHandler(this){
			@Override
			protected void onResultError(int errorCode, String errorStr) {
				super.onResultError(errorCode, errorStr);
			}
			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				Log.e("returnJson", json.toString());
				// A missing or empty lightPointList returns without touching the adapter, so the
				// list stays as it was, empty on this first load.
				JSONArray data = json.optJSONArray("lightPointList");
				int count = data == null ? 0 : data.length();
				if(data == null || count == 0){
					return;
				}else{
					List<Map<String, String>> dataList = new ArrayList<Map<String,String>>(count);
					
					for(int i=0; i<count; i++){
						JSONObject jsonObject = data.getJSONObject(i);
						Map<String, String> item = new HashMap<String, String>();
						// Capitalised server keys are copied into lower-case keys, with "" for any
						// missing field; e.g. {"Code":"A1","Serial":"3"} becomes code=A1,
						// serial=3, address="".
						item.put("code", jsonObject.optString("Code", ""));
						item.put("serial", jsonObject.optString("Serial", ""));
						item.put("address", jsonObject.optString("Address", ""));
						dataList.add(item);
					}
					// Appends rather than replaces; this screen sends only one request, so the
					// list holds one response.
					adapter.addItems(dataList);
				}
			}
		};
		// The response, status and handler go to LoginCheckCallback; onSuccess above is the only
		// place rows reach the list.
		new LoginCheckCallback(this).handleResponse(url, json, status, resultHandler);
	}
}
