/*
 * Runs an IP test against the same networkmain list service that the PON check screen uses, and
 * adds a port and a chosen check type to the request. initViews fills the type spinner from the
 * fixed checkTypes table and requires both IP and port before doSearch runs. doSearch signs the
 * body, shows a cancellable wait dialog and starts an asynchronous call on query. searchCallback
 * closes the dialog and hands the reply to submitCallRecord, whose ResultHandler puts the Result
 * field into resultText and reveals the result panel.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.common.util.StringUtils2;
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

/**
 * IP测试
 */
public class PONIPTestQryActivity extends BaseActivity {
	private Resources resources = null;
	private Session session = null;
	private TextView resultText;
	private LinearLayout searchResultLayout;// 结果部分
	private Spinner typeSpinner;// 检测类型
	private EditText valueEdit;// 检索时IP输入的内容
	/**
	 * Declared as TextView but bound to an EditText in initViews; only getText is used, which
	 * TextView already offers.
	 */
	private TextView portEdit; // 端口号
	private Button confirmButton; // 确认按钮
	
	/** 记录网络进度对话框 */
	private Dialog progressDialog;
	/** 查询事件回执 */
	private AjaxCallback<JSONObject> searchCallback;
	/** 检测类型 */
	private String[] checkTypes;
	/** Spinner绑定的数据适配器 */
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pon_ip_test_qry_layout);
		setupActionBar("IP测试", true, false);
		resources = this.getResources();
		session = SessionManager.getInstance().getSession();
		FieldConfig.initUserFields();
		initViews();
	}

	/**
	 * 初始化相关视图
	 */
	private void initViews() {
		// findView
		resultText =  (TextView) findViewById(R.id.ip_info_tv);
		searchResultLayout = (LinearLayout) this.findViewById(R.id.search_result_pn);
		portEdit = (EditText) this.findViewById(R.id.port_value_et);
		valueEdit = (EditText) this.findViewById(R.id.value_et);
		typeSpinner = (Spinner) findViewById(R.id.check_type);
		// The label text itself is what the request sends as cheType, so changing any wording here
		// changes the value posted to the service.
		checkTypes = new String[18];
		// The Spinner preselects position 0, so a user who never opens it sends this entry.
		checkTypes[0] = "全部";
		checkTypes[1] = "上行最大速率";
		checkTypes[2] = "下行最大速率";
		checkTypes[3] = "当前速率";
		checkTypes[4] = "衰减";
		checkTypes[5] = "NSR";
		checkTypes[6] = "参数";
		checkTypes[7] = "OLT型号";
		checkTypes[8] = "OLT温度";
		checkTypes[9] = "OLTCPU利用率";
		checkTypes[10] = "OLT PON板状态";
		checkTypes[11] = "主控板";
		checkTypes[12] = "ONU型号";
		checkTypes[13] = "发送光功率";
		checkTypes[14] = "接收光功率";
		checkTypes[15] = "ONU温度";
		checkTypes[16] = "光纤长度";
		checkTypes[17] = "ONUCPU利用率";
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, checkTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
		typeSpinner.setOnItemSelectedListener(new NoopItemSelectedListener());
		confirmButton = (Button) this.findViewById(R.id.confirm);

		// UI
		searchResultLayout.setVisibility(View.GONE);

		// event
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// IP is checked before port, and both show the same toast, so the message does not
				// say which field is empty.
				if (StringUtils2.isEmpty(valueEdit.getText())) {
					ToastHelper.showToast(PONIPTestQryActivity.this, R.string.search_value_null);
				} else if (StringUtils2.isEmpty(portEdit.getText())) {
					ToastHelper.showToast(PONIPTestQryActivity.this, R.string.search_value_null);
				} else {
					doSearch();
				}
			}
		});
	}
	
	/**
	 * 查询
	 */
	private void doSearch() {
		String serviceUrl = "http://203.0.113.10:8080/MOBILE/api/client/networkmain/list";
		JSONObject json = new JSONObject();			

		try {
			json.put("ip", valueEdit.getText());
			json.put("port", portEdit.getText());
			json.put("menuId", "1005");
			// The selected position indexes checkTypes directly; for example position 4 sends the
			// label 衰减. The adapter holds exactly these 18 entries, so a selected position stays
			// within the array.
			json.put("cheType", checkTypes[typeSpinner.getSelectedItemPosition()]);
			// Signing comes before the dialog exists, so a failure here is reported by the catch
			// blocks with no wait dialog left open.
			Map<String, Object> params = RequestBuilder.createSignedParams(serviceUrl, json);
			progressDialog = createLoadingDialog(R.string.submitting_and_wait);
			progressDialog.show();
			// Rebuilt on every search; the raw result is cast to JSONObject, so a failed request
			// delivers null to onResult.
			searchCallback = new JsonAjaxCallback() {
				@Override public void callback(String url, Object json, AjaxStatus status) {
					onResult(url, (JSONObject)json, status);
				}
				public void onResult(String url, JSONObject rst, AjaxStatus status) {
					// Closing the dialog first means it goes away whether or not the reply
					// succeeds.
					progressDialog.dismiss();
					submitCallRecord(url, rst, status);
				}
			};
			Log.e("PONIPTestQryActivity", "请求参数json:" + json.toString());
			query.ajax(serviceUrl, params, JSONObject.class, searchCallback);
		} catch (JSONException e) {
			AlertDialogHelper.showDialog(PONIPTestQryActivity.this,
					R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(PONIPTestQryActivity.this,
					R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
	}

	/**
	 * 创建提交后的等待对话框
	 * 
	 * @param message 等待消息(未使用,始终显示加载提示)
	 * @return 返回创建的对话框
	 */
	private Dialog createLoadingDialog(int message) {
		DialogFactory df = new DialogFactory();
		Dialog waitDialog = df.createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		// Cancelling the wait dialog also cancels pending ajax work on query, so the user can
		// abandon a slow test.
		waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return waitDialog;
	}
	
	/**
	 * 处理查询结果
	 * 
	 * @param url 入口URL
	 * @param rst JSONObject对象
	 * @param status 请求状态
	 */
	private void submitCallRecord(String url, JSONObject rst,
			AjaxStatus status) {
		// Views are filled only from this onSuccess override; LoginCheckCallback receives the raw
		// url, result and status along with it.
		ResultHandler handler = new ResultHandler(this) {
			@Override protected void onSuccess(JSONObject rst) throws Exception {
				Log.e("PONIPTestQryActivity", "" + rst.toString());
				if (rst != null) {
					// optString returns an empty string when Result is absent, so such a reply
					// shows blank text instead of failing.
					resultText.setText(rst.optString("Result"));
					// The panel is not hidden again by later searches, so an unsuccessful retry
					// leaves the earlier result showing.
					searchResultLayout.setVisibility(View.VISIBLE);
				}
			}
		};

		new LoginCheckCallback(this).handleResponse(url, rst, status, handler);
	}
	
	/**
	 * 内部类:OnItemSelectedListener
	 */
	class NoopItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) { }

		@Override
		public void onNothingSelected(AdapterView<?> parent) { }
	}
	
}
