/*
 * Lets a user look up the order and port details for a telephone number, show them in two tabs,
 * and then open PortChangeActivity to change the port. A search sends the number and area code to
 * the port query service, and the result fills portInfoMap plus the portId, deseq and orderCode
 * fields, which both tab lists read. The change button works only after a search has set portId.
 * It then requests modify data and launches PortChangeActivity with request code 1; an OK result
 * from there reruns the search. When started with a "type" extra, the number field is locked and
 * the search runs at once.
 */
package com.welvitor.app.ui.workform.revision.sa;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.AppContext;
import com.welvitor.app.AppManager;
import com.welvitor.app.adapter.list.ListAdapterFactory;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.common.SkinManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A TabActivity whose two tabs show different key subsets of the same map. The radio group, not
 * the tab indicators, drives which tab is shown.
 */
public class PortChangeMainActivity extends TabActivity {
	protected AQuery aQuery;
	protected AppContext appContext;

	/**Intent*/
	private Intent intent;
	/**Ajax请求回调对象*/
	private AjaxCallback<JSONObject> modifyCallback;
	private AjaxCallback<JSONObject> searchCallback;

	/**页面控件*/
	private Button changePortButton;
	private Button searchButton;
	private Button exitButton;

	private EditText teleNoEdit;

	/**
	 * Holds the fields of the latest port query result. It also keeps CustPortID, CustDeseq and
	 * CustOrderCode, which no list shows. Each query overwrites the same keys.
	 */
	private HashMap<String, String> portInfoMap = new HashMap<String, String>();
	private TabSpec basicTabSpec;
	private TabSpec portTabSpec;
	private RadioGroup tabRadioGroup;
	private TabHost tabHost;
	private final int basicTabIndex = 1;
	private final int portTabIndex = 1;

	/**页面控件*/
	private ListView basicInfoList;
	private ListView portInfoList;

	private final String basicTabTitle = "基本信息";
	private final String portTabTitle = "端口信息";

	/**静态数据或传递参数*/
	private final String[] basicKeys = { "CustOrderId", "CustProdType",
			"CustOprState", "CustName", "CustDireName", "CustaddrName",
			"SpcComName" };
	/**
	 * Paired by index with portLabels in the same way as basicKeys with basicLabels.
	 */
	private final String[] portKeys = { "CustEqpName", "CustPortName",
			"CustMoalais", "CustRackName", "CustHtermNo" };
	private final String[] basicLabels = { "定单编号：", "产品类型：", "业务状态：",
			"用户名称：", "局向名称：", "装机地址：", "小区名称：" };
	private final String[] portLabels = { "交换机设备：", "端口：", "设备号：", "机架：",
			"电端子：" };
	private final int requestCode = 2;

	private String teleNo = null;
	private String mobileTeleNo = null;
	/**
	 * Cleared at the start of every port query and set from CustPortID when a result arrives; the
	 * change button refuses to act while it is empty.
	 */
	private String portId;
	private String actionType = null;
	/**
	 * Taken from the query result; in locked (actionType) mode it identifies the port in the
	 * modify query instead of portId.
	 */
	private String deseq;
	private String orderCode;
	private String staffId = "";
	private String areaCode = "";

	private Resources resources;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that the inflated
		// layout uses it.
		setTheme(new SkinManager(this).getCurrentTheme());
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		resources = getResources();

		setContentView(R.layout.port_change_main_view);
		appContext = (AppContext) getApplication();
		aQuery = new AQuery(this);
		AppManager.getInstance().pushActivity(this);

		intent = getIntent();

		teleNo = intent.getStringExtra("teleno");
		// 修改端口信息时传入的操作类型
		actionType = intent.getStringExtra("type");
		// Both init calls must come before queryPort, which reads teleNoEdit and searchCallback.
		initCallbacks();
		initViews();
		// initViews fills the field only when a "type" extra was passed, so in that mode the
		// search starts without user input.
		if (!StringUtils2.isEmpty(this.teleNoEdit.getText())) {
			queryPort();
		}
	}

	private void initCallbacks() {

		// Casts the response to JSONObject and routes it to handlePortQueryResult; the modify
		// callback below does the same for handleModifyResult.
		this.searchCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				handleResult(url, (JSONObject) json, status);
			}

			public void handleResult(String url, JSONObject jo, AjaxStatus status) {
				handlePortQueryResult(url, jo, status);
			}
		};
		this.modifyCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				handleResult(url, (JSONObject) json, status);
			}

			public void handleResult(String url, JSONObject jo, AjaxStatus status) {
				handleModifyResult(url, jo, status);
			}
		};
	}

	private void initViews() {
		// 定单查询按钮
		this.searchButton = (Button) findViewById(R.id.searchProdInfoBtn);
		this.searchButton.setOnClickListener(new SearchClickListener());

		// 变更端口按钮
		this.changePortButton = (Button) findViewById(R.id.changePortInfoBtn);
		this.changePortButton.setOnClickListener(new ChangePortClickListener());

		this.exitButton = (Button) findViewById(R.id.exit_button);
		this.exitButton.setOnClickListener(new ExitClickListener());

		this.tabRadioGroup = (RadioGroup) findViewById(R.id.portRadioGroup);
		this.tabRadioGroup.setOnCheckedChangeListener(new TabRadioCheckedListener());

		// 电话号码框
		this.teleNoEdit = (EditText) findViewById(R.id.teleNoText);

		this.basicInfoList = (ListView) findViewById(R.id.basicInfoView);
		this.portInfoList = (ListView) findViewById(R.id.portInfoView);

		// The tab tags are the title strings, which setCurrentTabByTag in the radio listener
		// relies on.
		tabHost = this.getTabHost();
		basicTabSpec = tabHost.newTabSpec(basicTabTitle);
		basicTabSpec.setIndicator(basicTabTitle, getResources().getDrawable(R.drawable.content_bg));
		basicTabSpec.setContent(R.id.basicInfoView);

		portTabSpec = tabHost.newTabSpec(portTabTitle);
		portTabSpec.setIndicator(portTabTitle, getResources().getDrawable(R.drawable.content_bg));
		portTabSpec.setContent(R.id.portInfoView);

		tabHost.addTab(basicTabSpec);
		tabHost.addTab(portTabSpec);

		tabHost.setCurrentTabByTag(basicTabTitle);

		// The area code is sent with every port query; the staff id is only forwarded to
		// PortChangeActivity.
		this.areaCode = SessionManager.getInstance().getAreaId().toString();
		this.staffId = SessionManager.getInstance().getStaffId().toString();

		// 修改端口信息时,电话号码置为不可编辑状态
		if (actionType != null) {
			this.teleNoEdit.setText(teleNo);
			this.teleNoEdit.setCursorVisible(false);
			this.teleNoEdit.setFocusable(false);
			this.teleNoEdit.setFocusableInTouchMode(false);
		}

		// The device's own line number is read once here and later passed on as the mobileTeleNo
		// extra.
		this.mobileTeleNo = this.getPhoneNumber(this);
		bindAdapters();
	}

	/**
	 * Builds a fresh adapter for each tab over the shared portInfoMap. It is called again after
	 * every successful query so both lists redraw with the new values.
	 */
	private void bindAdapters() {
		if (this.portInfoMap == null) {
			this.portInfoMap = new HashMap<String, String>();
		}
		ListAdapterFactory listAdapterFactory = new ListAdapterFactory();
		int[] itemViewIds = { R.id.itemKey, R.id.itemValue };// list布局
		ListAdapter portInfoAdapter = listAdapterFactory.createMapAdapter(this,
				R.layout.port_change_list_item3, itemViewIds, basicKeys,
				basicLabels, this.portInfoMap);
		this.basicInfoList.setAdapter(portInfoAdapter);

		listAdapterFactory = new ListAdapterFactory();
		portInfoAdapter = listAdapterFactory.createMapAdapter(this,
				R.layout.port_change_list_item3, itemViewIds, portKeys,
				portLabels, this.portInfoMap);
		this.portInfoList.setAdapter(portInfoAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("TA", "=====================");
		// Code 1 is the request code used when launching PortChangeActivity; other codes and
		// non-OK results are ignored.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// 端口信息变更成功后，重新查询端口信息
				this.queryPort();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A failed dismiss is caught so that super.onDestroy still runs.
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				System.out.println("myDialog关闭失败！");
			}
		}
		super.onDestroy();
	}

	/**
	 * 查询端口信息
	 */
	private void queryPort() {
		// Cleared first so that, if this query fails, the change button cannot act on the port of
		// an earlier number.
		this.portId = null;
		String number = this.teleNoEdit.getText().toString();
		JSONObject param = new JSONObject();
		// If building the parameters throws, the empty map is kept and the request is still sent
		// without them.
		Map<String, Object> params = Collections.emptyMap();
		try {
			param.put("CustTeleno", number);
			param.put("CustreginCode", this.areaCode);
			params = RequestBuilder.createParams(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("PortChangeMainActivity", "请求参数json:" + param.toString());
		this.aQuery.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/port/query", params,
				JSONObject.class, searchCallback);
	}

	/**
	 * 查询修改端口信息
	 */
	private void queryModifyPort() {
		JSONObject param = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			// The modify query is keyed by CustDeseq in locked mode and by CustPortID otherwise.
			// ActionType is put in both cases; with a null value, org.json's put removes the key,
			// so it is left out when not in locked mode.
			if (actionType != null) {
				param.put("CustDeseq", deseq);
			} else {
				param.put("CustPortID", portId);
			}
			param.put("ActionType", actionType);
			params = RequestBuilder.createParams(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("PortChangeMainActivity", "请求参数json:" + param.toString());
		this.aQuery.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/port/modify/query", params,
				JSONObject.class, modifyCallback);
	}

	/** 搜索按钮点击处理 */
	public class SearchClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Text equal to the prompt is ignored, blank input is replaced by the prompt, and
			// anything else starts a query; queryPort then reads the raw, untrimmed field text.
			String phoneNo = PortChangeMainActivity.this.teleNoEdit
					.getText().toString();
			if (!phoneNo.equals("请输入号码")) {
				phoneNo = (phoneNo == null) ? "" : phoneNo.trim();
				if (phoneNo.equals("")) {
					PortChangeMainActivity.this.teleNoEdit.setText("请输入号码");
				} else {
					PortChangeMainActivity.this.queryPort();
				}
			}
		}
	}

	/** 变更端口信息按钮点击处理 */
	public class ChangePortClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// portId is set only by a port query result, so a search must succeed before a change
			// can start.
			if (StringUtils2.isEmpty(portId)) {
				// 未查询到端口
				DialogFactory dialogFactory = new DialogFactory();
				Dialog confirmDialog = dialogFactory.createConfirmDialog(
						PortChangeMainActivity.this, "操作提示", "请先查询可用号码",
						"确定");
				confirmDialog.show();
			} else {
				// 变更端口信息
				PortChangeMainActivity.this.queryModifyPort();
			}
		}
	}

	/**
	 * Reads the line number of the device's SIM through TelephonyManager.
	 */
	public String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/** 端口信息查询结果处理 */
	private void handlePortQueryResult(String url, JSONObject jo,
			AjaxStatus status) {
		// Copies each field of PortList into the map with "" as the default, so a missing field
		// shows blank and leaves no value from the previous number.
		ResultHandler resultHandler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject jo) throws Exception {
				Log.e("PortChangeMainActivity", jo.toString());
				// getJSONObject throws when PortList is absent or not an object; the exception
				// leaves onSuccess through its throws clause.
				JSONObject portList = jo.getJSONObject("PortList");
				if (portList != null) {
					portInfoMap.put("CustOrderId",
							portList.optString("CustOrderId", ""));
					portInfoMap.put("CustProdType",
							portList.optString("CustProdType", ""));
					portInfoMap.put("CustOprState",
							portList.optString("CustOprState", ""));
					portInfoMap.put("CustName",
							portList.optString("CustName", ""));
					portInfoMap.put("CustDireName",
							portList.optString("CustDireName", ""));
					portInfoMap.put("CustaddrName",
							portList.optString("CustaddrName", ""));
					portInfoMap.put("SpcComName",
							portList.optString("SpcComName", ""));
					portInfoMap.put("CustPortID",
							portList.optString("CustPortID", ""));
					portInfoMap.put("CustDeseq",
							portList.optString("CustDeseq", ""));
					portInfoMap.put("CustOrderCode",
							portList.optString("CustOrderCode", ""));
					portInfoMap.put("CustEqpName",
							portList.optString("CustEqpName", ""));
					portInfoMap.put("CustPortName",
							portList.optString("CustPortName", ""));
					portInfoMap.put("CustMoalais", 
							portList.optString("CustMoalais", ""));
					portInfoMap.put("CustRackName", 
							portList.optString("CustRackName", ""));
					portInfoMap.put("CustHtermNo", 
							portList.optString("CustHtermNo", ""));
					// Read back from the map, so these are "" rather than null when the response
					// lacks the field.
					portId = portInfoMap.get("CustPortID");
					deseq = portInfoMap.get("CustDeseq");
					orderCode = portInfoMap.get("CustOrderCode");
					bindAdapters();
				}
			}
		};

		// The response is handed to LoginCheckCallback together with the handler; the handleError
		// override only defers to the superclass.
		LoginCheckCallback lcc = new LoginCheckCallback(this) {
			@Override
			protected void handleError(String url, JSONObject jo,
					AjaxStatus status) {
				super.handleError(url, jo, status);
			}
		};
		lcc.handleResponse(url, jo, status, resultHandler);
	}

	/** 变更端口信息查询结果处理 */
	private void handleModifyResult(String url, JSONObject jo, AjaxStatus status) {
		ResultHandler resultHandler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject jo) throws Exception {
				Log.e("返回JSON：", jo.toString());
				JSONObject portList = jo.getJSONObject("PortList");

				Intent intent = new Intent();
				// A non-empty PortList starts the change screen; an empty object shows a "not
				// found" dialog instead.
				if (portList != null && portList.length() > 0) {

					// The number from the launching intent wins; when it is null or blank, the
					// typed text is used, e.g. a plain search for a typed number sends that text.
					teleNo = teleNo == null ? "" : teleNo.trim();
					if (teleNo.equals("")) {
						teleNo = teleNoEdit.getText().toString();
					}
					intent.putExtra("teleNo", teleNo);
					intent.putExtra("mobileTeleNo", mobileTeleNo);
					// The same port id is sent under both prodId and CustPortID.
					intent.putExtra("prodId", portId);
					intent.putExtra("staffId", staffId);
					intent.putExtra("CustPortID", portId);

					intent.putExtra("CustDireId",
							portList.optString("CustDireId", ""));// 局向Id
					intent.putExtra("CustEqpId",
							portList.optString("CustEqpId", ""));// 交换机设备Id
					intent.putExtra("CustEqpNo",
							portList.optString("CustEqpNo", ""));// 设备号
					intent.putExtra("CustPortLink",
							portList.optString("CustPortLink", ""));
					intent.putExtra("CustPortNo",
							portList.optString("CustPortNo", ""));
					intent.putExtra("CustDireName",
							portList.optString("CustDireName", ""));
					intent.putExtra("OldAccessId",
							portList.optString("OldAccessId", ""));// 旧接入点编码
					intent.putExtra("actionType", actionType);// 操作类型
					intent.putExtra("CustDeseq", deseq);
					intent.putExtra("areaCode", areaCode);
					intent.putExtra("orderCode", orderCode);

					intent.setClass(PortChangeMainActivity.this,
							PortChangeActivity.class);
					// Request code 1 is what onActivityResult checks before rerunning the port
					// query.
					startActivityForResult(intent, 1);
				} else {
					DialogFactory dialogFactory = new DialogFactory();
					Dialog confirmDialog = dialogFactory.createConfirmDialog(
							PortChangeMainActivity.this, "操作提示",
							"查询不到端口信息", "确定");
					confirmDialog.show();
				}
			}
		};

		LoginCheckCallback lcc = new LoginCheckCallback(this) {
			@Override
			protected void handleError(String url, JSONObject jo,
					AjaxStatus status) {
				super.handleError(url, jo, status);
			}
		};
		lcc.handleResponse(url, jo, status, resultHandler);
	}

	/** Tab切换按钮点击处理 */
	public class TabRadioCheckedListener implements
			android.widget.RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps each radio button to its tab tag; any other id leaves the current tab as is.
			switch (checkedId) {
			case R.id.basicInfoBtn:
				tabHost.setCurrentTabByTag(basicTabTitle);
				break;
			case R.id.portInfoBtn:
				tabHost.setCurrentTabByTag(portTabTitle);
				break;
			default:
				break;
			}
		}
	}

	/** 退出按钮点击事件 */
	public class ExitClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only closes this screen; no request is cancelled.
			finish();
		}
	}
}
