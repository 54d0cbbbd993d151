/*
 * Shows the terminal codes of one device, filtered by the type and deviceCode extras from the
 * launching intent. onCreate sends a single request as soon as the callback exists. When the
 * response arrives, the callback runs the shared result handling, which fills the terminals array,
 * and then always builds the grid from that array. Tapping a grid cell opens TerminalDetaiActivity
 * with the cell's text as the terminal code.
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
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalActivity extends BaseActivity {

	private AjaxCallback<JSONObject> callback;
	private Resources resources;
	private String deviceCode;
	private String type;
	private Dialog loadingDialog;

	/**
	 * Filled by onSuccess; it stays null, or keeps an earlier result, when the response has no
	 * terminals.
	 */
	private String[] terminals;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_line_terminal_query);
		setupActionBar("端子", true, false);
		resources = getResources();
		// The callback must be built before requestTerminals passes it to the request.
		initCallback();
		requestTerminals();
	}

	// 获取端子编码集合
	public void requestTerminals() {
		Intent intent = getIntent();
		// Both extras may be absent, giving null; showTerminals then prints no type label, and the
		// title starts with the text null.
		type = intent.getStringExtra("type");
		deviceCode = intent.getStringExtra("deviceCode");
		loadingDialog = createLoadingDialog();
		loadingDialog.show();
		JSONObject obj = new JSONObject();
		// Stays the empty map if building the JSON throws, so the request is still sent, without
		// parameters.
		Map<String, Object> params = Collections.emptyMap();
		try {
			obj.put("type", type);
			obj.put("deviceCode", deviceCode);
			params = RequestBuilder.createParams(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/res/query/line/terminal", params, JSONObject.class,
				callback);
	}

	public void initCallback() {
		callback = new JsonAjaxCallback() {

			@Override
			public void callback(String url, Object json, AjaxStatus status) {

				submitCallRecord(url, (JSONObject) json, status);
			}

			public void submitCallRecord(String url, JSONObject json,
					AjaxStatus status) {

				loadingDialog.dismiss();
				TerminalActivity.this.submitCallRecord(url, json, status);
				// The grid is built after every response, including errors, from whatever
				// terminals holds at that point.
				showTerminals();
				if (loadingDialog.isShowing()) {

					loadingDialog.dismiss();
				}
			}
		};
	}

	public void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onResultError(int resultCode, String resultMessage) {
				super.onResultError(resultCode, resultMessage);
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onSuccess(JSONObject obj) throws Exception {

				Log.e("returnJson", obj.toString());
				JSONArray jsonArray = obj.optJSONArray("terminalList");

				// An empty or missing terminalList leaves terminals untouched; the grid then shows
				// nothing on the first load.
				if (jsonArray == null || jsonArray.length() == 0) {
					return;
				}

				terminals = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each array entry is read with getString, so a non-string entry is stored as
					// its string form.
					terminals[i] = jsonArray.getString(i);
				}
			}
		};

		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}

	/**
	 * description 显示端子
	 */
	private void showTerminals() {
		// 设置标题
		String typeLabel = "";
		if (type != null) {
			// Any non-null type other than use gets the idle label. For example, deviceCode A1
			// with type use gives the A1 occupied-terminal title.
			typeLabel = (type.equals("use") ? "占用" : "空闲");
		}
		((TextView) findViewById(R.id.titleName)).setText(deviceCode + typeLabel
				+ "端子");

		GridView gridview = (GridView) findViewById(R.id.gridView1);
		gridview.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
				terminals != null ? terminals : new String[0]));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(TerminalActivity.this,
						TerminalDetaiActivity.class);
				// The cast relies on simple_list_item_1 cells being TextViews; the cell text is
				// passed on as the terminal extra.
				intent.putExtra("terminal", ((TextView) view).getText()
						.toString());
				startActivity(intent);
			}
		});
	}

	/**
	 * 创建加载等待提示框。
	 * 
	 * @return 加载等待提示框
	 */
	private Dialog createLoadingDialog() {
		Dialog dialog = new DialogFactory().createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog also cancels the request.
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
