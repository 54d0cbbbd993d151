/*
 * Lets the user pick a replacement port, switcher and direction for a work order and submits the
 * change to a server. Extras from the launching intent seed the fields and the old-port summary
 * list. Three search buttons open PortChangeSearchActivity with request codes 1 (port), 2
 * (switcher) and 3 (direction), and onActivityResult copies the picks into fields and edit boxes.
 * Confirm leads to submit(), which checks the inputs, builds a JSON request and posts it through
 * the callback from initCallback. That callback closes the wait dialog and shows a result dialog
 * whose button ends the activity with RESULT_OK.
 */
package com.welvitor.app.ui.workform.revision.sa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.adapter.list.ListAdapterFactory;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PortChangeActivity extends BaseActivity {

	//CheckBox
	private CheckBox portCheckBox;
	private CheckBox termCheckBox;
	//EditText
	private EditText portNoEdit;
	private EditText eqpEdit;
	private EditText termEdit;
	private EditText switcherEdit;
	private EditText directionEdit;
	//Button
	private Button searchPortButton;
	private Button searchDirectionButton;
	private Button searchSwitcherButton;
	private Button confirmButton;
	private Button cancelButton;
	/**
	 * Mirror the two checkboxes. PortCheckedListener keeps exactly one of them true, and onCreate
	 * starts with usePort true.
	 */
	private boolean usePort = false;
	private boolean useTerm = false;
	private Dialog progressDialog;
	private AjaxCallback<JSONObject> callback;

	/**
	 * Which of these two becomes RelaId in submit() depends on actionType: prodId when actionType
	 * is null, custDeseq otherwise.
	 */
	private String prodId = null;
	private String custDeseq = null;
	/**
	 * An empty string here means no direction was picked, so the searches fall back to the launch
	 * intent's CustDireId. Result code 3 sets it to "" on failure.
	 */
	private String directionId;
	private String directionName;	
	private String portId;
	private String eqpId = "";
	/**
	 * Always one entry of portStateCodes. It starts at index 0 and follows the spinner position.
	 */
	private String newPortState;
	private String areaCode;
	private String orderCode;
	private String teleNo = null;
	private String mobileTeleNo = null;
	private String staffId = null;
	// 改单类型(为空时竣工改，否则在途改)
	private String actionType;
	/**
	 * Parallel to itemLabels: the map value under itemKeys[i] is shown beside itemLabels[i] in the
	 * old-port list.
	 */
	private String[] itemKeys = new String[] { "isHavePort", "CustPortNo", "CustDireName" };
	private String[] itemLabels = new String[] { 
			"是否已经分配端口:",
			"端口编号:",
			"局向名称:"};
	private ListView oldPortList;
	private ListAdapter oldPortAdapter;
	private Spinner portStateSpinner;
	/**
	 * Parallel arrays. Spinner position i shows portStateNames[i] and sends portStateCodes[i] as
	 * NewState.
	 */
	private String[] portStateNames = new String[] { "空闲", "预释放", "预留", "预拆", "备用", "拆除", "损坏" };
	private String[] portStateCodes = new String[] { "170001", "170005", "170007", "170012", "170015", "170047", "170147" };
	/**
	 * Reused for every port search, so each call to startPortSearch overwrites the extras it put
	 * on the last one.
	 */
	private Intent searchIntent;
	private Intent launchIntent = null;
	private Dialog myDialog;
	private Resources resources;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources(); 
		setContentView(R.layout.port_change_view);
		this.setupActionBar("修改端口", false, false);
		// bindViews reads this intent, so it must be assigned before bindViews() runs.
		launchIntent = getIntent();
		//工单编号
		prodId = launchIntent.getStringExtra("prodId");
		custDeseq = launchIntent.getStringExtra("CustDeseq");
		//局向Id
		directionId = launchIntent.getStringExtra("CustDireId");
		//局向名称
		directionName = launchIntent.getStringExtra("CustDireName");
		//交换机id
		eqpId=launchIntent.getStringExtra("CustEqpId");
		usePort = true;
		searchIntent = new Intent(PortChangeActivity.this,
				PortChangeSearchActivity.class);
		initCallback();
		bindViews();
	}

	/**
	 * Builds the one callback used by every submit() request. The response's resultCode and
	 * resultMsg decide which dialog is shown.
	 */
	private void initCallback() {
		callback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				handleResult(url, (JSONObject) json, status);
		}

		public void handleResult(String url, JSONObject object, AjaxStatus status) {
			String resultMsg = "";
			Log.e("PortChangeActivity", String.valueOf(object));
			String resultCode = "";
			try {
				// A null response or a missing key leaves resultCode as "", which falls through to
				// the failure branch.
				if (object != null) {
					resultCode = object.getString("resultCode");
					resultMsg = object.getString("resultMsg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 关闭等待框
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// 判断接口返回结果
			if (resultCode.equals("1000")) {
				// 判断改单类型
				if(null==actionType){
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(PortChangeActivity.this);
					builder.setMessage("修改端口成功");
					builder.setPositiveButtonResId(
							R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finishWithResult();
								}
							});
					builder.buildAlertDialog().show();
				}else{
					Log.e("PortChangeActivity", "修改端口流程激活成功");
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
							PortChangeActivity.this);
					builder.setMessage("修改端口流程激活成功");
					builder.setPositiveButtonResId(
							R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finishWithResult();
								}
							});
					builder.buildAlertDialog().show();
				}
			} else {
				// Failure dialogs leave the activity open so the user can retry. Only the
				// completed-change message includes the server's resultMsg.
				if(null==actionType){
					new DialogFactory()
							.createConfirmDialog(
									PortChangeActivity.this,
									"提示", "修改端口失败【"
											+ resultMsg + "】", "确定")
							.show();
				}else{
					new DialogFactory()
							.createConfirmDialog(
									PortChangeActivity.this,
									"提示", "在途改端口流程激活失败!", "确定")
							.show();
				}
			}
		}
	};
	}

	/**
	 * Also takes the remaining launch extras into fields, and builds the adapters for the spinner
	 * and the old-port list.
	 */
	private void bindViews() {
		portCheckBox = (CheckBox) findViewById(R.id.portImageView);
		portCheckBox.setOnCheckedChangeListener(
				new PortCheckedListener());
		termCheckBox = (CheckBox) findViewById(R.id.termImageView);
		termCheckBox.setOnCheckedChangeListener(
				new PortCheckedListener());
		portNoEdit = (EditText) findViewById(R.id.portNoText);
		eqpEdit = (EditText) findViewById(R.id.eqpText);
		termEdit = (EditText) findViewById(R.id.eclecTermText);
		switcherEdit = (EditText) findViewById(R.id.switcherText);		
		// The switcher and direction boxes are read-only. Only launch extras and onActivityResult
		// fill them.
		switcherEdit.setCursorVisible(false);// 设置光标不可见
		switcherEdit.setFocusable(false);// 设置不可输入
		switcherEdit.setFocusableInTouchMode(false);// 设置不可触摸
		directionEdit = (EditText) findViewById(R.id.directionText);
		directionEdit.setCursorVisible(false);
		directionEdit.setFocusable(false);
		directionEdit.setFocusableInTouchMode(false);
		directionEdit.setText(launchIntent.getStringExtra("CustDireName"));

		searchPortButton = (Button) findViewById(R.id.searchPortBtn);
		searchPortButton.setOnClickListener(
				new PortClickListener());
		searchDirectionButton = (Button) findViewById(R.id.searchDirectionBtn);
		searchDirectionButton.setOnClickListener(
				new PortClickListener());
		confirmButton = (Button) findViewById(R.id.confirmBtn);
		confirmButton.setOnClickListener(
				new PortClickListener());
		cancelButton = (Button) findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(
				new PortClickListener());
		searchSwitcherButton = (Button) findViewById(R.id.searchSwitcherBtn);
		searchSwitcherButton.setOnClickListener(
				new PortClickListener());

		oldPortList = (ListView) findViewById(R.id.oldPortInfo);
		portStateSpinner = (Spinner) findViewById(R.id.portStateSpinner);

		ArrayAdapter adapter = new ArrayAdapter(
				this, android.R.layout.simple_spinner_item,
				portStateNames);
		adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		portStateSpinner.setAdapter(adapter);
		portStateSpinner.setOnItemSelectedListener(
				new PortSpinnerListener());

		// Matches the spinner's initial selection at position 0, in case onItemSelected has not
		// fired before submit.
		newPortState = portStateCodes[0];

		// 交换机
		eqpId = launchIntent.getStringExtra("CustEqpId");

		switcherEdit.setText(launchIntent
				.getStringExtra("CustEqpNo"));
		actionType = launchIntent.getStringExtra("actionType");
		// Each extra is copied into a field and then removed from launchIntent. After this,
		// reading these keys from launchIntent returns nothing.
		launchIntent.removeExtra("actionType");
		
		areaCode = launchIntent.getStringExtra("areaCode");
		launchIntent.removeExtra("areaCode");
		orderCode = launchIntent.getStringExtra("orderCode");
		launchIntent.removeExtra("orderCode");
		teleNo = launchIntent.getStringExtra("teleNo");
		launchIntent.removeExtra("teleNo");
		mobileTeleNo = launchIntent.getStringExtra("mobileTeleNo");
		launchIntent.removeExtra("mobileTeleNo");
		staffId = launchIntent.getStringExtra("staffId");
		launchIntent.removeExtra("staffId");
		
		HashMap<String, String> listInfo = new HashMap<String, String>();

		
		// "是" is shown when CustPortLink has non-blank text. Null, empty or whitespace-only gives
		// "否".
		String portLink = launchIntent.getStringExtra("CustPortLink");
		if(portLink!=null && !portLink.trim().equals("")){
			listInfo.put("isHavePort", "是");
		}else{
			listInfo.put("isHavePort", "否");
		}
		listInfo.put("CustPortNo", launchIntent.getStringExtra("CustPortNo"));
		listInfo.put("CustDireName", launchIntent.getStringExtra("CustDireName"));
		
		oldPortAdapter = new ListAdapterFactory()
				.createMapAdapter(PortChangeActivity.this,
						R.layout.port_change_list_item2, new int[] {
								R.id.itemKey, R.id.itemValue }, itemKeys,
						itemLabels, listInfo);
		oldPortList.setAdapter(oldPortAdapter);
	}

	/**
	 * Request code 1. The result fills portId, portNoEdit, eqpEdit and termEdit.
	 */
	private void startPortSearch() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		searchIntent.putExtra("searchType", "1");
		searchIntent.putExtra("actionType", actionType);
		searchIntent.putExtra("CustDeseq", launchIntent.getStringExtra("CustDeseq"));
		// The search flag is "1" when searching by terminal and "2" when searching by port. This
		// matches the CustisNoterm that submit() sends.
		searchIntent.putExtra("CustisNoterm",useTerm?"1":"2");
		// The typed port number goes along only in port mode. Terminal mode sends "".
		searchIntent.putExtra("CustPortNo", usePort ? portNoEdit.getText().toString() : "");
		searchIntent.putExtra("CustEqpId", eqpId);
		// Only an exact "" falls back to the launch value. A null directionId goes through as is.
		if("".equals(directionId)){
			searchIntent.putExtra("CustDireId", launchIntent.getStringExtra("CustDireId"));
		}else{
			searchIntent.putExtra("CustDireId", directionId);
		}
		startActivityForResult(searchIntent, 1);
	}

	/**
	 * Request code 2. The result fills eqpId and switcherEdit.
	 */
	private void startSwitcherSearch() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Intent intent = new Intent(PortChangeActivity.this,
				PortChangeSearchActivity.class);
		intent.putExtra("searchType", "2");
		
		// Normalizes null and whitespace to "" first, so the equals check below cannot throw.
		directionId = directionId==null?"":directionId.trim();
		if(directionId.equals("")){
			intent.putExtra("CustDireId", launchIntent.getStringExtra("CustDireId"));
		}else{
			intent.putExtra("CustDireId", directionId);
		}
		intent.putExtra("CustPortID", launchIntent.getStringExtra("CustPortID"));
		startActivityForResult(intent, 2);
	}

	/**
	 * Request code 3. It searches by area code and the launch direction name, and the result fills
	 * directionId and directionEdit.
	 */
	private void startDirectionSearch() {
		Intent intent = new Intent(PortChangeActivity.this,
				PortChangeSearchActivity.class);
		intent.putExtra("searchType", "3");
		intent.putExtra("AreaCode", areaCode);
		intent.putExtra("directionName", launchIntent.getStringExtra("CustDireName"));
		startActivityForResult(intent, 3);
	}

	/**
	 * The checks run in order: new port, direction, switcher. Only the first missing one is
	 * reported, and the request is sent only when all three have text.
	 */
	private void submit() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		List<HashMap<String, String>> methodList = new ArrayList<HashMap<String, String>>();
		if (StringUtils2.isEmpty(portNoEdit.getText())) {
			new DialogFactory()
					.createConfirmDialog(
							PortChangeActivity.this,
							"操作提示", "请选择新端口", "确定")
					.show();
		} else if (StringUtils2.isEmpty(directionEdit.getText())) {
			new DialogFactory()
					.createConfirmDialog(
							PortChangeActivity.this,
							"操作提示", "请选择局向", "确定")
					.show();
		} else if (StringUtils2.isEmpty(switcherEdit.getText())) {
			new DialogFactory()
					.createConfirmDialog(
							PortChangeActivity.this,
							"操作提示", "请选择交换机", "确定")
					.show();
		} else {
			JSONObject params = new JSONObject();
			Map<String, Object> queryParams = Collections.emptyMap();
			// Shown before the request goes out. handleResult dismisses it, and cancelling it
			// aborts the request through createLoadingDialog.
			progressDialog = createLoadingDialog(R.string.submitting_and_wait);
			progressDialog.show();
			try {
				
				// A null actionType sends ActType "0" keyed by prodId. Otherwise it sends ActType
				// "1" with the order code, keyed by custDeseq.
				if (null==actionType) {
					Log.e("PortChangeActivity", "竣工改");
					params.put("ActType", "0");
					params.put("RelaId", prodId);
				} else {
					Log.e("PortChangeActivity", "在途改");
					params.put("ActType", "1");
					params.put("CustOrderCode", orderCode);
					params.put("RelaId", custDeseq);
				}
				params.put("TeleNo", teleNo);
				params.put("StaffId", staffId);
				params.put("RegionNo", areaCode);
				// These two values come from the port search result (CustMoalais and CustHtermNo),
				// not from typing.
				params.put("PortNo", eqpEdit.getText());
				params.put("HorientNo", termEdit.getText());
				// Sends "2" in port mode and "1" in terminal mode, the same mapping as the
				// CustisNoterm extra in startPortSearch.
				if(usePort){
					params.put("CustisNoterm", "2");
				}else{
					params.put("CustisNoterm", "1");
				}
				params.put("NewState", newPortState);
				params.put("PortID", portId);
				params.put("CustSwitcherId", eqpId);
				params.put("DirectionId", directionId);

				// Converts the JSON object into the query map for the post. The callback from
				// initCallback receives the response.
				queryParams = RequestBuilder.createParams(params);
				Log.e("PortChangeActivity", "请求参数json:" + params.toString());
				query.ajax(
						"http://203.0.113.10:8080/MOBILE/api/client/xj/zy/port/change/submit",
						queryParams, JSONObject.class, callback);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	/**
	 * Every exit path reports RESULT_OK with an empty intent: success, cancel button and back key
	 * alike.
	 */
	private void finishWithResult() {
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check means a held back key finishes the activity only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishWithResult();
		}
		return true;
	}

	/**
	 * For each request code, isSuccess "1" copies the returned values and any other value clears
	 * them. For example, a failed switcher search sets eqpId to "" and empties switcherEdit.
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		Log.e("TA", data.toString());
		String isSuccess = data.getStringExtra("isSuccess");
		if (requestCode == 1) {
			if (isSuccess.equals("1")) {
				portId = data.getStringExtra("portID");
				portNoEdit.setText(data.getStringExtra("portNo"));
				eqpEdit.setText(data.getStringExtra("CustMoalais"));
				termEdit.setText(data
						.getStringExtra("CustHtermNo"));
			} else {
				portId = "";
				portNoEdit.setText("");
				eqpEdit.setText("");
				termEdit.setText("");
			}
		} else if (requestCode == 2) {
			if (isSuccess.equals("1")) {
				eqpId = data.getStringExtra("CustEqpId");
				switcherEdit.setText(data
						.getStringExtra("CustEqpName"));
			} else {
				eqpId = "";
				switcherEdit.setText("");
			}
		} else if (requestCode == 3) {
			if (isSuccess.equals("1")) {
				directionId = data.getStringExtra("directionId");
				directionName = data
						.getStringExtra("directionName");
				directionEdit.setText(directionName);
			} else {
				// Restores the launch direction name, and directionId "" makes later searches use
				// the launch CustDireId again.
				directionId = "";
				directionEdit.setText(launchIntent.getStringExtra("CustDireName"));
			}
		}
	}

	/**
	 * Dismisses any open dialog before the window goes away. A failed dismiss only prints a
	 * message.
	 */
	@Override
	protected void onDestroy() {
		if (myDialog != null) {
			try {
				myDialog.dismiss();
			} catch (Exception e) {
				System.out.println("myDialog关闭失败！");
			}
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				System.out.println("mPgDialog关闭失败！");
			}
		}
		super.onDestroy();
	}
	
	// 创建等待框，取消时中止请求
	private Dialog createLoadingDialog(int stringId) {
		Dialog dialog = new DialogFactory().createWaitDialog(this, resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}

		});
		return dialog;
	}
	
	/**
	 * Keeps the two checkboxes mutually exclusive, so unchecking one checks the other. For
	 * example, checking port unchecks term, and term's listener then calls
	 * portCheckBox.setChecked(true). Port is already checked, so no further callback fires, and
	 * both branches leave usePort true and useTerm false.
	 */
	public class PortCheckedListener implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(
				CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.portImageView:
				if (isChecked) {
					termCheckBox.setChecked(false);
					usePort = true;
					useTerm = false;
				} else {
					termCheckBox.setChecked(true);
					useTerm = true;
					usePort = false;
				}
				break;
			case R.id.termImageView:
				if (isChecked) {
					portCheckBox.setChecked(false);
					useTerm = true;
					usePort = false;
				} else {
					portCheckBox.setChecked(true);
					usePort = true;
					useTerm = false;
				}
				break;
			}
		}

	}

	/**
	 * One listener shared by all five buttons, dispatched by view id. Confirm asks for
	 * confirmation before calling submit().
	 */
	public class PortClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.searchPortBtn:
					startPortSearch();
					break;
				case R.id.searchDirectionBtn:
					startDirectionSearch();
					break;
				case R.id.confirmBtn:
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(PortChangeActivity.this);
					builder.setMessage("确定要修改端口吗?");
					builder.setPositiveButtonResId(
							R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
									submit();
								}
							});
					builder.buildAlertDialog().show();
					break;
				case R.id.cancelBtn:
					finishWithResult();
					break;
				case R.id.searchSwitcherBtn:
					startSwitcherSearch();
					break;
			}
		}

	}
	
	/**
	 * Maps the selected position straight into portStateCodes. Because the list has no empty
	 * entry, nothing needs doing when nothing is selected.
	 */
	public class PortSpinnerListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			newPortState = portStateCodes[position];
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}

	}

}
