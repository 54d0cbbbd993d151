/*
 * Lets a field operator close out an installation work order in one of four modes, chosen by a
 * radio group: finish, wait, pause or cancel. onCreate binds the views and wires the listeners,
 * then asks the server whether device-code validation applies; that answer (validNum) drives
 * updateValidState, which can disable submit and start a device-code fetch. Reason lists come from
 * server queries whose handlers refill shared list fields and spinners; wait mode chains three
 * levels, and each selection loads the next level. Submit gathers the comment, reason, flags,
 * coordinates and material rows for submitFinish; after a success, visible material rows are sent
 * by fillbackMaterials before the activity closes.
 */
package com.welvitor.app.ui.workform.revision.sa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.bean.base.SItude;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.base.zxing.activity.CaptureActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.eoms.deal.MetaEditText;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.util.CellLocator;
import com.welvitor.app_hn.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 现场 装机回单，待装，缓装，退单共同面板
 */
public class SaInstallReceiptActivity extends BaseActivity {
	// 参数部分
	private Resources resources;

	/**
	 * Replaced by a fresh wait dialog on every submit click; every callback dismisses whichever
	 * instance the field holds at that moment, and only if it is showing.
	 */
	private Dialog loadingDialog;
	/**
	 * Text for dialog id 2; onPrepareDialog applies it again each time that dialog is shown, so a
	 * dialog that is reused still shows the current value.
	 */
	private String dialogMessage = "";
	/**
	 * Message for dialog id 5, read when that dialog is first created.
	 */
	String promptMessage = "";

	/**
	 * Taken from the launching intent's extras; it stays null when the activity starts without
	 * extras, and it is sent as WorkOrderID with every request.
	 */
	private String workOrderId;// 工单ID
	private String staffId;// 操作员ID
	private String type;// 工单专业平台
	private String areaId;// areaId
	/**
	 * Only the exact string "true" makes the backfill checkbox visible, both at startup and when
	 * the user switches back to finish mode.
	 */
	private String isFlowZlht;
	/**
	 * Only the string "1" shows the four FTTH checkboxes and makes submit send their "1"/"0"
	 * values; for any other value the four fields are sent as empty strings.
	 */
	private String isFtth;//ftth工单标示

	private Button returnButton;// 返回按钮
	private Button saveButton;// 保存按钮
	private Spinner wiringFlagSpinner;// 是否装机配线
	/**
	 * Holds the codes "1", "2" and "3" in spinner order; the spinner position picked is used as an
	 * index into this list to set wiringFlag.
	 */
	private List<String> wiringFlagOptions;// 装机配线标志可选值
	private Spinner reasonSpinner;// 回单原因list
	private TextView restoreReasonText;
	private TextView firstReasonText;// 一级原因
	private TextView secondReasonText;// 二级原因
	private TextView thirdReasonText;// 三级原因
	private EditText dealResultEdit;// 备注
	private EditText deviceCodeEdit;// 终端串码
	private EditText longitudeEdit;// 经度
	private EditText latitudeEdit;// 纬度
	private TextView deviceCodeText;// 终端串码
	private LinearLayout manualInputCheckLayout;// 终端串码
	private TextView wiringFlagText;// 是否装机配线
	private LinearLayout validDeviceLayout1;// 第一行标题
	private LinearLayout validDeviceLayout2;// 第二行标题
	private Spinner waitInstallSpinner;// 待装一级原因
	private Spinner secondReasonSpinner;// 待装二级原因
	private Spinner thirdReasonSpinner;// 待装三级原因
	private Button scanDeviceCodeButton;// 扫描终端串号按钮
	private Button getDeviceCodeButton;// 获取终端串号按钮
	private Button validDeviceButton;// 终端串码有效检验按钮
	private Button getLocationButton;// 获取经纬度按钮
	private TextView rerongText;// ftth是否热容标题文字
	private CheckBox yhdRerongCheck;// 是否开户热容
	private CheckBox yhdYzcdCheck;// 是否引至仓到
	private CheckBox fxhRerongCheck;// 是否分线盒热容
	private CheckBox fxhYzcdCheck;// 是否分线盒引至仓到

	// 底层查询原因
	private List<String> reasonNames;// 显示原因
	private List<String> reasonCodes;// 存入原因
	private List<String> reasonComments;// 第三层级原因备注
	private List<String> waitReasonNames;// 待装回单第一层级
	private List<String> waitReasonCodes;// 待装回单第一层级
	private List<String> secondReasonNames;// 待装回单第二层级
	private List<String> secondReasonCodes;// 待装回单第二层级
	private List<String> thirdReasonNames;// 待装回单第三层级
	private List<String> thirdReasonCodes;// 待装回单第三层级
	private List<String> thirdReasonComments;// 待装回单第三层级备注
	/**
	 * The only reason code that submission sends. The general spinner sets it in finish, pause and
	 * cancel modes, and the third-level spinner sets it in wait mode. While it is empty,
	 * submission is refused in every mode except finish.
	 */
	private String reasonCode = "";// 返回的原因编码
	/**
	 * First-level wait reason that is selected; it is sent as ParentReasonId when the second level
	 * is loaded.
	 */
	private String waitReasonCode = "";// 返回的原因编码
	/**
	 * Second-level wait reason that is selected; it is parsed to an int and sent as SecondReasonId
	 * when the third level is loaded.
	 */
	private String secondReasonCode = "";// 返回的原因编码
	/**
	 * All three loadReasons queries share this one callback, so whichever response arrives last
	 * decides what the general reason spinner shows.
	 */
	private AjaxCallback<JSONObject> reasonCallback;
	/**
	 * The three wait-level callbacks are built again by each load method, so these fields hold
	 * only the most recent instance.
	 */
	private AjaxCallback<JSONObject> waitReasonCallback;
	private AjaxCallback<JSONObject> secondReasonCallback;
	private AjaxCallback<JSONObject> thirdReasonCallback;
	private AjaxCallback<JSONObject> terminalValidateCallback;
	// 终端串号有效检验
	private Long validNum;// -1无需校验，0禁止回单
	private AjaxCallback<JSONObject> validNumCallback;

	// 获取终端串号回调
	private static final String WORKORDERID = "WorkOrderID";
	private AjaxCallback<JSONObject> deviceCodeCallback;

	// 上传工单
	private static final String COMMENT = "Comment";
	private static final String CALL_METHOD = "CallMethod";
	private static final String FINISH_DATE = "FinishDate";
	private static final String WIRING_FLAG = "WiringFlag";
	private static final String REASON_ID = "ReasonId";
	private static final String DEVICE_CODE = "DeviceCode";
	private static final String EQI_FLAG = "EqiFlag";
	private static final String IS_YHD_RERONG = "IsYhdRerong";
	private static final String IS_YHD_YZCD = "IsYhdYzcd";
	private static final String IS_FXH_RERONG = "IsFxhRerong";
	private static final String IS_FXH_YZCD = "IsFxhYzcd";
	
	// 上传工单回调
	private AjaxCallback<JSONObject> finishCallback;
	/**
	 * Its check listener keeps backfillFlag in step: "1" when checked, "0" when not.
	 */
	CheckBox backfillCheck;
	private String backfillFlag = "0";// 是否回填标志,默认不回填
	private String wiringFlag = "1";// 是否装机配线标志,默认是
	/**
	 * "1" when the device code came from the server fetch, "0" while manual input is checked; it
	 * is sent with both the validity check and the final submission.
	 */
	private String eqiFlag = "1"; // 是否在线终端获取
	/**
	 * Longitude and latitude are set only by the location button; if it was never pressed they are
	 * null when submitted.
	 */
	private String longitude;// 经度
	private String latitude;// 纬度
	private String needValidate = "0";// --标记是否需要校验
	private Handler handler;// 获取经纬度通知
	/**
	 * Sent as CallMethod. Each radio branch overwrites it; finish is the default and the only
	 * action allowed to submit without a reason.
	 */
	private String orderAction = "ZYD_FINISH_ORDER";// 默认回单
	/**
	 * Set by collectMaterials when a row's count does not parse, then shown by the submit
	 * listener.
	 */
	private String errorMessage;// 错误信息
	/**
	 * The material field tapped most recently. The request-6 result is written into it, so only
	 * one picker result can be pending at a time.
	 */
	private MetaEditText materialEdit = null;
	private TableLayout materialListLayout;
	/**
	 * Maps each row's delete button to its row, so the delete listener can find the row from the
	 * clicked view alone.
	 */
	private Map<Button, LinearLayout> buttonRowMap = new HashMap<Button, LinearLayout>(); // 元素对应行的关连；

	// 回填
	private Button addMaterialButton;
	private AjaxCallback<JSONObject> fillbackCallback;
	/**
	 * Set to true once the server has returned a non-empty device code.
	 */
	private boolean deviceCodeFetched = false; // 是否从服务端获得了设备串码；
	private CheckBox manualInputCheck;// 手动输入checkbox；
	/**
	 * Cleared and rebuilt by collectMaterials on every submit; the finish-success dialog reads it
	 * to decide whether to backfill.
	 */
	private List<Map> materialList = new ArrayList<Map>();

	private View.OnClickListener backListener = null;// 返回事件
	private View.OnClickListener saveListener = null;// 提交回单
	private View.OnClickListener scanListener = null;// 调本地系统扫描功能获取终端串号
	private View.OnClickListener fetchCodeListener = null;// 调服务端接口获取终端串号
	private View.OnClickListener validListener = null;// 终端串码有效检验
	private View.OnClickListener locationListener = null;// 获取经纬度

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = this.getResources();
		// Shown only while onCreate runs; the end of this method dismisses it, which is before any
		// request started here can answer.
		loadingDialog = createLoadingDialog();
		loadingDialog.show();
		// Each value read from the extras stays null when its key is missing; later checks compare
		// constants against them with equals, which tolerates null.
		Bundle param = this.getIntent().getExtras();
		if (param != null) {
			// 意图传值
			workOrderId = param.getString("workOrderId");
			staffId = param.getString("staffId");
			type = param.getString("type");
			areaId = param.getString("areaId");
			isFlowZlht = param.getString("isFlowZlht");
			isFtth = param.getString("isFtth");
			Log.e("SaInstallReceiptActivity", param.toString());
		}
		// The field initializer already creates this map, so this branch runs only if that
		// initializer changes.
		if (buttonRowMap == null) {
			buttonRowMap = new HashMap<Button, LinearLayout>();
		}
		// Starting with empty lists means code that reads them before the first server response
		// never sees null.
		reasonNames = new ArrayList<String>();
		reasonCodes = new ArrayList<String>();
		reasonComments = new ArrayList<String>();

		// 得到xml控件
		this.setContentView(R.layout.sa_installreceiptactivity);
		final RadioGroup radioGroup = (RadioGroup) this
				.findViewById(R.id.installreceipt_typegroup);// 总的RadioGroup
		final RadioButton finishRadio = (RadioButton) this
				.findViewById(R.id.installreceipt_typeradio1);// 回单
		final RadioButton waitRadio = (RadioButton) this
				.findViewById(R.id.installreceipt_typeradio2);// 待装
		final RadioButton pauseRadio = (RadioButton) this
				.findViewById(R.id.installreceipt_typeradio3);// 缓装
		final RadioButton cancelRadio = (RadioButton) this
				.findViewById(R.id.installreceipt_typeradio4);// 退单

		dealResultEdit = (EditText) this
				.findViewById(R.id.installreceipt_dealresult);// 备注
		restoreReasonText = (TextView) this
				.findViewById(R.id.installreceipt_restoreReasonText);// 原因
		final TextView restoreDescriptionText = (TextView) this.findViewById(
				R.id.installreceipt_restoreDescriptionText);// 备注简述
		returnButton = (Button) this.findViewById(R.id.installreceipt_returnBtn);// 返回按钮
		saveButton = (Button) this.findViewById(R.id.installreceipt_saveBtn);// 保存提交按钮
		reasonSpinner = (Spinner) this.findViewById(R.id.installreceipt_reason);// 原因
		secondReasonSpinner = (Spinner) this
				.findViewById(R.id.second_reason_spinner);
		thirdReasonSpinner = (Spinner) this
				.findViewById(R.id.third_reason_spinner);
		firstReasonText = (TextView) this
				.findViewById(R.id.first_reason_text);
		secondReasonText = (TextView) this
				.findViewById(R.id.second_reason_text);
		thirdReasonText = (TextView) this
				.findViewById(R.id.third_reason_text); 
		waitInstallSpinner = (Spinner) this
				.findViewById(R.id.waitInstallOrder);
		scanDeviceCodeButton = (Button) this
				.findViewById(R.id.scan_device_code_button);// 扫描终端串号按钮
		getDeviceCodeButton = (Button) this
				.findViewById(R.id.get_device_code_button);// 获取终端串号按钮
		validDeviceButton = (Button) this
				.findViewById(R.id.valid_device_button);// 终端串号有效检验按钮
		deviceCodeEdit = (EditText) this
				.findViewById(R.id.device_code_edit);// 终端串号
		deviceCodeText = (TextView) this
				.findViewById(R.id.device_code_text);// 终端串号-文字描述
		manualInputCheckLayout = (LinearLayout) this
				.findViewById(R.id.manual_input_check_layout);// 终端串号，文字显示，编辑框，手动输入框
		wiringFlagText = (TextView) this
				.findViewById(R.id.wiring_flag_Text);// 是否装机配线
		validDeviceLayout1 = (LinearLayout) this
				.findViewById(R.id.valid_device_layout1);// 第一行标题
		validDeviceLayout2= (LinearLayout) this
				.findViewById(R.id.valid_device_layout2);// 第二行标题	
		longitudeEdit = (EditText) this
				.findViewById(R.id.longitude_edit);// 经度
		latitudeEdit = (EditText) this
				.findViewById(R.id.latitude_edit);// 纬度
		getLocationButton = (Button) this
				.findViewById(R.id.get_location_button);// 获取经纬度按钮
		addMaterialButton = (Button) this
				.findViewById(R.id.add_material_button);
		materialListLayout = (TableLayout) this
				.findViewById(R.id.material_list_layout);
		manualInputCheck = (CheckBox) this
				.findViewById(R.id.manual_input_check);
		// The validity query and the reason query started below pass these callback fields to
		// query.ajax, so the fields must be built first.
		initCallbacks();// 回调函数初始化
		// 验证终端
		validateDevice(workOrderId);
		// 总的查询---总的监听
		RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup arg0, int select) {
				// Finish mode loads the general reason list again, shows the single reason
				// spinner, wiring flag, materials and device section, and shows backfill according
				// to isFlowZlht.
				if (select == finishRadio.getId()) {// 回单标识
					restoreReasonText.setText("回单原因:");
					restoreDescriptionText.setText("回单备注:");
					reasonNames = new ArrayList<String>();
					reasonCode = "";
					loadReasons(null);
					// Makes the validation rows visible again after other modes hid them. When
					// validNum is 0 it disables submit again; when validNum is not -1 it fetches
					// the device code again.
					updateValidState();
					setReasonVisibility(View.VISIBLE);
					orderAction = "ZYD_FINISH_ORDER";
					if ("true".equals(isFlowZlht)) {
						backfillCheck.setVisibility(View.VISIBLE);
					} else {
						backfillCheck.setVisibility(View.GONE);
					}
					wiringFlagText.setVisibility(View.VISIBLE);
					wiringFlagSpinner.setVisibility(View.VISIBLE);
					setSecondReasonVisibility(View.GONE);
					setMaterialVisibility(View.VISIBLE);
					setDeviceVisibility(View.VISIBLE);
				}
				// Wait mode swaps the single reason spinner for the three-level cascade and hides
				// device, wiring and material sections. Submit is re-enabled and relabelled, so a
				// validNum of 0 blocks only finish mode.
				if (select == waitRadio.getId()) {// 待装标识
					restoreReasonText.setVisibility(View.VISIBLE);
					restoreReasonText.setText("待装原因:");
					restoreDescriptionText.setText("待装备注:");
					reasonSpinner.setVisibility(View.GONE);
					validDeviceLayout1.setVisibility(View.GONE);
					validDeviceLayout2.setVisibility(View.GONE);
					saveButton.setEnabled(true);
					saveButton.setText("完成");
					setSecondReasonVisibility(View.VISIBLE);
					// Stays empty until the first-level response arrives; that handler sets it to
					// the first first-level code, and a third-level selection later replaces it.
					reasonCode = "";
					loadWaitReasons();// 加载待装回单第一层级
					orderAction = "ZYD_WAITWORK_ORDER";
					backfillCheck.setVisibility(View.GONE);
					wiringFlagSpinner.setVisibility(View.GONE);
					wiringFlagText.setVisibility(View.GONE);
					setDeviceVisibility(View.GONE);
					setMaterialVisibility(View.GONE);
				}
				// Pause and cancel run the same steps and differ only in the reason catalog key,
				// the captions and orderAction.
				if (select == pauseRadio.getId()) {// 缓装标识
					restoreReasonText.setText("缓装原因:");
					restoreDescriptionText.setText("缓装备注:");
					reasonCode = "";
					// This key makes loadReasons query the pause reason catalog instead of the
					// general one.
					loadReasons("ZAD_BACKPAUSE_REASON");
					validDeviceLayout1.setVisibility(View.GONE);
					validDeviceLayout2.setVisibility(View.GONE);
					saveButton.setEnabled(true);
					saveButton.setText("完成");
					setReasonVisibility(View.VISIBLE);
					orderAction = "ZYD_BACKPAUSE_ORDER";
					backfillCheck.setVisibility(View.GONE);
					wiringFlagSpinner.setVisibility(View.GONE);
					wiringFlagText.setVisibility(View.GONE);
					setSecondReasonVisibility(View.GONE);
					setDeviceVisibility(View.GONE);
					setMaterialVisibility(View.GONE);
				}
				if (select == cancelRadio.getId()) {// 退单标识
					restoreReasonText.setText("退单原因:");
					restoreDescriptionText.setText("退单备注:");
					reasonCode = "";
					// This key makes loadReasons query the cancel reason catalog.
					loadReasons("ZAD_CANCEL_REASON");
					validDeviceLayout1.setVisibility(View.GONE);
					validDeviceLayout2.setVisibility(View.GONE);
					saveButton.setEnabled(true);
					saveButton.setText("完成");
					setReasonVisibility(View.VISIBLE);
					orderAction = "ZYD_CANCEL_ORDER";
					backfillCheck.setVisibility(View.GONE);
					wiringFlagSpinner.setVisibility(View.GONE);
					wiringFlagText.setVisibility(View.GONE);
					setSecondReasonVisibility(View.GONE);
					setDeviceVisibility(View.GONE);
					setMaterialVisibility(View.GONE);
				}
			}
		};
		radioGroup.setOnCheckedChangeListener(listener);
		// 监听---点击返回
		backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		returnButton.setOnClickListener(backListener);
		// 监听---提交
		saveListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click builds a new wait dialog and overwrites the field; the response
				// callback dismisses this one.
				loadingDialog = createLoadingDialog();
				loadingDialog.show();
				String resultValue = dealResultEdit.getText().toString();
				String deviceCode = deviceCodeEdit.getText().toString();
				// length() counts chars, so a remark of 1001 characters shows dialog 1 and sends
				// nothing, while exactly 1000 is allowed.
				if (!TextUtils.isEmpty(resultValue) && resultValue.length() > 1000) {
					showDialog(1);
					loadingDialog.dismiss();
					saveButton.setEnabled(true);
				} else {
					ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo info = cm.getActiveNetworkInfo();// 触发获取网络状况的类
					// A null NetworkInfo means there is no active network; in that case dialog 3
					// is shown and nothing is sent.
					if (info != null && info.isAvailable()) {
						// In finish mode an empty reasonCode is allowed through, and submitFinish
						// then leaves ReasonId out of the body; in every other mode it stops here.
						if (!orderAction.equals("ZYD_FINISH_ORDER")
								&& reasonCode.equals("")) {
							DialogFactory df = new DialogFactory();
							df.createConfirmDialog(SaInstallReceiptActivity.this,
									"提示", "原因不能空!", "确定").show();
							loadingDialog.dismiss();
							saveButton.setEnabled(true);
						} else {
							needValidate = "1";
							// 传输数据组
							Bundle bundle = new Bundle();
							bundle.putString("resultValue", resultValue);
							bundle.putString("deviceCode", deviceCode);
							// collectMaterials fails only when a count does not parse as a number;
							// the message it set is shown and no request is made.
							if (!collectMaterials()) {
								CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
										SaInstallReceiptActivity.this);
								builder.setTitle("提示").setMessage(errorMessage)
										.setPositiveButton("确定", null)
										.buildAlertDialog().show();
								if (loadingDialog != null
										&& loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							} else {
								// Device-local time formatted as year-month-day
								// hour:minute:second; this text is sent as FinishDate.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								String finishDate = sdf.format(new Date())
										.toString();
								String yhdRerongValue = "";
								String yhdYzcdValue = "";
								String fxhRerongValue = "";
								String fxhYzcdValue = "";
								// The four values stay empty strings unless isFtth is "1"; each
								// checked box then gives "1" and each unchecked box gives "0".
								if ("1".equals(isFtth)) {
									if(yhdRerongCheck.isChecked()){
										yhdRerongValue = "1";
									}else{
										yhdRerongValue = "0";
									}
									if(yhdYzcdCheck.isChecked()){
										yhdYzcdValue = "1";
									}else{
										yhdYzcdValue = "0";
									}
									if(fxhRerongCheck.isChecked()){
										fxhRerongValue = "1";
									}else{
										fxhRerongValue = "0";
									}
									if(fxhYzcdCheck.isChecked()){
										fxhYzcdValue = "1";
									}else{
										fxhYzcdValue = "0";
									}
								}
								submitFinish(orderAction, staffId,
										workOrderId, resultValue,
										finishDate, reasonCode,
										backfillFlag, wiringFlag, deviceCode,
										eqiFlag, longitude, latitude, yhdRerongValue, yhdYzcdValue, fxhRerongValue, fxhYzcdValue, SaInstallReceiptActivity.this);// 提交
							}
						}
					} else {
						showDialog(3);
						loadingDialog.dismiss();
					}
				}
			}
		};
		saveButton.setOnClickListener(saveListener);
		// 监听---扫描终端串号
		scanListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent openCameraIntent = new Intent(
							SaInstallReceiptActivity.this, CaptureActivity.class);
					// Request code 4 is matched in onActivityResult, which copies the "result"
					// extra into the device code field.
					startActivityForResult(openCameraIntent, 4);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		scanDeviceCodeButton.setOnClickListener(scanListener);
		// 监听---调服务端接口获取终端串号
		fetchCodeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				needValidate = "1";
				fetchDeviceCode(workOrderId);
			}
		};
		getDeviceCodeButton.setOnClickListener(fetchCodeListener);
		// 监听---终端有效检验按钮
		validListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				needValidate = "1";
				String deviceCode = deviceCodeEdit.getText().toString();
				// Sends whatever is currently in the field, with the current eqiFlag. The callback
				// only reports the outcome in a dialog, and it re-enables submit whether the check
				// passes or fails.
				submitDeviceValid(workOrderId, deviceCode, eqiFlag);
			}
		};
		validDeviceButton.setOnClickListener(validListener);
		// 监听---获取经纬度
		locationListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				needValidate = "1";
				CellLocator locator = new CellLocator();
				SItude sItude = locator.getCellInfo(SaInstallReceiptActivity.this);
				// The cell lookup counts as successful only when result is "1"; in that case the
				// fields and edits get its coordinates, otherwise its msg text is shown.
				if ("1".equals(sItude.result)) {
					if (handler != null) {
						handler.obtainMessage();
					}
					// The bundle only carries the two strings on their way into the fields and the
					// visible edit boxes.
					Bundle data = new Bundle();
					data.putString("resultCode", "getLocationFinished");
					data.putString("longitude", sItude.longitude);
					data.putString("latitude", sItude.latitude);
					longitude = data.getString("longitude");
					latitude = data.getString("latitude");
					longitudeEdit.setText(data.getString("longitude"));
					latitudeEdit.setText(data.getString("latitude"));
				} else {
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
							SaInstallReceiptActivity.this);
					builder.setTitle("提示").setMessage(sItude.msg)
							.setPositiveButton("确定", null).buildAlertDialog()
							.show();
				}
			}
		};
		getLocationButton.setOnClickListener(locationListener);

		// 增加用户输入的物料
		addMaterialButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TableRow row = new TableRow(SaInstallReceiptActivity.this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				MetaEditText materialText = new MetaEditText(
						SaInstallReceiptActivity.this);
				materialText.setWidth(150);
				// Making the field non-focusable means a tap runs the click listener, which opens
				// the picker, instead of raising the keyboard.
				materialText.setCursorVisible(false);
				materialText.setFocusable(false);
				materialText.setFocusableInTouchMode(false);
				materialText.setTag("materialEdit");
				materialText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								SaInstallReceiptActivity.this,
								SaMaterialSelectActivity.class);
						intent.putExtra("staffId", staffId);
						intent.putExtra("type", type);
						intent.putExtra("pageTitle", "");
						intent.putExtra("areaId", areaId);
						// Remembers which row's field should receive the picker result for request
						// code 6.
						materialEdit = (MetaEditText) v;
						startActivityForResult(intent, 6);
					}
				});
				EditText countEdit = new EditText(SaInstallReceiptActivity.this);
				countEdit.setWidth(100);
				countEdit.setTag("mCountEdit");
				Button deleteButton = new Button(SaInstallReceiptActivity.this);
				deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The clicked view is the key into buttonRowMap, so the row that matches
						// this button is the one removed from the table.
						LinearLayout buttonRow = buttonRowMap.get(v);
						materialListLayout.removeView(buttonRow);
					}
				});
				deleteButton.setText("删除材料");
				row.addView(materialText);
				row.addView(countEdit);
				row.addView(deleteButton);
				// Registering the button here is what lets the delete listener above find this
				// row.
				buttonRowMap.put(deleteButton, row); // 放入删除按钮对应的行；
				materialListLayout.addView(row);
			}
		});
		// Looked up only now; the radio listener and the finish branch both use this field.
		backfillCheck = (CheckBox) findViewById(R.id.installreceipt_backfillflag);
		// Starting unchecked matches the default backfillFlag of "0".
		backfillCheck.setChecked(false);
		backfillCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean value) {
				if (value)
					backfillFlag = "1";
				else
					backfillFlag = "0";
			}
		});
		// 装机配线标志
		wiringFlagSpinner = (Spinner) this
				.findViewById(R.id.wiring_flag_spinner);
		wiringFlagOptions = new ArrayList<String>();
		wiringFlagOptions.add("1");
		wiringFlagOptions.add("2");
		wiringFlagOptions.add("3");
		wiringFlagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position picked is an index into wiringFlagOptions; for example, position 2
				// sets wiringFlag to "3".
				wiringFlag = wiringFlagOptions.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				wiringFlag = "1";
			}

		});
		// Selects position 0, which matches the default wiringFlag of "1".
		wiringFlagSpinner.setSelection(0, true);
		rerongText = (TextView) findViewById(R.id.rerong_Text);
		yhdRerongCheck = (CheckBox) findViewById(R.id.installreceipt_isyhdrerong);
		yhdYzcdCheck = (CheckBox) findViewById(R.id.installreceipt_isyhdyzcd);
		fxhRerongCheck = (CheckBox) findViewById(R.id.installreceipt_isfxhrerong);
		fxhYzcdCheck = (CheckBox) findViewById(R.id.installreceipt_isfxhyzcd);
		//默认隐藏ftth附加信息
		if("1".equals(isFtth)){
			rerongText.setVisibility(View.VISIBLE);
			yhdRerongCheck.setVisibility(View.VISIBLE);
			yhdYzcdCheck.setVisibility(View.VISIBLE);
			fxhRerongCheck.setVisibility(View.VISIBLE);
			fxhYzcdCheck.setVisibility(View.VISIBLE);
		}else{
			rerongText.setVisibility(View.GONE);
			yhdRerongCheck.setVisibility(View.GONE);
			yhdYzcdCheck.setVisibility(View.GONE);
			fxhRerongCheck.setVisibility(View.GONE);
			fxhYzcdCheck.setVisibility(View.GONE);
		}
		reasonNames = new ArrayList<String>();
		// The device code field is locked because the default mode is server fetch; only the
		// manual-input checkbox unlocks it.
		deviceCodeEdit.setFocusable(false);
		deviceCodeEdit.setFocusableInTouchMode(false);
		// Finish is the default mode, so the general reason list is loaded at startup without any
		// radio change.
		loadReasons(null);
		if ("true".equals(isFlowZlht)) {
			backfillCheck.setVisibility(View.VISIBLE);
		} else {
			backfillCheck.setVisibility(View.GONE);
		}
		// The default is server-fetch mode: the code field is read-only and the scan button is
		// disabled until manual input is checked.
		setReadOnly(deviceCodeEdit, true);
		scanDeviceCodeButton.setEnabled(false);
		manualInputCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean value) {
						// Any toggle clears the code. Checking unlocks the field and scan,
						// disables fetch and sets eqiFlag to "0"; unchecking reverses all three
						// and sets eqiFlag back to "1".
						deviceCodeEdit.setText("");
						setReadOnly(deviceCodeEdit, !value);
						scanDeviceCodeButton.setEnabled(value);
						getDeviceCodeButton.setEnabled(!value);
						eqiFlag = value ? "0" : "1"; // 在线获取终端时，为在线终端，eqiFlag = 1
					}
				});
		setReasonVisibility(View.VISIBLE);
		setSecondReasonVisibility(View.GONE);
		// Closes the startup wait dialog before any of the requests started above has answered.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/*
	 * 回调函数初始化
	 */
	private void initCallbacks() {
		// Builds every fixed callback used by this screen; the three wait-level callbacks are
		// built instead inside their load methods. The general reason callback dismisses the wait
		// dialog and passes the response on to submitCallRecord.
		reasonCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleCallback(url, json, status);			
			}

			public void handleCallback(String url, JSONObject json,
					AjaxStatus status) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				submitCallRecord(url, json, status);
			}
		};
		// 终端有效性校验
		validNumCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleCallback(url, json, status);
			}

			public void handleCallback(String url, JSONObject json,
					AjaxStatus status) {
				JSONObject jsonData = null;
				try {
					jsonData = json == null ? null : json.getJSONObject("resultData");
					Log.e("SaInstallReceiptActivity",
							"验证json：" + jsonData);
					if (jsonData != null) {
						if (jsonData.optString("ValidNum") != null
								&& !("".equals(jsonData.optString("ValidNum")))) {
							validNum = Long.parseLong(jsonData
									.optString("ValidNum"));
						} else {
							validNum = (long) 0;
						}
					} else {
						validNum = (long) 0;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Runs even after a parse failure; a null validNum then only makes the validation
				// rows visible.
				updateValidState();
			}
		};
		// 获取终端串号
		deviceCodeCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleCallback(url, json, status);
			}

			public void handleCallback(String url, JSONObject json,
					AjaxStatus status) {
				JSONObject jsonData = null;
				try {
					jsonData = json == null ? null : json.getJSONObject("resultData");
					Log.e("SaInstallReceiptActivity",
							"getDeviceCode-json："
									+ jsonData);
					String deviceCode = "";
					if (jsonData != null) {
						deviceCode = jsonData.optString(DEVICE_CODE);
					}
					// optString returns "" for a missing key, so this one check covers both a
					// missing code and a blank one.
					if ("".equals(deviceCode)) {
						CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
								SaInstallReceiptActivity.this);
						builder.setTitle("提示")
								.setMessage("获取终端串号失败，请使用扫描功能或手工填写")
								.setPositiveButton("确定", null).buildAlertDialog()
								.show();
					} else {
						eqiFlag = "1"; // 在线获取终端时，为在线终端，eqiFlag = 1
						deviceCodeFetched = true;
						deviceCodeEdit.setText(deviceCode);
						// TYPE_NULL is zero, so setDeviceCodeInput makes the field non-focusable
						// and hides the keyboard.
						setDeviceCodeInput(InputType.TYPE_NULL);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
		// 终端有效性检验
		terminalValidateCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleCallback(url, json, status);
			}

			public void handleCallback(String url, JSONObject json,
					AjaxStatus status) {
				// 服务端不使用统一解释码，这里自行处理；
				Log.e("SaInstallReceiptActivity", "消串结果：" + json);
				try {
					String resultMsg = "";
					if (json != null
							&& "1000".equals(json.optString("resultCode"))) {
						resultMsg = "终端验证通过！";
					} else {
						resultMsg = "终端验证失败[" + (json != null ? json.optString("resultMsg") : "") + "]";
					}
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
							SaInstallReceiptActivity.this);
					builder.setTitle("提示").setMessage(resultMsg)
							.setPositiveButton("确定", null).buildAlertDialog()
							.show();
					// Relabels and re-enables submit for every outcome, which lifts a block set
					// earlier by a validNum of 0.
					saveButton.setText("确定");
					saveButton.setEnabled(true);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
		// 回单
		finishCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				Log.e("SaInstallReceiptActivity", "回单json：" + json);
				handleFinishResult(url, json, status);
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
		// 回填
		fillbackCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				Log.e("SaInstallReceiptActivity", "回填json：" + json);
				handleFillbackResult(url, json, status);
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
	}

	private void loadReasons(String type) {
		// A null type queries general order reasons, and the two named keys select the pause or
		// cancel catalog; any other value sends no request. All three use reasonCallback, so the
		// response that arrives last wins.
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put(WORKORDERID, workOrderId);
			// createSignedParams is given the same address that is then requested; if one of the
			// two changes, the other must change with it.
			Map<String, Object> signedParams = null;
			if (type == null) {
				signedParams = RequestBuilder
						.createSignedParams(
								"http://203.0.113.10:8080/MOBILE/api/client/xj/kt/workorder/reason/query",
								jsonRequest);
				query
						.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/kt/workorder/reason/query",
								signedParams, JSONObject.class, reasonCallback);
			} else if (type == "ZAD_BACKPAUSE_REASON") {
				signedParams = RequestBuilder
						.createSignedParams(
								"http://203.0.113.10:8080/MOBILE/api/client/xj/kt/delayorder/reason/query",
								jsonRequest);
				query
						.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/kt/delayorder/reason/query",
								signedParams, JSONObject.class, reasonCallback);
			} else if (type == "ZAD_CANCEL_REASON") {
				signedParams = RequestBuilder
						.createSignedParams(
								"http://203.0.113.10:8080/MOBILE/api/client/xj/kt/cancelorder/reason/query",
								jsonRequest);
				query
						.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/kt/cancelorder/reason/query",
								signedParams, JSONObject.class, reasonCallback);
			}
		} catch (Exception e) {
			// Any exception while building or sending shows the generic unknown-error prompt and
			// leaves the spinner as it was.
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}

	}

	/**
	 * 是否能接受手动输入终端串码
	 * 
	 * @param inputType
	 */
	private void setDeviceCodeInput(int inputType) {
		// A positive input type makes the field focusable and shows the keyboard; TYPE_NULL makes
		// it non-focusable and hides the keyboard. The cursor is moved to the end of the text
		// first.
		deviceCodeEdit.setFocusable(inputType > 0);
		deviceCodeEdit.setFocusableInTouchMode(inputType > 0);
		deviceCodeEdit.setInputType(inputType);
		deviceCodeEdit.setSelection(deviceCodeEdit.getText().length());
		if (inputType == InputType.TYPE_NULL) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(deviceCodeEdit.getWindowToken(), 0); // 强制隐藏键盘
		} else {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(deviceCodeEdit, 0);
		}
		deviceCodeEdit.postInvalidate();
	}

	private void setReasonVisibility(final int visibleState) {
		// Shows or hides the single reason spinner together with its caption, which finish, pause
		// and cancel modes share.
		reasonSpinner.setVisibility(visibleState);
		restoreReasonText.setVisibility(visibleState);
	}

	/**
	 * 待装原因层级显示
	 * 
	 * @param visibleState
	 */
	private void setSecondReasonVisibility(final int visibleState) {
		// Covers the first-level wait spinner and the second and third levels with all three
		// captions, so the whole cascade appears or disappears together.
		secondReasonSpinner.setVisibility(visibleState);
		thirdReasonSpinner.setVisibility(visibleState);
		firstReasonText.setVisibility(visibleState);
		secondReasonText.setVisibility(visibleState);
		thirdReasonText.setVisibility(visibleState);
		waitInstallSpinner.setVisibility(visibleState);
	}

	/**
	 * 终端编号等显示
	 * 
	 * @param visibleState
	 */
	private void setDeviceVisibility(final int visibleState) {
		// The validation rows are not handled here; updateValidState and the radio branches
		// control them.
		scanDeviceCodeButton.setVisibility(visibleState);
		getDeviceCodeButton.setVisibility(visibleState);
		deviceCodeText.setVisibility(visibleState);
		deviceCodeEdit.setVisibility(visibleState);
		manualInputCheckLayout.setVisibility(visibleState);
	}

	/**
	 * 物料选择显示
	 * 
	 * @param visibleState
	 */
	private void setMaterialVisibility(final int visibleState) {
		// Hides only the table of rows. Rows already added keep their contents and are still read
		// by collectMaterials on submit.
		materialListLayout.setVisibility(visibleState);
	}

	/**
	 * 加载待装回单第一层级
	 */
	private void loadWaitReasons() {
		// Sends only the work order id. The callback is rebuilt on each call; it dismisses the
		// wait dialog and passes the response to handleWaitReasons.
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put(WORKORDERID, workOrderId);
			Map<String, Object> signedParams = RequestBuilder
					.createSignedParams(
							"http://203.0.113.10:8080/MOBILE/api/client/xj/kt/waitorder/reason/query",
							jsonRequest);
			waitReasonCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {
					handleCallback(url, json, status);
				}

				public void handleCallback(String url, JSONObject json,
						AjaxStatus status) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					handleWaitReasons(url, json, status);
				}
			};
			Log.e("SaInstallReceiptActivity", "请求参数json:"
					+ jsonRequest.toString());
			query
					.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/kt/waitorder/reason/query",
							signedParams, JSONObject.class, waitReasonCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}

	/**
	 * 加载待装回单第二层级
	 */
	private void loadSecondReasons(String parentReasonId) {
		// The first-level code is passed through unchanged as ParentReasonId; the response goes to
		// handleSecondReasons.
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put(WORKORDERID, workOrderId);
			jsonRequest.put("ParentReasonId", parentReasonId);
			Map<String, Object> signedParams = RequestBuilder
					.createSignedParams(
							"http://203.0.113.10:8080/MOBILE/api/client/xj/zy/waitorder/reason/second",
							jsonRequest);
			secondReasonCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {
					handleCallback(url, json, status);
				}

				public void handleCallback(String url, JSONObject json,
						AjaxStatus status) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					handleSecondReasons(url, json, status);
				}
			};
			Log.e("SaInstallReceiptActivity", "请求参数json:"
					+ jsonRequest.toString());
			query
					.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/waitorder/reason/second",
							signedParams, JSONObject.class,
							secondReasonCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}

	/**
	 * 加载待装回单第三层级
	 */
	private void loadThirdReasons(int parentReasonId) {
		// The second-level code arrives already parsed to an int and is sent as SecondReasonId;
		// the response goes to handleThirdReasons.
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put(WORKORDERID, workOrderId);
			jsonRequest.put("SecondReasonId", parentReasonId);
			Map<String, Object> signedParams = RequestBuilder
					.createSignedParams(
							"http://203.0.113.10:8080/MOBILE/api/client/xj/zy/waitorder/reason/third",
							jsonRequest);
			thirdReasonCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {
					handleCallback(url, json, status);
				}

				public void handleCallback(String url, JSONObject json,
						AjaxStatus status) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					handleThirdReasons(url, json, status);
				}
			};
			Log.e("SaInstallReceiptActivity", "请求参数json:"
					+ jsonRequest.toString());
			query
					.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/waitorder/reason/third",
							signedParams, JSONObject.class,
							thirdReasonCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}

	/**
	 * 终端串码有效检验
	 */
	public void validateDevice(String workOrderId) {
		// Asks whether this order needs device validation. If building the request fails, validNum
		// is set to 0, so the next updateValidState call treats the order as blocked.
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put(WORKORDERID, workOrderId);
			Map<String, Object> signedParams = RequestBuilder
					.createSignedParams(
							"http://203.0.113.10:8080/MOBILE/api/client/xj/zy/device/valid/query",
							jsonRequest);
			Log.e("SaInstallReceiptActivity", "请求参数json:"
					+ jsonRequest.toString());
			query
					.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/device/valid/query",
							signedParams, JSONObject.class, validNumCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
			validNum = (long) 0;
		}
	}

	private void updateValidState() {
		// The rows are shown before validNum is checked, so a null value still leaves them visible
		// and submit unchanged. For example, validNum 5 keeps submit enabled, keeps the rows
		// visible and fetches the code; 0 disables submit and still fetches.
		validDeviceLayout1.setVisibility(View.VISIBLE);
		validDeviceLayout2.setVisibility(View.VISIBLE);
		manualInputCheck.setVisibility(View.VISIBLE);
		if (validNum == null) {
			return;
		}
		if (validNum == -1) { // 无需终端校验
			validDeviceLayout1.setVisibility(View.GONE);
			validDeviceLayout2.setVisibility(View.GONE);
			manualInputCheck.setVisibility(View.GONE);
		} else if (validNum == 0) { // 需要先消串，禁止回单
			saveButton.setText("请先消串再回单");
			saveButton.setEnabled(false);
		}
		// The fetch runs for every value other than -1, including 0, so a blocked order still has
		// its code filled in.
		if (validNum != -1) {
			needValidate = "1";
			fetchDeviceCode(workOrderId);
		}
	}

	/**
	 * 获取终端串号
	 */
	public void fetchDeviceCode(String workOrderId) {
		// Sends the work order and staff ids. deviceCodeCallback fills the field and sets eqiFlag
		// to "1" only when a non-empty code comes back.
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put(WORKORDERID, workOrderId);
			jsonRequest.put("StaffId", staffId);
			Map<String, Object> signedParams = RequestBuilder
					.createSignedParams(
							"http://203.0.113.10:8080/MOBILE/api/client/xj/zy/device/getcode",
							jsonRequest);
			Log.e("SaInstallReceiptActivity", "请求参数json:"
					+ jsonRequest.toString());
			query
					.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/device/getcode",
							signedParams, JSONObject.class, deviceCodeCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}

	/**
	 * 终端串码有效检验
	 */
	public void submitDeviceValid(String workOrderId, String deviceCode,
			String eqiFlag) {
		// The eqiFlag parameter shadows the field; callers pass the field's current value, which
		// tells the server whether the code was fetched or entered by hand.
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put(WORKORDERID, workOrderId);
			jsonRequest.put("StaffId", staffId);
			jsonRequest.put(DEVICE_CODE, deviceCode);
			jsonRequest.put(EQI_FLAG, eqiFlag);
			Map<String, Object> signedParams = RequestBuilder
					.createSignedParams(
							"http://203.0.113.10:8080/MOBILE/api/client/xj/zy/device/valid/submit",
							jsonRequest);
			Log.e("SaInstallReceiptActivity", "请求参数json:"
					+ jsonRequest.toString());
			query
					.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/device/valid/submit",
							signedParams, JSONObject.class,
							terminalValidateCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}

	}

	/**
	 * 提交回单
	 */
	public void submitFinish(String callMethod, String staffId,
			String workOrderId, String comment, String finishDate,
			String reasonId, String backFillFlag, String wiringFlag,
			String deviceCode, String eqiFlag, String longitude,
			String latitude, String isYhdRerong, String isYhdYzcd, String isFxhRerong, String isFxhYzcd,
			Context context) {
		// Every key is added, even when its value is empty. org.json's put drops a key whose value
		// is null, so coordinates that were never fetched are left out of the body rather than
		// sent as null.
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("StaffId", staffId);
			jsonRequest.put(WORKORDERID, workOrderId);
			jsonRequest.put(COMMENT, comment);
			jsonRequest.put(CALL_METHOD, callMethod);
			jsonRequest.put(FINISH_DATE, finishDate);
			jsonRequest.put("BackFillFlag", backFillFlag);
			jsonRequest.put(WIRING_FLAG, wiringFlag);
			jsonRequest.put(DEVICE_CODE, deviceCode);
			jsonRequest.put(EQI_FLAG, eqiFlag);
			jsonRequest.put("Longitude", longitude);
			jsonRequest.put("Latitude", latitude);
			jsonRequest.put(IS_YHD_RERONG, isYhdRerong);
			jsonRequest.put(IS_YHD_YZCD, isYhdYzcd);
			jsonRequest.put(IS_FXH_RERONG, isFxhRerong);
			jsonRequest.put(IS_FXH_YZCD, isFxhYzcd);
			// ReasonId appears only for a non-empty code; this is how a finish submission with no
			// reason selected is sent.
			if (reasonId != null && !reasonId.equals("")) {
				jsonRequest.put(REASON_ID, reasonId);
			}
			Map<String, Object> signedParams = RequestBuilder
					.createSignedParams(
							"http://203.0.113.10:8080/MOBILE/api/client/xj/zy/order/finish",
							jsonRequest);
			Log.e("SaInstallReceiptActivity", "请求参数json:"
					+ jsonRequest.toString());
			query
					.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/order/finish",
							signedParams, JSONObject.class, finishCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}

	/**
	 * 提交回填
	 */
	public void fillbackMaterials(List<Map> materialList, String staffId,
			String workOrderId) {
		// Wraps each row map in Material tags. For example, a row with MaterialId 12 and Mcount
		// 2.0 becomes a Material element holding MaterialId and Mcount elements, in HashMap key
		// order. An empty list sends an empty string.
		JSONObject jsonRequest = new JSONObject();
		String materialListXml = "";
		try {
			for (int i = 0; i < materialList.size(); i++) {
				materialListXml += "<" + "Material" + ">"
						+ toMaterialXml(materialList.get(i)) + "</"
						+ "Material" + ">";
			}
			jsonRequest.put("MaterialList", materialListXml);
			jsonRequest.put("StaffId", staffId);
			jsonRequest.put("WorkOrderID", workOrderId);
			Map<String, Object> signedParams = RequestBuilder
					.createSignedParams(
							"http://203.0.113.10:8080/MOBILE/api/client/xj/zy/material/fillback",
							jsonRequest);
			Log.e("SaInstallReceiptActivity", "请求参数json:"
					+ jsonRequest.toString());
			query
					.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/material/fillback",
							signedParams, JSONObject.class, fillbackCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void submitCallRecord(String url, JSONObject json,
			AjaxStatus status) {
		// Handles general, pause and cancel reason responses from CANCEL_REASON_LIST. A non-empty
		// array rebuilds the parallel lists, preselects the first code and rebinds the spinner. An
		// empty array changes nothing, so reasonCode stays as the radio branch left it, which is
		// empty.
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject data) throws Exception {
				JSONArray reasons = data.optJSONArray("CANCEL_REASON_LIST");
				if (reasons.length() > 0) {
					reasonCodes = new ArrayList<String>();
					reasonNames = new ArrayList<String>();
					for (int i = 0; i < reasons.length(); i++) {
						JSONObject obj = reasons.getJSONObject(i);
						reasonCodes.add(i, obj.getString("ReasonCode"));
						reasonNames.add(i, obj.getString("ReasonName"));
					}
					reasonCodes = reasonCodes == null ? new ArrayList<String>()
							: reasonCodes;
					reasonNames = reasonNames == null ? new ArrayList<String>()
							: reasonNames;
					if (reasonCodes.size() > 0) {
						// Preselecting the first code means submit can proceed without the user
						// touching the spinner.
						reasonCode = reasonCodes.get(0);
					} else {
						reasonCode = "";
					}
					// 构造ArrayAdapter对象
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							SaInstallReceiptActivity.this,
							android.R.layout.simple_spinner_item,
							reasonNames);
					// 设置下拉框风格
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// 绑定
					reasonSpinner.setAdapter(adapter);
					reasonSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> arg0,
										View view, int itemNum, long id) {
									// Reads the reasonCodes field at selection time; if a later
									// handler assigns that field a new list, the same index maps
									// into the new list.
									reasonCode = reasonCodes.get(itemNum);
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
									reasonCode = "";
								}
							});
				}
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}

	private void handleWaitReasons(String url, JSONObject json,
			AjaxStatus status) {
		// Parses the first wait level the same way, then points waitReasonCodes and
		// waitReasonNames at the same list objects. Later handlers assign new lists to reasonCodes
		// instead of clearing the old ones, so this level keeps its contents.
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject data) throws Exception {
				Log.e("SaInstallReceiptActivity", data.toString());
				JSONArray reasons = data.optJSONArray("CANCEL_REASON_LIST");
				if (reasons.length() > 0) {
					reasonCodes = new ArrayList<String>();
					reasonNames = new ArrayList<String>();
					for (int i = 0; i < reasons.length(); i++) {
						JSONObject obj = reasons.getJSONObject(i);
						reasonCodes.add(i, obj.getString("ReasonCode"));
						reasonNames.add(i, obj.getString("ReasonName"));
					}
					waitReasonCodes = reasonCodes == null ? new ArrayList<String>()
							: reasonCodes;
					waitReasonNames = reasonNames == null ? new ArrayList<String>()
							: reasonNames;
					if (waitReasonCodes.size() > 0) {
						// Sets reasonCode to the first first-level code, so wait mode can submit
						// before any deeper level is chosen.
						reasonCode = waitReasonCodes.get(0);
					} else {
						reasonCode = "";
					}
					// 构造ArrayAdapter对象
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							SaInstallReceiptActivity.this,
							android.R.layout.simple_spinner_item,
							waitReasonNames);
					// 设置下拉框风格
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// 绑定
					waitInstallSpinner.setAdapter(adapter);
					// The spinner reports its first selection after the adapter is set, so the
					// second level normally loads without a tap. Every later change loads that
					// level again.
					waitInstallSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> arg0,
										View view, int itemNum, long id) {
									if (itemNum != -1) {
										waitReasonCode = waitReasonCodes
												.get(itemNum);
										loadSecondReasons(waitReasonCode);
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
								}
							});

				}
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}

	private void handleSecondReasons(String url, JSONObject json,
			AjaxStatus status) {
		// Fills the second-level lists and spinner the same way; the first code is kept in
		// secondReasonCode, and reasonCode is left alone.
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject data) throws Exception {
				JSONArray reasons = data.optJSONArray("CANCEL_REASON_LIST");
				if (reasons.length() > 0) {
					reasonCodes = new ArrayList<String>();
					reasonNames = new ArrayList<String>();
					for (int i = 0; i < reasons.length(); i++) {
						JSONObject obj = reasons.getJSONObject(i);
						reasonCodes.add(i, obj.getString("ReasonCode"));
						reasonNames.add(i, obj.getString("ReasonName"));
					}
					secondReasonCodes = reasonCodes == null ? new ArrayList<String>()
							: reasonCodes;
					secondReasonNames = reasonNames == null ? new ArrayList<String>()
							: reasonNames;
					if (secondReasonCodes.size() > 0) {
						secondReasonCode = secondReasonCodes.get(0);
					} else {
						reasonCode = "";
					}
					// 构造ArrayAdapter对象
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							SaInstallReceiptActivity.this,
							android.R.layout.simple_spinner_item,
							secondReasonNames);
					// 设置下拉框风格
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// 绑定
					secondReasonSpinner.setAdapter(adapter);
					secondReasonSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> arg0,
										View view, int itemNum, long id) {
									secondReasonCode = secondReasonCodes
											.get(itemNum);
									// A null or empty code is replaced by "0" before parsing; for
									// example, "15" loads third-level reasons for SecondReasonId
									// 15.
									secondReasonCode = (secondReasonCode == null || secondReasonCode
											.equals("")) ? "0" : secondReasonCode;
									loadThirdReasons(Integer
											.parseInt(secondReasonCode));
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
								}
							});
				}
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}

	private void handleThirdReasons(String url, JSONObject json,
			AjaxStatus status) {
		// Also collects a Comment for each third-level reason. The first code becomes reasonCode,
		// so a third-level answer replaces the first-level code that would otherwise be submitted.
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject data) throws Exception {
				JSONArray reasons = data.optJSONArray("CANCEL_REASON_LIST");
				if (reasons.length() > 0) {
					reasonCodes = new ArrayList<String>();
					reasonNames = new ArrayList<String>();
					reasonComments = new ArrayList<String>();
					for (int i = 0; i < reasons.length(); i++) {
						JSONObject obj = reasons.getJSONObject(i);
						reasonCodes.add(i, obj.getString("ReasonCode"));
						reasonNames.add(i, obj.getString("ReasonName"));
						reasonComments.add(i, obj.getString("Comment"));
					}
					thirdReasonCodes = reasonCodes == null ? new ArrayList<String>()
							: reasonCodes;
					thirdReasonNames = reasonNames == null ? new ArrayList<String>()
							: reasonNames;
					thirdReasonComments = reasonComments == null ? new ArrayList<String>()
							: reasonComments;
					if (thirdReasonCodes.size() > 0) {
						reasonCode = thirdReasonCodes.get(0);
					} else {
						reasonCode = "";
					}
					// 构造ArrayAdapter对象
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							SaInstallReceiptActivity.this,
							android.R.layout.simple_spinner_item,
							thirdReasonNames);
					// 设置下拉框风格
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// 绑定
					thirdReasonSpinner.setAdapter(adapter);
					thirdReasonSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> arg0,
										View view, int itemNum, long id) {
									// Picking a third-level reason sets the code to submit. If
									// that reason has a non-empty comment, the comment replaces
									// whatever is in the remarks box, including text the user
									// typed.
									reasonCode = thirdReasonCodes.get(itemNum);
									String comment = thirdReasonComments
											.get(itemNum);
									if (comment != null && !comment.equals("")) {
										dealResultEdit.setText(comment);
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
									reasonCode = "";
								}
							});
				}
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}

	private void handleFinishResult(String url, JSONObject json, AjaxStatus status) {
		// Shows a success dialog. Confirming it starts backfill only when material rows were
		// collected and the material table is visible, which in practice means finish mode;
		// otherwise the activity closes.
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject data) throws Exception {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
						SaInstallReceiptActivity.this);
				builder.setMessage(resources
						.getString(R.string.opt_success));
				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (materialList.size() > 0
										&& materialListLayout
												.getVisibility() == View.VISIBLE) { // 如果需要进行回填处理
									fillbackMaterials(materialList,
											staffId, workOrderId);
								} else {
									finish();
								}
							}
						});
				Dialog dialog = builder
						.buildAlertDialog();
				dialog.show();
			}
		};

		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}

	private void handleFillbackResult(String url, JSONObject json,
			AjaxStatus status) {
		// Success, an exception and a result error each show their own message. Confirming closes
		// the activity in all three cases, so the order has already been submitted whether or not
		// backfill worked.
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject data) throws Exception {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
						SaInstallReceiptActivity.this);
				builder.setMessage("回填成功");
				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
				Dialog dialog = builder
						.buildAlertDialog();
				dialog.show();
			}

			@Override
			protected void onException(Exception e) {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
						SaInstallReceiptActivity.this);
				builder.setMessage("回填异常:" + e.getMessage());
				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
				Dialog dialog = builder
						.buildAlertDialog();
				dialog.show();
			}

			@Override
			protected void onResultError(int resultCode, String errorMsg) {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
						SaInstallReceiptActivity.this);
				builder.setMessage("回填失败:" + errorMsg);
				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
				Dialog dialog = builder
						.buildAlertDialog();
				dialog.show();
			}

		};
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 4 copies the scanner's "result" extra into the code field; request code 6
		// fills the remembered material field. Neither branch looks at resultCode; they act only
		// on the returned intent.
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 4) {
			if (intent != null) {
				Bundle extras = intent.getExtras();
				String deviceCode = extras.getString("result");
				deviceCodeEdit.setText(deviceCode);
			}
		} else if (requestCode == 6) {
			if (intent != null && materialEdit != null) {
				Bundle itemData = intent.getExtras();
				String materialId = itemData.getString("materialId");
				String materialName = itemData.getString("materialName");
				// The visible name is only for display; collectMaterials reads the materialId
				// stored as metadata, so a field the user never picked from yields a null
				// MaterialId.
				materialEdit.setText(materialName);
				materialEdit.putMetadata("materialId", materialId);
			}
		}
	}

	/**
	 * 收集用户输入的物料
	 */
	protected boolean collectMaterials() {
		// The loop starts at child 1, so the first child of the table is never read as a material
		// row. Each row becomes a map of MaterialId and the count as a float.
		int rowCount = materialListLayout.getChildCount();
		materialList.clear();
		for (int j = 1; j < rowCount; j++) {
			TableRow curTableRow = (TableRow) materialListLayout.getChildAt(j);
			Map materialMap = new HashMap();
			for (int i = 0; i < curTableRow.getChildCount(); i++) {
				if ("materialEdit".equals(curTableRow.getChildAt(i).getTag())) {
					materialMap.put("MaterialId",
							((MetaEditText) curTableRow.getChildAt(i))
									.getMetadata("materialId"));
				} else if ("mCountEdit".equals(curTableRow.getChildAt(i)
						.getTag())) {
					String mCount = ((EditText) curTableRow.getChildAt(i))
							.getText().toString();
					try {
						// For example, "2.5" is stored as 2.5f, while an empty or non-numeric
						// count makes the method return false. Rows before the bad one are already
						// in materialList, but submit stops there.
						materialMap.put("Mcount", Float.parseFloat(mCount));
					} catch (Exception e) {
						errorMessage = "材料数量必须为数字";
						return false;
					}
				}
			}
			materialList.add(materialMap);
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 1, 2, 3, 5 and 6 map to dialog builders; any other id returns null. These ids are
		// separate from the activity request codes 4 and 6.
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = createPromptDialog(this);
			break;
		case 2:
			dialog = createResultDialog(this);
			break;
		case 3:
			dialog = createNetworkDialog(this);
			break;
		case 5:
			dialog = createMessageDialog(this);
			break;
		case 6:
			dialog = createTimeoutDialog(this);
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Cancelling the wait dialog only dismisses it; any request in flight still runs and its
	 * callback still fires.
	 */
	private Dialog createLoadingDialog() {
		DialogFactory df = new DialogFactory();
		Dialog waitDialog = df.createWaitDialog(SaInstallReceiptActivity.this,resources.getString(R.string.loading_and_wait));
		waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		return waitDialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Only dialog 2 is refreshed before it is shown again; the other dialogs keep the text
		// they were built with.
		switch (id) {
		case 2:
			((AlertDialog) dialog).setMessage(dialogMessage);
			break;
		default:
			break;
		}
	}

	private Dialog createPromptDialog(Context context) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
		builder.setTitle("提示");
		builder.setMessage("备注最大只能有1000个字节！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		return builder.buildAlertDialog();
	}

	private Dialog createResultDialog(Context context) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
		builder.setTitle("提示");
		builder.setMessage(dialogMessage);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		return builder.buildAlertDialog();
	}

	private Dialog createNetworkDialog(Context context) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
		builder.setTitle("警告");
		builder.setMessage("网络中断！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		return builder.buildAlertDialog();
	}

	private Dialog createMessageDialog(Context context) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
		builder.setTitle("提示");
		builder.setMessage(promptMessage);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		return builder.buildAlertDialog();
	}

	private Dialog createTimeoutDialog(Context context) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
		builder.setTitle("警告");
		builder.setMessage("连接服务端超时！！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		return builder.buildAlertDialog();
	}

	private static final String XML_ATTR_OPEN_TAG = "<";
	private static final String XML_ATTR_END_TAG = "</";

	/**
	 * 把map转换为xml
	 * 
	 * @param materialAttrs
	 */
	public String toMaterialXml(Map materialAttrs) {
		// Walks the map's keys and writes each value between an opening and a closing tag named
		// after its key. Values go in through append, that is, as their string form; a Float count
		// of 3 becomes 3.0.
		Set attrNames = materialAttrs.keySet();
		StringBuffer strBuff = null;
		if (attrNames != null && !"".equals(attrNames)) {
			strBuff = new StringBuffer("");
			Iterator<String> it = (Iterator<String>) attrNames.iterator();
			while (it.hasNext()) {
				String tagName = it.next();
				Object tagValue = materialAttrs.get(tagName);
				strBuff.append(XML_ATTR_OPEN_TAG).append(tagName)
						.append(">").append(tagValue)
						.append(XML_ATTR_END_TAG).append(tagName)
						.append(">");
			}
		}
		return strBuff.toString();
	}
}
