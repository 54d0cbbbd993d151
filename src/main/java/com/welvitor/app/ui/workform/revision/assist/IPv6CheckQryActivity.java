/*
 * Runs a device check for an IP address typed by the user. The user also picks one of 31 check
 * items from a spinner, and the request is posted as signed JSON to the same endpoint as the
 * broadband search, but with menuId 1002. The selected label text itself, not its position, is
 * sent as cheType. A cancellable wait dialog covers the call. The anonymous callback dismisses it
 * and passes the reply to submitCallRecord, whose ResultHandler shows the Result string in a panel
 * hidden until then.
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

public class IPv6CheckQryActivity extends BaseActivity {

	private AjaxCallback<JSONObject> callback;
	private Resources resources;
	private TextView resultView;
	private LinearLayout resultPanel;
	private Button confirmButton;
	private EditText valueEdit;
	private Spinner checkTypeSpinner;
	private ArrayAdapter<String> checkTypeAdapter;
	/**
	 * Labels for the check spinner and also the exact values sent to the server, read back by
	 * spinner position.
	 */
	private String[] checkTypes;
	private Dialog loadingDialog;
	private Session session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipv6_check_qry_layout);
		setupActionBar("IPv6一键检测", true, false);
		
		resources = this.getResources();
		session = app.getSession();
		
		FieldConfig.initUserFields();
		initViews();
	}

	private void initViews() {
		resultView = (TextView) findViewById(R.id.ip_info_tv);
		resultPanel = (LinearLayout) findViewById(R.id.search_result_pn);
		valueEdit = (EditText) findViewById(R.id.value_et);
		checkTypeSpinner = (Spinner) findViewById(R.id.check_type);
		// The array size must match the 31 assignments below; index 0 is the spinner's default
		// selection, so an untouched spinner sends checkTypes[0].
		checkTypes = new String[31];
		checkTypes[0] = "全部";
		checkTypes[1] = "单机状态";
		checkTypes[2] = "网络状态";
		checkTypes[3] = "告警信息";
		checkTypes[4] = "日志信息";
		checkTypes[5] = "设备访问记录";
		checkTypes[6] = "版本、补丁";
		checkTypes[7] = "设备运行时间";
		checkTypes[8] = "设备、板卡温度";
		checkTypes[9] = "电压";
		checkTypes[10] = "风扇状态";
		checkTypes[11] = "内存利用率";
		checkTypes[12] = "CPU利用率";
		checkTypes[13] = "单板状态";
		checkTypes[14] = "端口状态";
		checkTypes[15] = "端口流量";
		checkTypes[16] = "带宽利用率";
		checkTypes[17] = "端口光功率";
		checkTypes[18] = "链路聚合组端口状态";
		checkTypes[19] = "Vrrp状态";
		checkTypes[20] = "Bfd会话状态";
		checkTypes[21] = "Arp数量检测";
		checkTypes[22] = "Ospf邻居状态检测";
		checkTypes[23] = "Isis邻居状态检测";
		checkTypes[24] = "Bgp邻居状态检测";
		checkTypes[25] = "Ldp邻居状态检测";
		checkTypes[26] = "PIM邻居检测";
		checkTypes[27] = "NAT Session占用率检查";
		checkTypes[28] = "地址池利用率检查";
		checkTypes[29] = "License占用率检查";
		checkTypes[30] = "最大在线用户数";

		checkTypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, checkTypes);
		checkTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		checkTypeSpinner.setAdapter(checkTypeAdapter);
		// Selection changes need no handling because submitCheck reads the spinner position only
		// when the request is built.
		checkTypeSpinner.setOnItemSelectedListener(new NoOpItemSelectedListener());
		
		
		confirmButton = (Button) findViewById(R.id.confirm);

		// Hidden until onSuccess has text to show.
		resultPanel.setVisibility(View.GONE);
		
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty IP address stops here with a toast; the check type always has a
				// selection, so it is not validated.
				if (StringUtils.isEmpty(valueEdit.getText())) {
					ToastHelper.showToast(IPv6CheckQryActivity.this,
							R.string.search_value_null);
					return;
				}
				submitCheck();
			}

		});

	}

	private void submitCheck() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ip", valueEdit.getText());
			jsonObject.put("menuId", "1002");
			// For example, selecting position 12 puts checkTypes[12], the label string itself,
			// into cheType.
			jsonObject.put("cheType", checkTypes[checkTypeSpinner.getSelectedItemPosition()]);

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
					// The explicit IPv6CheckQryActivity.this is required: an unqualified call
					// would resolve to this inner method of the same signature and recurse
					// forever.
					IPv6CheckQryActivity.this.submitCallRecord(url, jsonObject, status);
				}
			};

			Log.e("IPv6CheckQryActivity", "请求参数json:"+ jsonObject.toString());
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
				Log.e("IPv6CheckQryActivity", "" + jsonRes.toString());
				if (jsonRes != null) {
					// optString returns an empty string when Result is absent, and the panel is
					// shown in either case.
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

	/**
	 * Ignores both events; the spinner is read only at submit time.
	 */
	class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}
}
