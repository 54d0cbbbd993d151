/*
 * Queries terminal online information and shows seven fields of the reply; a spinner picks which
 * kind of value the user typed. The spinner labels and the keys sent to the service both come from
 * FieldConfig, which onCreate prepares through initUserFields before initViews builds the adapter.
 * doSearch sends the key for the selected position, the typed value and a fixed ServiceType, shows
 * a cancellable wait dialog and starts an asynchronous call on query. searchCallback closes the
 * dialog and passes the reply to submitCallRecord, whose ResultHandler fills the seven text views
 * and reveals the result panel.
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
 * 终端在线信息
 */
public class TerminalSearchActivity extends BaseActivity {
	private Resources resources = null;
	private Session session = null;
	
	private LinearLayout resultLayout;		// 搜索结果面板
	private Spinner inputTypeSpinner;		// 输入类型
	private EditText inputValueEdit;		// 检索时输入的内容
	private Button confirmButton;		// 确认按钮
	private TextView accountStateText; 		// 账号状态
	private TextView limitTemplateText;
	private TextView bindStateText;
	private TextView onlineStateText;
	private TextView onlineTimeText;
	private TextView inOutFlowText;
	private TextView outlineReasonText;
	
	/** 记录网络进度对话框 */
	private Dialog progressDialog;
	/** 查询事件回执 */
	private AjaxCallback<JSONObject> searchCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminal_info_search_layout);
		setupActionBar("终端在线信息", true, false);
		resources = this.getResources();
		session = SessionManager.getInstance().getSession();
		// Called before initViews, so whatever it sets up in FieldConfig is in place when the
		// spinner adapter reads userLabels.
		FieldConfig.initUserFields();
		initViews();
	}

	/**
	 * 初始化相关视图
	 */
	private void initViews() {
		// findView
		accountStateText = (TextView) this.findViewById(R.id.account_state_tv);
		resultLayout = (LinearLayout) this.findViewById(R.id.search_result_pn);
		limitTemplateText = (TextView) this.findViewById(R.id.limit_template_tv);
		bindStateText = (TextView) this.findViewById(R.id.bind_state_tv);
		onlineStateText = (TextView) this.findViewById(R.id.online_state_tv);
		onlineTimeText = (TextView) this.findViewById(R.id.online_time_tv);
		inOutFlowText = (TextView) this.findViewById(R.id.in_out_flow_tv);
		outlineReasonText = (TextView) this.findViewById(R.id.outline_reason_tv);
		inputTypeSpinner = (Spinner) this.findViewById(R.id.input_type);
		inputValueEdit = (EditText) this.findViewById(R.id.value_et);
		confirmButton = (Button) this.findViewById(R.id.confirm);
		
		// 查询条件下拉框
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, FieldConfig.userLabels);
		// userLabels supplies the shown text and doSearch maps the same position into userKeys, so
		// the two arrays must stay parallel: position 2 shows userLabels[2] and sends userKeys[2].
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Switching the input type clears the value field, so a value typed for one kind is not
		// sent under another. Spinner also reports its initial selection after layout, which
		// clears a field that is still empty.
		AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				inputValueEdit.setText(""); // 清空输入内容
			}
			@Override public void onNothingSelected(AdapterView<?> parent) { }
		};
		
		// Init UI
		resultLayout.setVisibility(View.GONE);
		inputTypeSpinner.setAdapter(spinnerAdapter);
		inputTypeSpinner.setOnItemSelectedListener(itemListener);

		// Event
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (StringUtils2.isEmpty(inputValueEdit.getText())) {
					ToastHelper.showToast(TerminalSearchActivity.this, R.string.search_value_null);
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
		String serviceUrl = "http://203.0.113.10:8080/MOBILE/api/client/terminalInfo/operations";
		JSONObject json = new JSONObject();			

		try {
			// The selected position indexes userKeys directly; it stays in range only while
			// userKeys is at least as long as userLabels, which sizes the spinner.
			json.put("InputType", FieldConfig.userKeys[inputTypeSpinner.getSelectedItemPosition()]);
			json.put("InputValue", inputValueEdit.getText());
			json.put("ServiceType", "SVC0021");
			// Signing happens before the dialog is created, so if it throws, the catch blocks
			// report it and no wait dialog is left open.
			Map<String, Object> params = RequestBuilder.createSignedParams(serviceUrl, json);
			progressDialog = createLoadingDialog(R.string.submitting_and_wait);
			progressDialog.show();
			// Rebuilt per search; the raw result is cast to JSONObject, so a failed request hands
			// null to onResult.
			searchCallback = new JsonAjaxCallback() {
				@Override public void callback(String url, Object json, AjaxStatus status) {
					onResult(url, (JSONObject)json, status);
				}
				public void onResult(String url, JSONObject rst, AjaxStatus status) {
					progressDialog.dismiss();
					submitCallRecord(url, rst, status);
				}
			};
			Log.e("TerminalSearchActivity", "请求参数json:" + json.toString());
			query.ajax(serviceUrl, params, JSONObject.class, searchCallback);
		} catch (JSONException e) {
			AlertDialogHelper.showDialog(TerminalSearchActivity.this,
					R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(TerminalSearchActivity.this,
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
		// Cancelling the wait dialog also cancels pending ajax work on query, so the user can give
		// up on a slow lookup.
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
		// This onSuccess override is the only place the result views are written;
		// LoginCheckCallback receives the raw url, result and status together with it.
		ResultHandler handler = new ResultHandler(this) {
			@Override protected void onSuccess(JSONObject rst) throws Exception {
				Log.e("TerminalSearchActivity", "" + rst.toString());
				if (rst != null) {
					// Each optString yields an empty string for a missing key, so a partial reply
					// fills the fields it has and blanks the rest.
					accountStateText.setText(rst.optString("AccountState"));
					limitTemplateText.setText(rst.optString("LimitTemplate"));
					bindStateText.setText(rst.optString("BindState"));
					onlineStateText.setText(rst.optString("OnlineState"));
					onlineTimeText.setText(rst.optString("OnlineTime"));
					inOutFlowText.setText(rst.optString("InOutFlow"));
					outlineReasonText.setText(rst.optString("OutlineReason"));
					// Revealed after all seven fields are set and never hidden again, so a later
					// lookup that does not succeed leaves the previous values showing.
					resultLayout.setVisibility(View.VISIBLE);
				}
			}
		};

		new LoginCheckCallback(this).handleResponse(url, rst, status, handler);
	}
	
}
