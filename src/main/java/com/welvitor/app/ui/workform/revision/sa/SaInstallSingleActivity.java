/*
 * Shows the details of one install-or-move work order and lets the field worker act on it.
 * onCreate reads the order identifiers from the launching Intent's extras and loads the order map
 * through WorkOrderInfoLoader. It then fills the layout's text views, wires the buttons, sets
 * their visibility from the loaded fields, builds the JSON callbacks and queries the feedback
 * list. Remote actions go through createConfirmDialog, whose numeric action code picks a request
 * method; that method shows a fresh wait dialog and posts JSON with a matching callback, which
 * dismisses the dialog and routes the reply through LoginCheckCallback to a ResultHandler. Screens
 * started for a result return to onActivityResult, which closes this screen, refreshes the
 * feedback list or reloads the detail, depending on the request code.
 */
package com.welvitor.app.ui.workform.revision.sa;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.eoms.deal.WorkOrderComparator;
import com.welvitor.app.ui.workform.revision.eoms.deal.WorkOrderInfoLoader;
import com.welvitor.app.ui.workform.revision.kt.AppointOrderKtActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.ChangeAppointApplyActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.ReportOrderActivity;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields are shared state: onCreate's listeners, the request methods and the
 * asynchronous callbacks all read and write them, so a field set in one place, such as logicNum or
 * ipProperty, is what a later request sends.
 */
public class SaInstallSingleActivity extends BaseActivity {
	/**
	 * Switched to "1" by the dial button, together with callTime, when the worker places a call to
	 * the order's contact.
	 */
	String callPhoneFlag = "0";
	Date callTime = null;
	Date unusedDate = null;
	protected String[] trackContents;
	Button resultPerformanceButton,resultSingleButton,resultUpButton,zhcsFunButton;
	private Button orderButton, orderApplyButton, responseButton,
			dialButton,otherInfoButton;
	private TableLayout otherInfoTable;
	private Button reSubmitButton;
	private Button changeLineButton;
	private Button flowButton;
	private Button changePortButton;
	private Button picButton;
	private Button changeXianButton;
	private Button ipPropertyButton;
	private ListView responseListView;
	private String workOrderId;
	private String workOrderCode;
	private String orderCode;
	private String contactPhone;
	private String orderId;
	private String state = "0";
	private String type;
	private String staffId;
	private String areaId;
	private String unusedText = "";
	/**
	 * Tracks the other-information table: "0" while it is hidden, "1" while it is shown. The
	 * toggle listener flips it and sets the button text to match.
	 */
	private String otherInfoShown = "0";
	/**
	 * Copied from the order's performance_time in loadOrderDetail. A non-empty value makes
	 * updateButtonVisibility hide the perform button and show the receipt button instead.
	 */
	String performanceTimeText = "";
	private String pendingText = "";
	private String performanceTime = "";
	/**
	 * Records which of the flow, changeXian, changeLine or changePort buttons was pressed last.
	 * Each of those listeners overwrites it.
	 */
	private String actionTag = "loader";
	/**
	 * Operator identity sent with every device operation. onCreate rebuilds operId from staffId
	 * once the extras are read.
	 */
	private String operId = "", operName = "";
	/**
	 * Order flags read in loadOrderDetail. isFtth is compared with "1" and isZlht with "true".
	 * logicNum is sent both as the line id and as the account. ipProperty holds the order's
	 * current IP property code, and newIpProperty holds the code last chosen in the IP dialog.
	 */
	private String isFtth, iomOrderCode, isZlht, needFocus, logicNum,ipProperty = null,newIpProperty = null;
	/**
	 * A non-empty appointDate means the order already has an appointment, so the screen offers a
	 * change request instead of a new appointment. The change request also passes this value on as
	 * BokTime.
	 */
	private String lanId, appointDate;
	/**
	 * Set only by ipPropertyCallback. Once it is true, the OK button of the success dialog in
	 * handleOperation closes this screen. Until then, device operations leave the worker on the
	 * page.
	 */
	private boolean operationDone = false;
	private boolean changed = false;
	private ArrayList<HashMap<String, Object>> responseItems = null;
	
	/**
	 * Static row map, replaced with a new HashMap for each feedback item before that item is added
	 * to trackList.
	 */
	private static HashMap<String, Object> trackItem;

	/**
	 * Maps each IP stack display name to its code. The codes "0" to "5" equal the positions of the
	 * same names in ipStackNames.
	 */
	private static Map<String,String> ipStackCodes = new HashMap<String,String>(){
		{
			put("公网单栈", "0");
			put("私网单栈", "1");
			put("公网双栈", "2");
			put("私网双栈", "3");
			put("DS-lite", "4");
			put("纯V6", "5");
		}
	};

	/**
	 * The position of each name matters: the IP dialog turns the chosen position into the property
	 * code it sends, so the third name becomes "2".
	 */
	private String[] ipStackNames = {"公网单栈", "私网单栈", "公网双栈",
			"私网双栈", "DS-lite", "纯V6"};
	
	/**
	 * Loads the order detail map for workOrderId. loadOrderDetail calls it directly and uses its
	 * return value on the following lines.
	 */
	WorkOrderInfoLoader orderDetailLoader;
	
	private LinearLayout tempInstallLayout;

	/**
	 * Date and time parts held for the pickers. The picker listeners update them, and
	 * updateDateTimeText formats them into dateTimeEdit.
	 */
	private int hour;
	private int minute;
	private int year;
	private int month;
	private int day;
	private EditText dateTimeEdit;
	
	private Resources resources;
	/**
	 * Replaced by every request method with a newly shown wait dialog. The callbacks dismiss
	 * whichever dialog the field holds when the reply arrives.
	 */
	private Dialog loadingDialog;
	/**
	 * Built in initCallbacks. Each one dismisses the wait dialog and forwards the reply to its own
	 * handler method.
	 */
	private AjaxCallback<JSONObject> feedbackCallback, performanceCallback, operationCallback, ipPropertyCallback, passwordCallback;
	/**
	 * Keeps the confirmation builder created last by any listener.
	 */
	private CommonDialog.DialogBuilder confirmDialog;

	private ArrayList<HashMap<String, Object>> trackList;
	/**
	 * Raw order map from the loader. It stays null until loadOrderDetail runs, and the dial button
	 * checks for that null.
	 */
	private Map orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setupActionBar("装移单详情",true,false);
		orderDetailLoader = new WorkOrderInfoLoader();

		resources = this.getResources();
		// The wait dialog opened here stays up until the first feedback query answers, because
		// feedbackCallback dismisses it.
		loadingDialog = createProgressDialog();
		loadingDialog.show();
		

		// Must come before loadOrderDetail, which looks up the layout's TextViews with
		// findViewById.
		setContentView(R.layout.sa_installsingleactivity);
		tempInstallLayout = (LinearLayout) findViewById(R.id.tempinstallLayout);

		// The extras carry the order identifiers under the keys read below. Without extras, no
		// order detail is loaded.
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			workOrderId = bd.getString("workOrderId");
			workOrderCode = bd.getString("workOrderCode");
			contactPhone = bd.getString("Contact_P");
			staffId = bd.getString("StaffId");
			type = bd.getString("Type");
			areaId = bd.getString("AreaId");
			lanId = bd.getString("Lan_ID");
			orderId = bd.getString("Order_ID");

			Log.i("SaInstallSingleActivity", "workOrderId=" + workOrderId);
			Log.i("SaInstallSingleActivity", "orderId=" + orderId);
			Log.i("SaInstallSingleActivity", "areaId=" + areaId);
			Log.i("SaInstallSingleActivity", "lanId=" + lanId);
			Log.i("SaInstallSingleActivity", "staffId=" + staffId);

			// Runs before any button is wired, so the flags that decide visibility are already set
			// when updateButtonVisibility runs.
			loadOrderDetail();
		}
		// Plain string concatenation, so staffId "42" gives "EBIZ-42", and a missing staffId gives
		// "EBIZ-null".
		operId = "EBIZ-" + staffId;
		operName = "EBIZ";

		resultPerformanceButton = (Button) findViewById(R.id.btn_result_performanceId);
		resultSingleButton = (Button) findViewById(R.id.btn_result_singleId);
		responseButton = (Button) findViewById(R.id.btn_response_singleId);
		orderButton = (Button) findViewById(R.id.install_btn_orderId);
		orderApplyButton = (Button) findViewById(R.id.install_btn_orderApply);
		resultUpButton = (Button) findViewById(R.id.btn_result_upId);

		dialButton = (Button) findViewById(R.id.install_dial_btn);
		reSubmitButton = (Button) findViewById(R.id.install_re_submit_btn);
		changeLineButton = (Button) findViewById(R.id.install_change_line_btn);
		flowButton = (Button) findViewById(R.id.install_qry_flow_btn);
		changePortButton = (Button) findViewById(R.id.install_change_port_btn);
		picButton = (Button) findViewById(R.id.install_take_pic_btn);
		zhcsFunButton = (Button) findViewById(R.id.btn_zhcs_fun);
		changeXianButton = (Button) findViewById(R.id.install_change_xian_btn);
		ipPropertyButton = (Button) findViewById(R.id.btn_change_ip_property_sa);
		otherInfoTable = (TableLayout) findViewById(R.id.install_other_info);
		otherInfoButton = (Button) findViewById(R.id.btn_install_other_info);
		
		
		// Opens a list of self-service device functions. Each choice opens a confirmation dialog
		// that carries its own action code for createConfirmDialog.
		View.OnClickListener zhcsFunListener = new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SaInstallSingleActivity.this)
				.setTitle("自助功能选择")
				.setItems(R.array.zhcs_fun_str,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads the same string array the list displays, so funStr[which] is the
						// tapped label. A label that matches none of the branches below does
						// nothing.
						String[] funStr = getResources().getStringArray(R.array.zhcs_fun_str);
						if("modem恢复出厂设置".equals(funStr[which])){//resetModem
							confirmDialog = createConfirmDialog("是否进行modem恢复",304);
							confirmDialog.buildAlertDialog().show();
						}else if("重启ONU".equals(funStr[which])){//restartOnu
							confirmDialog = createConfirmDialog("是否进行ONU重启",9);
							confirmDialog.buildAlertDialog().show();
						}else if("端口的重启/激活/复位".equals(funStr[which])){//resetPort
							confirmDialog = createConfirmDialog("是否进行端口重启/激活",10);
							confirmDialog.buildAlertDialog().show();
						}else if("用户账号解绑".equals(funStr[which])){//unbindUserAccount
							confirmDialog = createConfirmDialog("是否进行用户帐号解绑",11);
							confirmDialog.buildAlertDialog().show();
						}else if("用户账号密码复位".equals(funStr[which])){//resetAccountPassword
							confirmDialog = createConfirmDialog("是否进行用户帐号密码复位",12);
							confirmDialog.buildAlertDialog().show();
						}else if("ITMS解绑".equals(funStr[which])){//unbindItms
							confirmDialog = createConfirmDialog("是否进行ITMS解绑",14);
							confirmDialog.buildAlertDialog().show();
						}else if("删除在线用户".equals(funStr[which])){//deleteOnlineAccount
							confirmDialog = createConfirmDialog("是否删除在线用户",15);
							confirmDialog.buildAlertDialog().show();
						}
					}
				})
				.show();
			}
		};
		zhcsFunButton.setOnClickListener(zhcsFunListener);
		
		// Shows or hides the other-information table and keeps the button text in step with
		// otherInfoShown.
		View.OnClickListener otherInfoListener = new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (otherInfoShown.equals("0")) {
					otherInfoShown = "1";
					otherInfoButton.setText("隐藏其他信息");
					otherInfoTable.setVisibility(View.VISIBLE);
					// Showing the table also queries the feedback list again, so the responses
					// shown inside it are current.
					refreshResponseList();
				} else {
					otherInfoShown = "0";
					otherInfoButton.setText("显示其他信息");
					otherInfoTable.setVisibility(View.GONE);
				}
				
			}
		};
		otherInfoButton.setOnClickListener(otherInfoListener);

		// Checks for an active network first. If there is one, it asks for confirmation with
		// action 305, which submits the performance. If not, it shows dialog 4, the network
		// warning.
		performanceClickListener = new android.view.View.OnClickListener() {
			public void onClick(View v) {
				ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()) {
					confirmDialog = createConfirmDialog("是否要履约",305);
					confirmDialog.buildAlertDialog().show();
				} else {
					showDialog(4);
				}
			}
		};
		resultPerformanceButton.setOnClickListener(performanceClickListener);

		// Opens the receipt screen with the order's identifiers and flags. Request code 16 makes
		// onActivityResult close this screen when the receipt screen returns.
		receiptClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SaInstallSingleActivity.this,
						SaInstallReceiptActivity.class);
				intent.putExtra("staffId", staffId);
				intent.putExtra("workOrderId", workOrderId);
				intent.putExtra("orderCode", orderCode);
				intent.putExtra("type", type);
				intent.putExtra("areaId", areaId);
				intent.putExtra("isZlht", isZlht);
				intent.putExtra("isFtth", isFtth);
				SaInstallSingleActivity.this.startActivityForResult(intent, 16);
			}
		};
		resultSingleButton.setOnClickListener(receiptClickListener);

		finishClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				SaInstallSingleActivity.this.finish();
			}
		};
		resultUpButton.setOnClickListener(finishClickListener);

		// Opens the appointment screen under request code 300, after the same network check.
		// onActivityResult closes this screen when that screen returns.
		View.OnClickListener orderListener = new android.view.View.OnClickListener() {
			public void onClick(View v) {
				ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()) {

					// 预约
					Bundle bd = new Bundle();
					bd.putSerializable("WorkOrderID", workOrderId);
					bd.putSerializable("WorkOrderCode", workOrderCode);
					bd.putSerializable("ContactPhone", contactPhone);
					bd.putSerializable("OrderID", orderId);
					// 装移单的类型是 10S
					bd.putSerializable("OrderClass", "10S");
					// The appointment screen reads the order from detailParam and the contact from
					// listParamsMap, as the other order lists hand them on.
					bd.putString("detailParam", "WorkOrderID:" + workOrderId + ",WorkOrderCode:" + workOrderCode + ",OrderID:" + orderId);
					// Holds the contact number under ContactMobile, wrapped in a map as
					// listParamsMap.
					HashMap<String, Object> listParams = new HashMap<String, Object>();
					listParams.put("ContactMobile", contactPhone);
					bd.putSerializable("listParamsMap", listParams);

					Intent intent = new Intent(SaInstallSingleActivity.this,
							AppointOrderKtActivity.class);
					intent.putExtras(bd);
					SaInstallSingleActivity.this.startActivityForResult(intent, 300);
				} else {
					showDialog(4);
				}

			}
		};
		orderButton.setOnClickListener(orderListener);

		// Opens the change-of-appointment request under code 301. It passes the current
		// appointment time as BokTime. On return, this screen closes.
		View.OnClickListener changeAppointListener = new android.view.View.OnClickListener() {
			public void onClick(View v) {
				ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()) {
					// 申请改约
					Bundle bd = new Bundle();
					bd.putSerializable("WorkOrderID", workOrderId);
					bd.putSerializable("WorkOrderCode", workOrderCode);
					bd.putSerializable("ContactPhone", contactPhone);
					bd.putSerializable("OrderClass", "10S");
					bd.putSerializable("OrderID", orderId);
					Intent intent = new Intent(SaInstallSingleActivity.this,
							ChangeAppointApplyActivity.class);
					intent.putExtras(bd);

					// 传递原预约时间
					intent.putExtra("BokTime", appointDate);

					SaInstallSingleActivity.this.startActivityForResult(intent,
							301);
				} else {
					showDialog(4);
				}

			}
		};
		orderApplyButton.setOnClickListener(changeAppointListener);
		
		// Opens the FTTH flow view for the IOM order code. It is started without a result, so
		// returning from it leaves this screen as it is.
		flowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionTag = "qryFlow";

				Intent intent = new Intent(SaInstallSingleActivity.this, SaFtthFlowActivity.class);
				intent.putExtra("orderCode", iomOrderCode);
				SaInstallSingleActivity.this.startActivity(intent);
			}
		});
		
		changeXianButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionTag = "changeXian";
				SaInstallSingleActivity.this.changeXian("com.welvitor.android.LoginService", "", logicNum);
				
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(SaInstallSingleActivity.this);
				builder.setMessage("尚未开发,需要对接资源手机终端");
				builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.buildAlertDialog().show();
			}
		});
		
		changeLineButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionTag = "changeLine";
				SaInstallSingleActivity.this.changeLine("com.welvitor.android.LoginService", "", logicNum);
				
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(SaInstallSingleActivity.this);
				builder.setMessage("尚未开发,需要对接资源手机终端");
				builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.buildAlertDialog().show();
			}
		});
		
		// Opens the port change screen for the logical number with type ACT_CHG_PORT. Request code
		// 303 closes this screen when that screen returns.
		changePortButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionTag = "changePort";

				Intent intent = new Intent(SaInstallSingleActivity.this, PortChangeMainActivity.class);
				intent.putExtra("teleno", logicNum);
				intent.putExtra("staffId", staffId);
				intent.putExtra("type", "ACT_CHG_PORT");
				SaInstallSingleActivity.this.startActivityForResult(intent, 303);
			}
		});
		
		// Opens the photo screen for this order. No result is expected.
		picButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SaInstallSingleActivity.this, SaShowPicActivity.class);
				intent.putExtra("orderCode", orderCode);
				intent.putExtra("workOrderId", workOrderId);
				intent.putExtra("staffId", staffId);
				SaInstallSingleActivity.this.startActivity(intent);
			}
		});
		
		// Opens the feedback screen under request code 302. When it returns, onActivityResult
		// refreshes the feedback list instead of closing this screen.
		responseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bd = new Bundle();
				bd.putSerializable("WorkOrderID", workOrderId);
				bd.putSerializable("WorkOrderCode", workOrderCode);
				bd.putSerializable("ContactPhone", contactPhone);
				bd.putSerializable("OrderID", orderId);

				// 进入反馈页面
				Intent intent = new Intent(SaInstallSingleActivity.this,
						ReportOrderActivity.class);
				
				intent.putExtras(bd);

				SaInstallSingleActivity.this.startActivityForResult(intent, 302);
			}
		});
		
		{
			// Records that a call was made and when, then dials the order's contact_p number
			// directly with ACTION_CALL. That intent needs the CALL_PHONE permission.
			View.OnClickListener onDialClickListener = new View.OnClickListener() {
				public void onClick(View view) {
					callPhoneFlag = "1";
					callTime = new Date();
					
					Uri uri;
					// Before the order map is loaded, the fixed fallback number is dialled
					// instead.
					if (orderInfo != null)
						uri = Uri.parse("tel:" + orderInfo.get("contact_p"));
					else
						uri = Uri.parse("tel:00000000");
					
					Intent intent = new Intent("android.intent.action.CALL",
							uri);
					// The call is started as a new task so the dialer runs outside this activity's
					// task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					SaInstallSingleActivity.this.startActivity(intent);
				}
			};
			dialButton.setOnClickListener(onDialClickListener);
		}
		
		{
			// Asks for confirmation with action 13. Once confirmed, createConfirmDialog shows the
			// IP stack choices.
			ipPropertyClickListener = new android.view.View.OnClickListener() {
				public void onClick(View v) {

					confirmDialog = createConfirmDialog("是否更改IP属性",13);
					confirmDialog.buildAlertDialog().show();
				}
			};
			ipPropertyButton.setOnClickListener(ipPropertyClickListener);
			
			// The IP property button stays visible only for the two product codes compared here.
			// Any other product code, or none, hides it.
			String prodCode = (String) orderInfo.get("prod_code");
			if (!"1000143".equals(prodCode)
					&& !"1000150".equals(prodCode)) {
				ipPropertyButton.setVisibility(View.GONE);
			}
		}
		// Visibility depends on the fields loadOrderDetail filled in. initCallbacks must run
		// before refreshResponseList, because queryFeedback passes feedbackCallback to the
		// request.
		updateButtonVisibility();
		initCallbacks();
		refreshResponseList();
	}
	
	/**
	 * Decides which actions the order offers from the fields read in loadOrderDetail. For example,
	 * isFtth "1" shows line change and the flow query and hides port change; any other value does
	 * the reverse.
	 */
	private void updateButtonVisibility() {
		// 设置按钮的可见性
		if (performanceTimeText != null && !performanceTimeText.equals("")) {
			// 履约
			resultPerformanceButton.setVisibility(View.GONE);
			// 执行接单
			resultSingleButton.setVisibility(View.VISIBLE);
		} else {
			resultPerformanceButton.setVisibility(View.VISIBLE);
			resultSingleButton.setVisibility(View.GONE);
		}

		// Only one of the two appointment buttons is hidden here; the other keeps whatever
		// visibility the layout gives it.
		if (appointDate != null && !"".equals(appointDate)) {
			orderButton.setVisibility(View.GONE);// 预约
		} else {
			orderApplyButton.setVisibility(View.GONE);// 申请改约
		}

		if ("1".equals(isFtth)) {
			changePortButton.setVisibility(View.GONE);// 改端口
			changeLineButton.setVisibility(View.VISIBLE);// 调线
			flowButton.setVisibility(View.VISIBLE);// 查询流程
		} else {
			changePortButton.setVisibility(View.VISIBLE);
			changeLineButton.setVisibility(View.GONE);
			flowButton.setVisibility(View.GONE);
		}

		if ("true".equals(isZlht)) {
			changeXianButton.setVisibility(View.VISIBLE);
		} else {
			changeXianButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Loads the order map and copies each value into its TextView. It also stores the fields that
	 * other methods rely on: orderCode, logicNum, performanceTimeText and appointDate. Labels
	 * built by concatenation show "null" when a key is missing, except where a null check
	 * substitutes an empty string.
	 */
	private void loadOrderDetail(){
		Map orderInfo = orderDetailLoader.loadOrderDetails(workOrderId, this);

		// The field is set before anything else so the dial button and the product-code check in
		// onCreate can use this map.
		this.orderInfo=orderInfo;
		needFocus = (String) orderInfo.get("is_need_focus");
		isFtth = (String) orderInfo.get("is_ftth");
		iomOrderCode = (String) orderInfo.get("iom_order_code");
		isZlht = (String) orderInfo.get("is_Flow_Zlht");
		ipProperty = (String) orderInfo.get("ip_property");
		Log.i("SaInstallSingleActivity", "is_ftth:" + isFtth);
		Log.i("SaInstallSingleActivity", "iomOrderCode:" + iomOrderCode);
		Log.i("SaInstallSingleActivity", "isFlowZlht:" + isZlht);

		((TextView) findViewById(R.id.install_order_code)).setText((String) orderInfo
				.get("order_code"));
		// Passed on to the receipt and photo screens.
		orderCode = (String) orderInfo.get("order_code");
		Log.i("SaInstallSingleActivity", "orderCode:" + orderCode);
		// 工单等级
		((TextView) findViewById(R.id.install_order_level)).setText((String) orderInfo
				.get("order_level"));
		((TextView) findViewById(R.id.install_applic_date)).setText((String) orderInfo
				.get("applic_date"));

		((TextView) findViewById(R.id.install_appoin_date)).setText((String) orderInfo
				.get("appoin_date")); // 预约时间
		((TextView) findViewById(R.id.install_logic_num)).setText("逻辑号码: "
				+ (String) orderInfo.get("logic_num"));
		// Becomes the line id and account sent with every device operation.
		logicNum = (String) orderInfo.get("logic_num");
		((TextView) findViewById(R.id.install_phy_num)).setText("物理号码: "
				+ (String) orderInfo.get("phy_num"));
		((TextView) findViewById(R.id.install_accep_u)).setText((String) orderInfo
				.get("accep_u"));
		((TextView) findViewById(R.id.install_accep_d)).setText((String) orderInfo
				.get("accep_d"));
		((TextView) findViewById(R.id.install_accep_r)).setText((String) orderInfo
				.get("accep_r"));
		((TextView) findViewById(R.id.applic_date)).setText((String) orderInfo
				.get("applic_date"));
		((TextView) findViewById(R.id.install_cust_name)).setText("用户名: "
				+ (String) orderInfo.get("cust_name"));
		((TextView) findViewById(R.id.install_contact_p)).setText("联系电话: "
				+ (String) orderInfo.get("contact_p"));

		((TextView) findViewById(R.id.install_cust_level)).setText((String) orderInfo.get("cust_level"));
		((TextView) findViewById(R.id.install_user_level)).setText((String) orderInfo.get("user_level"));
		((TextView) findViewById(R.id.install_cust_brand)).setText((String) orderInfo.get("cust_brand"));
		((TextView) findViewById(R.id.install_contact)).setText("联系人: "+ (String) orderInfo.get("contact"));
		((TextView) findViewById(R.id.user_ip_property_name)).setText("用户IP属性: "+ (String) orderInfo.get("user_ip_property_name"));
		((TextView) findViewById(R.id.device_ip_property_name)).setText("设备IP属性: "+ (String) orderInfo.get("device_ip_property_name"));
		((TextView) findViewById(R.id.install_zj_addr)).setText("装机地址: "+ (String) orderInfo.get("zj_addr"));
		((TextView) findViewById(R.id.install_busin_type)).setText((String) orderInfo
				.get("busin_type"));

		((TextView) findViewById(R.id.install_sip_pass)).setText((String) orderInfo.get("sip_password"));

		((TextView) findViewById(R.id.install_natur)).setText((String) orderInfo
				.get("natur"));
		((TextView) findViewById(R.id.install_access_mode)).setText((String) orderInfo
				.get("access_mode"));
		((TextView) findViewById(R.id.install_access_type)).setText((String) orderInfo
				.get("access_type"));
		((TextView) findViewById(R.id.install_broa_acco)).setText("宽带账号: "
				+ (String) orderInfo.get("broa_acco"));
		((TextView) findViewById(R.id.install_broa_pass)).setText("宽带密码: "
				+ (String) orderInfo.get("broa_pass"));
		((TextView) findViewById(R.id.install_broa_rate)).setText((String) orderInfo
				.get("broa_rate"));
		((TextView) findViewById(R.id.install_charge)).setText((String) orderInfo
				.get("charge"));
		((TextView) findViewById(R.id.install_iptv_password)).setText("IPTV密码: "
				+ ((String) orderInfo.get("iptvPassword")==null?"":(String) orderInfo.get("iptvPassword")));
		((TextView) findViewById(R.id.install_rela_num)).setText((String) orderInfo
				.get("rela_num"));
		((TextView) findViewById(R.id.install_busin_pass)).setText("商务领航密码: "
				+ (String) orderInfo.get("busin_pass"));
		
		((TextView)findViewById(R.id.install_devcod_new)).setText((String) orderInfo.get("devcod_new"));
		((TextView)findViewById(R.id.install_devcod_old)).setText((String) orderInfo.get("devcod_old"));
		((TextView)findViewById(R.id.install_phycod_new)).setText((String) orderInfo.get("phycode_new"));
		((TextView)findViewById(R.id.install_phycod_old)).setText((String) orderInfo.get("phycode_old"));
		
		// The text from here down to the OBD name uses a null check, so a missing value shows only
		// the label.
		TextView installExchName = (TextView)findViewById(R.id.install_exchName);
		String exchName = (String) orderInfo.get("exchName");
		installExchName.setText("局向名称: " + (exchName == null ? "":exchName));
		
		TextView installNetAcco = (TextView)findViewById(R.id.install_netAcco);
		String netAcco = (String) orderInfo.get("netAcco");
		installNetAcco.setText("上网账号: " + (netAcco == null ? "":netAcco));
		
		TextView installRangeAdr = (TextView)findViewById(R.id.install_rangeAdr);
		String rangeAdr = (String) orderInfo.get("rangeAdr");
		installRangeAdr.setText("范围地址: " + (rangeAdr == null ? "":rangeAdr));
		
		TextView installOdbName = (TextView)findViewById(R.id.install_odbName);
		String odbName = (String) orderInfo.get("odbName");
		installOdbName.setText("分光分纤设备/OBD名称: " + (odbName == null ? "":odbName));
		
		TextView installOltSbIpAdr = (TextView)findViewById(R.id.install_oltSbIpAdr);
		installOltSbIpAdr.setText((String) orderInfo.get("oltSbIpAdr"));

		((TextView) findViewById(R.id.sectype_new)).setText((String) orderInfo
				.get("sectype_new"));

		((TextView) findViewById(R.id.sectype_old)).setText((String) orderInfo
				.get("sectype_old"));

		((TextView) findViewById(R.id.row_new)).setText("横列(新): "
				+ (String) orderInfo.get("row"));
		((TextView) findViewById(R.id.row_old)).setText((String) orderInfo
				.get("row_old"));
		((TextView) findViewById(R.id.line_new)).setText((String) orderInfo
				.get("line"));
		((TextView) findViewById(R.id.line_old)).setText((String) orderInfo
				.get("line_old"));
		((TextView) findViewById(R.id.au_row)).setText((String) orderInfo
				.get("au_row"));
		((TextView) findViewById(R.id.au_row_old)).setText((String) orderInfo
				.get("au_row_old"));
		((TextView) findViewById(R.id.da_row)).setText("数据横列(新): "
				+ (String) orderInfo.get("da_row"));
		((TextView) findViewById(R.id.da_row_old)).setText((String) orderInfo
				.get("da_row_old"));
		((TextView) findViewById(R.id.broa_port)).setText("宽带端口(新): "
				+ (String) orderInfo.get("broa_port"));
		((TextView) findViewById(R.id.broa_port_old)).setText((String) orderInfo
				.get("broa_port_old"));
		((TextView) findViewById(R.id.term_inf)).setText((String) orderInfo
				.get("term_inf"));
		((TextView) findViewById(R.id.spli_dw_port)).setText((String) orderInfo
				.get("spli_dw_port"));
		((TextView) findViewById(R.id.term_up_port)).setText((String) orderInfo
				.get("term_up_port"));
		((TextView) findViewById(R.id.lo_sn_num)).setText("LOID号或SN号: "
				+ (String) orderInfo.get("lo_sn_num"));
		((TextView) findViewById(R.id.link_inf)).setText((String) orderInfo
				.get("link_inf"));
		((TextView) findViewById(R.id.link_inf_old)).setText((String) orderInfo
				.get("link_inf_old"));

		((TextView) findViewById(R.id.adsl_test)).setText((String) orderInfo
				.get("adsl_test"));
		((TextView) findViewById(R.id.jbox_inf)).setText((String) orderInfo
				.get("jbox_inf"));
		((TextView) findViewById(R.id.link_inf_new)).setText((String) orderInfo
				.get("link_inf_new"));

		((TextView) findViewById(R.id.install_sip_pass)).setText("SIP电话密码: "
				+ (String) orderInfo.get("sip_password"));

		((TextView) findViewById(R.id.performance_time)).setText((String) orderInfo
				.get("performance_time"));
		// Read again by updateButtonVisibility to choose between the perform and receipt buttons.
		performanceTimeText=(String) orderInfo.get("performance_time");
		((TextView) findViewById(R.id.device_class)).setText((String) orderInfo
				.get("device_class"));
		((TextView) findViewById(R.id.device_source)).setText((String) orderInfo
				.get("device_source"));
		// Set last. updateButtonVisibility decides from it whether to offer a new appointment or a
		// change request.
		appointDate=(String) orderInfo.get("appoin_date");
	}
	
	/**
	 * Builds the callbacks the request methods hand to query.ajax. Each one casts the reply to
	 * JSONObject and calls its own handleResult.
	 */
	private void initCallbacks(){
		feedbackCallback = new JsonAjaxCallback() {
			public void callback(String url, Object object, AjaxStatus status) {
				handleResult(url,(JSONObject) object,status);
			}
			
			public void handleResult(String url, JSONObject object, AjaxStatus status){
				// The feedback list is handled before the wait dialog is dismissed, so the dialog
				// covers the list update.
				submitCallRecord(url,object,status);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
		
		performanceCallback = new JsonAjaxCallback() {
			public void callback(String url, Object object, AjaxStatus status) {
				handleResult(url,(JSONObject) object,status);
			}
			
			public void handleResult(String url, JSONObject object, AjaxStatus status){
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				handlePerformance(url,object,status);
			}
		};
		
		ipPropertyCallback = new JsonAjaxCallback() {
			public void callback(String url, Object object, AjaxStatus status) {
				handleResult(url,(JSONObject) object,status);
			}
			
			public void handleResult(String url, JSONObject object, AjaxStatus status){
				// The flag is set before handleOperation runs, so the success dialog's OK button
				// closes the screen after an IP property change.
				operationDone=true;
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				handleOperation(url,object,status);
			}
		};
		
		operationCallback = new JsonAjaxCallback() {
			public void callback(String url, Object object, AjaxStatus status) {
				handleResult(url,(JSONObject) object,status);
			}
			
			public void handleResult(String url, JSONObject object, AjaxStatus status){
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				handleOperation(url,object,status);
			}
		};
		
		passwordCallback = new JsonAjaxCallback() {
			public void callback(String url, Object object, AjaxStatus status) {
				handleResult(url,(JSONObject) object,status);
			}
			
			public void handleResult(String url, JSONObject object, AjaxStatus status){
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				handlePasswordReset(url,object,status);
			}
		};
	}
	
	/**
	 * Looks up the list view before sending the query. submitCallRecord later sets its adapter on
	 * this field.
	 */
	public void refreshResponseList(){
		responseListView = (ListView) findViewById(R.id.response_install_list_view);
		queryFeedback(staffId, workOrderId);
	}

	/**
	 * Formats the picker values as year-month-day hour:minute:00 with zero padding. The month from
	 * the picker starts at zero, so month 0 shows as "01". Hour 7 and minute 5 show as "07:05".
	 */
	private void updateDateTimeText() {
		// 更新显示
		dateTimeEdit.setText(new StringBuilder()
				.append(year)
				.append("-")
				.append((month + 1) < 10 ? "0" + (month + 1)
						: (month + 1))
				.append("-")
				.append((day < 10) ? "0" + day : day)
				.append(" ")
				.append((hour < 10) ? "0" + hour : hour)
				.append(":")
				.append((minute < 10) ? "0" + minute : minute)
				.append(":00"));
	}

	/**
	 * DatePicker的监听事件
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Stores the picked year, zero-based month and day, then redraws the text.
		public void onDateSet(DatePicker view, int year, int month,
				int monthDay) {
			// 更改年月日
			SaInstallSingleActivity.this.year = year;
			SaInstallSingleActivity.this.month = month;
			SaInstallSingleActivity.this.day = monthDay;

			// 更新显示
			updateDateTimeText();
		}
	};

	/**
	 * TimePicker的监听事件
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		// Stores the picked hour and minute in 24-hour form, then redraws the text.
		public void onTimeSet(TimePicker view, int hour, int minute) {
			// 更改时分
			SaInstallSingleActivity.this.hour = hour;
			SaInstallSingleActivity.this.minute = minute;

			// 更新显示
			updateDateTimeText();
		}
	};
	
	/**
	 * Builds the dialogs requested through showDialog. Ids 100 and 101 are the date and time
	 * pickers, 2 is the timeout warning and 4 is the network warning. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 100:
			// 弹出日期对话框
			dialog = new DatePickerDialog(this, // 上下文
					dateSetListener, // 点击确定后执行的监听事件
					year, month, day); // 初始化的年月日
			break;
		case 101:
			// 弹出时间对话框
			dialog = new TimePickerDialog(this, timeSetListener, hour, minute,
					true);
			break;
		case 2:
			dialog = createTimeoutDialog(this);
			break;
		case 4:
			dialog = createNetworkDialog(this);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * The listener fields are assigned in onCreate. Until then they are null.
	 */
	View.OnClickListener performanceClickListener = null;

	View.OnClickListener receiptClickListener = null;

	View.OnClickListener ipPropertyClickListener = null;

	View.OnClickListener finishClickListener = null;
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void changeXian(String serviceName, String token, String logicNum) {
		// 尚未开发
	}

	public void changeLine(String serviceName, String token, String logicNum) {
		// 尚未开发
	}

	/**
	 * Submits the performance of the order. StaffId comes from the session, not from the staffId
	 * parameter. The reply goes to handlePerformance.
	 */
	public void submitPerformance(String staffId, String workOrderId) {
		// If building the JSON fails, the empty map stays in place and the request is still sent
		// without parameters.
		Map<String, Object> params = Collections.emptyMap();
		JSONObject request = new JSONObject();

		try {
			loadingDialog = createProgressDialog();
			loadingDialog.show();
			request.put("StaffId", SessionManager.getInstance().getStaffInfo().getStaffId());
			request.put("WorkOrderID", workOrderId);
			params = RequestBuilder.createParams(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("SaInstallSingleActivity", "请求参数json:" + request.toString());
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/performance/submit",
				params, JSONObject.class, performanceCallback);

	}

	/**
	 * Sends the newly chosen IP property code with a fixed comment. ipPropertyCallback sets
	 * operationDone, so the success dialog closes the screen.
	 */
	public void changeIpProperty(String staffId, String workOrderId,
			String ipProperty) {
		Map<String, Object> params = Collections.emptyMap();
		JSONObject request = new JSONObject();

		try {
			loadingDialog = createProgressDialog();
			loadingDialog.show();
			request.put("StaffId", SessionManager.getInstance().getStaffInfo().getStaffId());
			request.put("WorkOrderID", workOrderId);
			request.put("Comments", "在途改IP属性");
			request.put("IpProperty", ipProperty);
			params = RequestBuilder.createParams(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("SaInstallSingleActivity", "请求参数json:" + request.toString());
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/change/ipproperty/submit",
				params, JSONObject.class, ipPropertyCallback);
	}

	/**
	 * Requests a modem factory reset for the line. lanId goes in NativeId, and the reply is shown
	 * through handleOperation.
	 */
	public void resetModem(String lineId, String operId, String operName,
			String workOrderId) {
		Map<String, Object> params = Collections.emptyMap();
		JSONObject request = new JSONObject();

		try {
			loadingDialog = createProgressDialog();
			loadingDialog.show();
			request.put("LineId", lineId);
			request.put("OperId", operId);
			request.put("OperName", operName);
			request.put("NativeId", lanId);
			request.put("StaffId", SessionManager.getInstance().getStaffInfo().getStaffId());
			request.put("WorkOrderID", workOrderId);
			request.put("Comments", "modem恢复出厂设置");
			params = RequestBuilder.createParams(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("SaInstallSingleActivity", "请求参数json:" + request.toString());
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/config/reset/submit",
				params, JSONObject.class, operationCallback);
	}

	/**
	 * Requests an ONU restart with the same line, operator and NativeId fields as the modem reset,
	 * but at its own endpoint.
	 */
	public void restartOnu(String lineId, String operId, String operName,
			String workOrderId) {
		Map<String, Object> params = Collections.emptyMap();
		JSONObject request = new JSONObject();

		try {
			loadingDialog = createProgressDialog();
			loadingDialog.show();
			request.put("StaffId", SessionManager.getInstance().getStaffInfo().getStaffId());
			request.put("WorkOrderID", workOrderId);
			request.put("Comments", "重启ONU");
			request.put("LineId", lineId);
			request.put("OperId", operId);
			request.put("OperName", operName);
			request.put("NativeId", lanId);
			params = RequestBuilder.createParams(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("SaInstallSingleActivity", "请求参数json:" + request.toString());
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/onu/restart/submit",
				params, JSONObject.class, operationCallback);

	}

	/**
	 * Requests a port restart or activation with the same field set as the ONU restart.
	 */
	public void resetPort(String lineId, String operId, String operName,
			String workOrderId) {
		Map<String, Object> params = Collections.emptyMap();
		JSONObject request = new JSONObject();

		try {
			loadingDialog = createProgressDialog();
			loadingDialog.show();
			request.put("StaffId", SessionManager.getInstance().getStaffInfo().getStaffId());
			request.put("WorkOrderID", workOrderId);
			request.put("Comments", "端口的重启/激活");
			request.put("LineId", lineId);
			request.put("OperId", operId);
			request.put("OperName", operName);
			request.put("NativeId", lanId);
			params = RequestBuilder.createParams(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("SaInstallSingleActivity", "请求参数json:" + request.toString());
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/port/redo/submit",
				params, JSONObject.class, operationCallback);

	}

	/**
	 * Unbinds the account, which is sent under Account and is the logical number passed in by
	 * createConfirmDialog, with a fixed ProductId.
	 */
	public void unbindUserAccount(String account, String operId,
			String operName, String workOrderId) {

		Map<String, Object> params = Collections.emptyMap();
		JSONObject request = new JSONObject();

		try {
			loadingDialog = createProgressDialog();
			loadingDialog.show();
			request.put("StaffId", SessionManager.getInstance().getStaffInfo().getStaffId());
			request.put("WorkOrderID", workOrderId);
			request.put("Comments", "用户账号解绑");
			request.put("ProductId", "1000143");
			request.put("Account", account);
			request.put("OperId", operId);
			request.put("OperName", operName);
			request.put("NativeId", lanId);
			params = RequestBuilder.createParams(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("SaInstallSingleActivity", "请求参数json:" + request.toString());
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/account/bindAccount/submit",
				params, JSONObject.class, operationCallback);

	}

	/**
	 * Uses the same endpoint as unbindUserAccount but adds LineType and a fixed Password. The
	 * reply goes to passwordCallback, whose success message states the new password.
	 */
	public void resetAccountPassword(String account, String operId,
			String operName, String workOrderId) {

		Map<String, Object> params = Collections.emptyMap();
		JSONObject request = new JSONObject();

		try {
			loadingDialog = createProgressDialog();
			loadingDialog.show();
			request.put("StaffId", SessionManager.getInstance().getStaffInfo().getStaffId());
			request.put("WorkOrderID", workOrderId);
			request.put("Comments", "用户账号密码复位");
			request.put("LineType", "3");
			request.put("ProductId", "1000143");
			request.put("Password", "888888");
			request.put("Account", account);
			request.put("OperId", operId);
			request.put("OperName", operName);
			request.put("NativeId", lanId);
			params = RequestBuilder.createParams(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("SaInstallSingleActivity", "请求参数json:" + request.toString());
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/account/bindAccount/submit",
				params, JSONObject.class, passwordCallback);

	}

	/**
	 * Requests ITMS unbinding with the line, operator and NativeId fields.
	 */
	public void unbindItms(String lineId, String operId, String operName,
			String workOrderId) {

		Map<String, Object> params = Collections.emptyMap();
		JSONObject request = new JSONObject();

		try {
			loadingDialog = createProgressDialog();
			loadingDialog.show();
			request.put("StaffId", SessionManager.getInstance().getStaffInfo().getStaffId());
			request.put("WorkOrderID", workOrderId);
			request.put("Comments", "ITMS解绑");
			request.put("LineId", lineId);
			request.put("OperId", operId);
			request.put("OperName", operName);
			request.put("NativeId", lanId);
			params = RequestBuilder.createParams(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("SaInstallSingleActivity", "请求参数json:" + request.toString());
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/unbind/submit",
				params, JSONObject.class, operationCallback);

	}

	/**
	 * Asks the server to drop the online session of the line. It sends LineType and ProductId
	 * alongside the line fields.
	 */
	public void deleteOnlineAccount(String lineId, String operId,
			String operName, String workOrderId) {

		Map<String, Object> params = Collections.emptyMap();
		JSONObject request = new JSONObject();

		try {
			loadingDialog = createProgressDialog();
			loadingDialog.show();
			request.put("StaffId", SessionManager.getInstance().getStaffInfo().getStaffId());
			request.put("WorkOrderID", workOrderId);
			request.put("Comments", "删除在线用户");
			request.put("LineType", "3");
			request.put("LineId", lineId);
			request.put("ProductId", "1000143");
			request.put("OperId", operId);
			request.put("OperName", operName);
			request.put("NativeId", lanId);
			params = RequestBuilder.createParams(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("SaInstallSingleActivity", "请求参数json:" + request.toString());
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/account/delete/submit",
				params, JSONObject.class, operationCallback);

	}
	
	/**
	 * Request codes 300, 301, 303 and 16 close this screen whatever the result code. Code 302, the
	 * feedback screen, only refreshes the list. Any other code reloads the order detail.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("SaInstallSingleActivity", "requestCode=" + requestCode);
		if (requestCode == 300 || requestCode == 301 || requestCode == 303 || requestCode == 16) {
			this.finish();
		} else if (requestCode == 302) {
			this.refreshResponseList();
		} else {
			this.loadOrderDetail();
		}
	}
	
	/**
	 * Posts the staff and work order ids to the feedback query. If staffId is null, nothing is
	 * sent.
	 */
	public void queryFeedback(String staffId, String workOrderId) {
		if (staffId != null) {
			JSONObject request = new JSONObject();
			Map<String, Object> params = Collections.emptyMap();
			try {
				request.put("StaffId", staffId);
				request.put("WorkOrderID", workOrderId);
				params = RequestBuilder.createParams(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("SaInstallSingleActivity", "请求参数json:" + request.toString());
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/feedback/query", params,
					JSONObject.class, feedbackCallback);
		}
	}


	/**
	 * Turns the feedback reply into list rows. The reply and a ResultHandler go to
	 * LoginCheckCallback.handleResponse, and onSuccess below reads the RETURN_LIST array.
	 */
	private void submitCallRecord(String url, JSONObject jObject, AjaxStatus status){
		ResultHandler handler=new ResultHandler(this){
			@Override
			protected void onSuccess(JSONObject retJsonObj) throws Exception {
				JSONArray array = retJsonObj.optJSONArray("RETURN_LIST");
				trackList = new ArrayList<HashMap<String, Object>>();
				// An empty array leaves the list view's previous adapter in place.
				if(array.length() > 0){
					trackContents = new String[array.length()];
					
					for (int i = 0; i < array.length(); i++){
						JSONObject item = array.getJSONObject(i);
						trackItem = new HashMap<String, Object>();//声明一个HashMap
						trackItem.put("TRACKCONTENT", item.getString("TrackContent"));
						trackItem.put("TRACKSTAFFNAME", item.getString("TrackStaffName"));
						trackItem.put("TRACKDATE", item.getString("TrackDate"));
						trackList.add(trackItem);
					}
					if (trackList != null) {
						WorkOrderComparator comparator = new WorkOrderComparator();
						// The rows are ordered by WorkOrderComparator before they are bound.
						Collections.sort(trackList, comparator);
					// Each row binds staff name, content and date to the three TextViews, in the
					// order of the key and id arrays.
					SimpleAdapter simpleAdapter = new SimpleAdapter(
							SaInstallSingleActivity.this, trackList, R.layout.sa_list_installresponseitem,
							new String[] {"TRACKSTAFFNAME","TRACKCONTENT","TRACKDATE"},
							new int[] { R.id.ResponseId,R.id.ResponseContent,R.id.ResponseDate});
					responseListView.setAdapter(simpleAdapter);
					}
				}
			}

			protected void onResultError(int code, String message)
			{
				super.onResultError(code, message);
			}
		};
		LoginCheckCallback loginCheckCallback=new LoginCheckCallback(this);
		loginCheckCallback.handleResponse(url, jObject, status,handler);
	}
	
	/**
	 * On success, hides the perform button, shows the feedback button and confirms the operation
	 * in a dialog.
	 */
	private void handlePerformance(String url, JSONObject jObject, AjaxStatus status){
		ResultHandler handler=new ResultHandler(this){
			@Override
			protected void onSuccess(JSONObject retJsonObj) throws Exception {
				((TextView) findViewById(R.id.performance_time)).setText(performanceTime);
				resultPerformanceButton.setVisibility(View.GONE);
				responseButton.setVisibility(View.VISIBLE);
				
				new DialogFactory().createConfirmDialog(SaInstallSingleActivity.this, "操作提示", "操作成功", "确定").show();
			}

			protected void onResultError(int code, String message)
			{
				super.onResultError(code, message);
			}
		};
		LoginCheckCallback loginCheckCallback=new LoginCheckCallback(this);
		loginCheckCallback.handleResponse(url, jObject, status,handler);
	}
	
	/**
	 * On success, shows the feedback button and a success dialog. Its OK button closes the screen
	 * only when operationDone is set.
	 */
	private void handleOperation(String url, JSONObject jObject, AjaxStatus status){
		ResultHandler handler=new ResultHandler(this){
			@Override
			protected void onSuccess(JSONObject retJsonObj) throws Exception {
				responseButton.setVisibility(View.VISIBLE);
				
				new CommonDialog.DialogBuilder(SaInstallSingleActivity.this)
		        .setMessage("操作成功")
		        .setPositiveButton("确定", new DialogInterface.OnClickListener(){
		            public void onClick(DialogInterface dlg, int which) {
		            	if (operationDone) {
		            		SaInstallSingleActivity.this.finish();
		            	}
		            }
		        })
		        .buildAlertDialog()
		        .show();
			}

			protected void onResultError(int code, String message)
			{
				super.onResultError(code, message);
			}
		};
		LoginCheckCallback loginCheckCallback=new LoginCheckCallback(this);
		loginCheckCallback.handleResponse(url, jObject, status,handler);
	}
	
	/**
	 * On success, shows a dialog that states the password the reset applied.
	 */
	private void handlePasswordReset(String url, JSONObject jObject, AjaxStatus status){
		ResultHandler handler=new ResultHandler(this){
			@Override
			protected void onSuccess(JSONObject retJsonObj) throws Exception {
				new DialogFactory().createConfirmDialog(SaInstallSingleActivity.this, "操作提示", "操作成功,密码已经重置为:888888", "确定").show();
			}

			protected void onResultError(int code, String message)
			{
				super.onResultError(code, message);
			}
		};
		LoginCheckCallback loginCheckCallback=new LoginCheckCallback(this);
		loginCheckCallback.handleResponse(url, jObject, status,handler);
	}
	
	/**
	 * Builds the wait dialog with the loading text. Cancelling it dismisses it.
	 */
	private Dialog createProgressDialog(){
		Dialog dialog = new DialogFactory().createWaitDialog(this, resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		finish();
	}

	/**
	 * Warning dialog for a server timeout, built for id 2 of onCreateDialog. Its button only
	 * dismisses it.
	 */
	private Dialog createTimeoutDialog(Context context) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
				context);
		builder.setTitle("警告");
		builder.setMessage("连接服务端超时！！");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		return builder.buildAlertDialog();
	}

	/**
	 * Warning dialog for a lost network, built for id 4 and shown by the listeners that check
	 * connectivity first.
	 */
	private Dialog createNetworkDialog(Context context) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
				context);
		builder.setTitle("警告");
		builder.setMessage("网络中断！");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return builder.buildAlertDialog();
	}
	
	/**
	 * Builds a yes/no dialog whose confirm button dispatches on the action code. 304 resets the
	 * modem, 305 submits the performance and 13 opens the IP choice. 9, 10, 11, 12, 14 and 15
	 * restart the ONU, reset the port, unbind the account, reset the password, unbind ITMS and
	 * delete the online user.
	 */
	private CommonDialog.DialogBuilder createConfirmDialog(
			String message,final int action) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
				SaInstallSingleActivity.this);
		builder.setMessage(message);
		builder.setPositiveButtonResId(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The confirmation closes before the request method opens its own wait
						// dialog.
						dialog.dismiss();
						if (304==action) {
							SaInstallSingleActivity.this.resetModem(logicNum, operId, operName, workOrderId);
						}else if (305==action) {
							SaInstallSingleActivity.this.submitPerformance(staffId, workOrderId);
						}else if (13==action) {
							// Preselects the order's current property. Null or empty selects the
							// first entry, "3" selects the fourth, and a value that fails parsing
							// falls back to 0.
							int index = 0;
							try {
								index = (ipProperty == null || "".equals(ipProperty)) ? 0:Integer.parseInt(ipProperty);
							} catch (Exception e) {
								e.printStackTrace();
							}
							new AlertDialog.Builder(SaInstallSingleActivity.this)
							.setTitle("选择用户IP属性")
							.setSingleChoiceItems(ipStackNames, index,   
								    new DialogInterface.OnClickListener() {   
								        public void onClick(DialogInterface dialog, int which) {   
								        	// The chosen position becomes the code string, so
								        	// picking the fifth name gives "4". That string is
								        	// compared with the order's current code.
								        	String newProperty = "" + which;
								        	if (newProperty == null || newProperty.equals(ipProperty)) {
								        		new DialogFactory().createConfirmDialog(SaInstallSingleActivity.this, "操作提示", "当前选择的Ip属性和工单的Ip属性相同,不需要更改", "确定").show();
								        		dialog.dismiss();
								        	}else {
								        		// Kept in newIpProperty and sent through
								        		// changeIpProperty. The choice dialog closes right
								        		// after the request starts.
								        		newIpProperty = newProperty;
								        		
									        	SaInstallSingleActivity.this.changeIpProperty(staffId, workOrderId, newIpProperty); 
									        	dialog.dismiss();
								        	}
								        }   
								    }).show();
						}else if (9==action) {
							SaInstallSingleActivity.this.restartOnu(logicNum, operId, operName, workOrderId);
						}else if (10==action) {
							SaInstallSingleActivity.this.resetPort(logicNum, operId, operName, workOrderId);
						}else if (11==action) {
							SaInstallSingleActivity.this.unbindUserAccount(logicNum, operId, operName, workOrderId);
						}else if (12==action) {
							SaInstallSingleActivity.this.resetAccountPassword(logicNum, operId, operName, workOrderId);
						}else if (14==action) {
							SaInstallSingleActivity.this.unbindItms(logicNum, operId, operName, workOrderId);
						}else if (15==action) {
							SaInstallSingleActivity.this.deleteOnlineAccount(logicNum, operId, operName, workOrderId);
						}
					}
				});
		// Cancel only closes the dialog, so no request is sent.
		builder.setNegativeButtonResId(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		return builder;
	}
	
}
