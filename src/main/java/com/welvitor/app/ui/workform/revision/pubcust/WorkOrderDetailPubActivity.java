/*
 * Shows the details of one public-customer work order and offers follow-up actions on it. onCreate
 * reads the OrderID extra, binds the views, builds the shared AJAX callback and then requests the
 * detail; that order matters because loadDetail passes the callback field to the request. The
 * reply goes through the callback, which closes the loading dialog, into submitCallRecord, where a
 * ResultHandler copies the first detail record into the text views. Four headed sections fold and
 * unfold on tap, each tracked by its own flag, and the action-bar menu button opens a dialog whose
 * entries start other screens for a result, forwarding this screen's extras.
 */
package com.welvitor.app.ui.workform.revision.pubcust;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.bz.AcceptOrderFaultBzActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.kt.CancelOrderKtActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.ToSendActivity;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公众客户的详情页面
 */
@SuppressLint("NewApi")
public class WorkOrderDetailPubActivity extends BaseActivity {

	/** 活动名称 */
	private static String className = WorkOrderDetailPubActivity.class.getName();

	/**
	 * The text views from here through faultDesTv, like those further down, are bound in initViews
	 * and filled only in submitCallRecord from the matching keys of the detail record.
	 */
	private TextView custLinkTv;
	private TextView custLinkTelTv;
	private TextView custDepartTv;
	private TextView senderTv ; // 派单人
	private TextView senderDepartTv; // 派单单位
	private TextView isOverTv;//工单是否超时
	private TextView sendTargetTv;//派单目标
	private TextView faultKindTv;
	private TextView faultTimeTv;
	private TextView limitTimeTv;
	private TextView faultDesTv;

	/**
	 * Taken from the OrderID extra in onCreate and sent as the OrderID of the detail query; the
	 * WorkOrderID extra is only logged.
	 */
	private String orderId;
	/**
	 * Cached in onCreate; createLoadingDialog reads its wait text through it, so a loading dialog
	 * can only be built after onCreate has set this field.
	 */
	private Resources resources;

	/**
	 * Each header layout below is the tap target of a section, and each detail layout is the body
	 * that toggleSection shows or hides.
	 */
	private LinearLayout reportLayout;
	private LinearLayout reportDetailLayout;
	private LinearLayout custLayout;
	private LinearLayout custDetailLayout;
	private LinearLayout faultDetailLayout;
	private LinearLayout faultLayout;
	private LinearLayout circuitLayout;
	private LinearLayout circuitDetailLayout;
	
	// ==========================================个部分小标题
	private TextView reportTv;
	private TextView custTv;
	private TextView faultTv;
	private TextView circuitTv;
	/**
	 * Shows the CircuitXml value, with literal backslash-n pairs turned into line breaks.
	 */
	private TextView circuitXmlTv;
	
	
	/**
	 * Rebuilt on every tap of the menu button; the menu click listener dismisses the latest one
	 * before starting the next screen.
	 */
	private Dialog operationDialog;

	/** 回复工单 */
	private RelativeLayout replyOrderLayout;

	/** 撤销工单 */
	private RelativeLayout cancelOrderLayout;

	/**
	 * Menu entry that opens PelFeedbackBzActivity.
	 */
	private RelativeLayout reportOrderLayout;

	/** 申请挂起 */
	private RelativeLayout applyPauseLayout;

	/** 接受工单 */
	private RelativeLayout acceptOrderLayout;

	/** 转发工单 */
	private RelativeLayout turnSendLayout;
	/** 接口回调 */
	private AjaxCallback<JSONObject> callback;
	/**
	 * Assigned a fresh wait dialog by each loadDetail call and dismissed by the callback when the
	 * reply arrives.
	 */
	private Dialog loadingDialog;

	// =================================各个部分的文字
		private TextView ordercodeTv;
		private TextView reporterNameTv;
		private TextView reporterTelTv;
		private TextView reportTimeTv;
		private TextView reportSourceTv;
		private TextView remarkTv;
		private TextView custCodeTv;
		private TextView custAliaTv;
		private TextView custNameTv;
		private TextView faultAreaTv;
		private TextView serveGradeTv;
		private TextView controlGradeTv;
		private TextView belongKindTv;
		private TextView custAddressTv;
		private TextView custEngineerTv;
	// ==================================各个部分折叠的状态
		private Boolean reportOpen = true;
		/**
		 * Each flag records whether its section was open before the latest tap: the report section
		 * starts open and the rest closed, and every tap passes the old value to toggleSection
		 * before flipping it.
		 */
		private Boolean custOpen = false;
		private Boolean faultOpen = false;
		private Boolean circuitOpen = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_workorder_detail_pub);
		// getExtras is used without a null check, so the screen expects to be started with extras
		// holding OrderID.
		Bundle bundle = getIntent().getExtras();
		String workOrderId = bundle.getString("WorkOrderID");
		orderId = bundle.getString("OrderID");
		Log.i(className, "get Bundle workOrderId==>" + workOrderId
				+ ",orderId===>" + orderId);
		resources = getResources();
		// 通过该函数来设置标题
		setupActionBar("任务单详情",true,false);
		// The menu button lives in the custom action-bar view that setupActionBar installs, so
		// this lookup must follow that call.
		ImageButton  menu = (ImageButton) getActionBar().getCustomView().findViewById(R.id.menu_btn);
		menu.setVisibility(View.VISIBLE);
		menu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showOperationMenu(WorkOrderDetailPubActivity.this);
			}
		});

		// initCallback must run before loadDetail, since the request passes along the callback
		// field as it is at that moment.
		initViews() ;
		initCallback() ;
		loadDetail(orderId);
	}
	/**初始化控件*/
	private void initViews() {	
		ordercodeTv = (TextView) findViewById(R.id.ordercode_tv);
		reporterNameTv = (TextView) findViewById(R.id.reporter_name_tv);
		reporterTelTv = (TextView) findViewById(R.id.reporter_tel_tv);
		reportTimeTv = (TextView) findViewById(R.id.report_time_tv);
		reportSourceTv = (TextView) findViewById(R.id.report_source_tv);
		remarkTv = (TextView) findViewById(R.id.remark_tv);
		custCodeTv = (TextView) findViewById(R.id.cust_code_tv);
		custAliaTv = (TextView) findViewById(R.id.cust_alia_tv);
		custNameTv = (TextView) findViewById(R.id.cust_name_tv);
		faultAreaTv = (TextView) findViewById(R.id.fault_area_tv);
		serveGradeTv = (TextView) findViewById(R.id.serve_grade_tv);
		controlGradeTv = (TextView) findViewById(R.id.control_grade_tv);
		belongKindTv = (TextView) findViewById(R.id.belong_kind_tv);
		custAddressTv = (TextView) findViewById(R.id.cust_address_tv);
		custEngineerTv = (TextView) findViewById(R.id.cust_engineer_tv);
		custLinkTv = (TextView) findViewById(R.id.cust_link_tv);
		custLinkTelTv = (TextView) findViewById(R.id.cust_link_tel_tv);
		custDepartTv = (TextView) findViewById(R.id.cust_depart_tv);
		senderTv = (TextView) findViewById(R.id.sender_tv); 
		senderDepartTv = (TextView) findViewById(R.id.sender_depart_tv); 
		isOverTv = (TextView) findViewById(R.id.is_over_tv);
		sendTargetTv = (TextView) findViewById(R.id.send_target_tv);
		faultKindTv = (TextView) findViewById(R.id.fault_kind_tv);
		faultTimeTv = (TextView) findViewById(R.id.fault_time_tv);
		limitTimeTv = (TextView) findViewById(R.id.limit_time_tv);
		faultDesTv = (TextView) findViewById(R.id.fault_des_tv);

		reportLayout = (LinearLayout) findViewById(R.id.report_layout);
		reportDetailLayout = (LinearLayout) findViewById(R.id.report_detail_layout);

		custLayout = (LinearLayout) findViewById(R.id.cust_layout);
		custDetailLayout = (LinearLayout) findViewById(R.id.cust_detail_layout);

		faultLayout = (LinearLayout) findViewById(R.id.fault_layout);
		faultDetailLayout = (LinearLayout) findViewById(R.id.fault_detail_layout);

		circuitLayout = (LinearLayout) findViewById(R.id.circuit_layout);
		circuitDetailLayout = (LinearLayout) findViewById(R.id.circuit_detail_layout);

		reportTv = (TextView) findViewById(R.id.report_tv);
		custTv = (TextView) findViewById(R.id.cust_tv);
		faultTv = (TextView) findViewById(R.id.fault_tv);
		circuitTv = (TextView) findViewById(R.id.circuit_tv);
		
		circuitXmlTv = (TextView) findViewById(R.id.circuit_xml_tv);

		reportLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggleSection gets the value before the flip: with reportOpen true, the body is
				// hidden and the flag then becomes false, so the next tap shows it again.
				toggleSection(reportOpen, reportDetailLayout, reportTv);
				if (reportOpen)
					reportOpen = false;
				else
					reportOpen = true;
			}

		});

		custLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSection(custOpen, custDetailLayout, custTv);
				if (custOpen)
					custOpen = false;
				else
					custOpen = true;

			}
		});

		faultLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSection(faultOpen, faultDetailLayout, faultTv);
				if (faultOpen)
					faultOpen = false;
				else
					faultOpen = true;
			}
		});

		circuitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSection(circuitOpen, circuitDetailLayout, circuitTv);
				if (circuitOpen)
					circuitOpen = false;
				else
					circuitOpen = true;
			}
		});
	}
	/**生成操作选项*/
	private void showOperationMenu(Context context) {
		// A new dialog is built per tap, so the six entry fields are rebound to this dialog's
		// views each time.
		operationDialog = new Dialog(context, R.style.MyDialog);
		operationDialog.setContentView(R.layout.pubcust_operation_dialog);

		Window window = operationDialog.getWindow();
		// 放动画
		window.setWindowAnimations(R.style.main_menu_animstyle);

		WindowManager.LayoutParams lp = window.getAttributes();

		lp.x = 0;
		// Sets the y offset to the full display height in pixels, for example 1920 on a
		// 1920-pixel-tall screen, pushing the menu downward.
		lp.y = getWindowManager().getDefaultDisplay().getHeight();

		// 设置生效
		operationDialog.onWindowAttributesChanged(lp);
		// 点击外面区域关闭
		operationDialog.setCanceledOnTouchOutside(true);

		// 定位控件
		replyOrderLayout = (RelativeLayout) operationDialog
				.findViewById(R.id.linearLayoutReplyOrder);
		reportOrderLayout = (RelativeLayout) operationDialog
				.findViewById(R.id.linearLayoutReportOrder);
		cancelOrderLayout = (RelativeLayout) operationDialog
				.findViewById(R.id.linearLayoutCancelOrder);
		turnSendLayout = (RelativeLayout) operationDialog
				.findViewById(R.id.linearLayoutTurnSend);
		acceptOrderLayout = (RelativeLayout) operationDialog
				.findViewById(R.id.linearLayoutAcceptOrder);
		applyPauseLayout = (RelativeLayout) operationDialog
				.findViewById(R.id.linearLayoutApplyPause);
		// 定义控件下发事件

		replyOrderLayout.setOnClickListener(menuClickListener);
		cancelOrderLayout.setOnClickListener(menuClickListener);
		reportOrderLayout.setOnClickListener(menuClickListener);
		turnSendLayout.setOnClickListener(menuClickListener);
		acceptOrderLayout.setOnClickListener(menuClickListener);
		applyPauseLayout.setOnClickListener(menuClickListener);

		operationDialog.show();

	}

	/** 处理操作 */
	private View.OnClickListener menuClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Every entry forwards this bundle with WorkOrderCode set to the OrderCode value, so
			// an order code of X appears under both keys.
			Bundle bundle = getIntent().getExtras();
			bundle.putString("WorkOrderCode", bundle.getString("OrderCode"));
			bundle.putString("OrderCode", bundle.getString("OrderCode"));
			Intent intent = new Intent();
			// The menu closes before any screen is started, whichever entry was tapped; an
			// unmatched id only closes it.
			operationDialog.dismiss();

			// Each entry starts its screen for a result under a request code; the turn-send entry
			// alone adds fixed OrderClass and ServiceType values before starting ToSendActivity.
			switch (arg0.getId()) {
			case R.id.linearLayoutReplyOrder:

				intent.setClass(WorkOrderDetailPubActivity.this,
						PelReplyOrderBzActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 232);
				break;
			case R.id.linearLayoutCancelOrder:
				Intent cancelIntent = new Intent(WorkOrderDetailPubActivity.this,
						CancelOrderKtActivity.class);
				cancelIntent.putExtras(bundle);
				startActivityForResult(cancelIntent, 237);
				
				break;
			case R.id.linearLayoutReportOrder:

				intent.setClass(WorkOrderDetailPubActivity.this,
						PelFeedbackBzActivity.class);
				
				intent.putExtras(bundle);
				startActivityForResult(intent, 233);

				break;
			case R.id.linearLayoutTurnSend:
				bundle.putSerializable("OrderClass","1SA");
				bundle.putSerializable("ServiceType","SVC0068");
				Intent toSendIntent = new Intent(WorkOrderDetailPubActivity.this,
						ToSendActivity.class);
				toSendIntent.putExtras(bundle);
				startActivityForResult(toSendIntent, 300);

				break;
			case R.id.linearLayoutApplyPause:
				intent.setClass(WorkOrderDetailPubActivity.this,
						PelHangupApplyActivity.class);
				
				intent.putExtras(bundle);
				startActivityForResult(intent, 231);

				break;
			case R.id.linearLayoutAcceptOrder:
				intent.setClass(WorkOrderDetailPubActivity.this,
						AcceptOrderFaultBzActivity.class);
				
				intent.putExtras(bundle);
				startActivityForResult(intent, 233);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Sends the detail query: OrderID and the fixed OperName go into a JSON object,
	 * RequestBuilder.createParams turns it into the request parameter map, and the loading dialog
	 * is shown before the asynchronous call.
	 */
	private void loadDetail(String orderId) {
		JSONObject json = new JSONObject();
		try {
			json.put("OrderID", orderId);
			json.put("OperName", "queryPubCustDetailForEBiz");
			Map<String, Object> params = RequestBuilder.createParams(json);
			loadingDialog = createLoadingDialog();
			loadingDialog.show();

			Log.e(className, "请求参数json:" + json.toString());
			// The reply arrives later in the callback built by initCallback, which is where
			// loadingDialog is dismissed on the normal path.
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/pubcust/operations", params, JSONObject.class,
					callback);
		} catch (Exception e) {
			// Any exception while building or sending the request shows a generic error prompt
			// instead of the detail.
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	/** 设置回调方法 */
	private void initCallback() {
		// The overridden callback receives the body as Object and casts it to JSONObject before
		// passing it on.
		callback = new JsonAjaxCallback() {

			@Override
			public void callback(String url , Object object , AjaxStatus status){
				submitCallRecord(url,(JSONObject) object,status);

			}

			public void submitCallRecord(String url, JSONObject object ,
					AjaxStatus status) {
				// The dialog is closed before the reply is examined, so it closes whether the
				// reply turns out to be a success or not.
				loadingDialog.dismiss();
				// The qualified call is needed: an unqualified submitCallRecord here would resolve
				// to this inner method and call itself without end.
				WorkOrderDetailPubActivity.this.submitCallRecord(url, object, status);
			}
		};
	}

	/** 处理工单详情查询的响应 */
	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		// Only the success path is defined here; LoginCheckCallback.handleResponse receives the
		// raw reply and status together with this handler.
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				Log.e("fanh", json.toString());
				// getJSONArray throws if workorderDetail is absent and get(0) throws if it is
				// empty; either exception leaves onSuccess before any view changes.
				JSONArray workorderDetail = json.getJSONArray("workorderDetail"); // 获取JSON数组
				JSONObject detail = (JSONObject) workorderDetail.get(0); 
				if (detail!= null) {
					// optString with an empty default shows a blank field, never an error, when a
					// key is missing.
					ordercodeTv.setText(detail.optString("OrderCode",""));
					reporterNameTv.setText(detail.optString("Reporter",""));
					reporterTelTv.setText(detail.optString("ReporterTel",""));
					reportTimeTv.setText(detail.optString("ReportTime",""));
					reportSourceTv.setText(detail.optString("ReportSource",""));
					remarkTv.setText(detail.optString("Remark",""));
					custCodeTv.setText(detail.optString("CustCode",""));
					custAliaTv.setText(detail.optString("CustAlia",""));
					custNameTv.setText(detail.optString("CustName",""));
					faultAreaTv.setText(detail.optString("FaultArea",""));
					serveGradeTv.setText(detail.optString("ServeGrade",""));
					controlGradeTv.setText(detail.optString("ControlGrade",""));
					belongKindTv.setText(detail.optString("BelongKind",""));
					custAddressTv.setText(detail.optString("CustAddress",""));
					custEngineerTv.setText(detail.optString("CustEngineer",""));
					custLinkTv.setText(detail.optString("CustLink",""));
					custLinkTelTv.setText(detail.optString("CustLinkTel",""));
					custDepartTv.setText(detail.optString("CustDepart",""));
					senderTv.setText(detail.optString("Sender",""));
					senderDepartTv.setText(detail.optString("SenderDepart",""));
					isOverTv.setText(detail.optString("IsOver",""));
					sendTargetTv.setText(detail.optString("SendTarget",""));
					faultKindTv.setText(detail.optString("FaultKind",""));
					faultTimeTv.setText(detail.optString("FaultTime",""));
					limitTimeTv.setText(detail.optString("LimitTime",""));
					faultDesTv.setText(detail.optString("FaultDesc",""));

					
					// Replaces each two-character backslash-n sequence with a real line break, so
					// the text A, backslash, n, B shows as A above B.
					circuitXmlTv.setText(detail.optString("CircuitXml","").replace("\\n", "\n"));

				}
			}
		};
		LoginCheckCallback loginCallBack = new LoginCheckCallback(this);
		loginCallBack.handleResponse(url, json, status, handler);
	}

	/**
	 * Builds a new wait dialog with the loading text; if it is cancelled, the listener only
	 * dismisses it and nothing here aborts the pending request.
	 */
	private Dialog createLoadingDialog() {
		Dialog loadingDlg = new DialogFactory().createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		loadingDlg.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		return loadingDlg;
	}

	/**
	 * Works from the state before the tap: open hides the body and shows no_arrow on the
	 * open_color background, closed shows the body with more_arrow on close_color. The caller
	 * flips its own flag afterwards, since reassigning the parameter here could not change the
	 * field.
	 */
	private void toggleSection(Boolean open, LinearLayout detailContent,
			TextView tvTitle) {
		if (open) {
			detailContent.setVisibility(View.GONE);
			Drawable drawable = getResources().getDrawable(
					R.drawable.no_arrow);
			// setCompoundDrawables uses the bounds as given, so they are set to the drawable's
			// minimum size first; without them the arrow would have empty bounds and not show.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tvTitle.setCompoundDrawables(null, null, drawable, null);
			tvTitle.setBackgroundDrawable(getResources().getDrawable(
					R.color.open_color));
		} else {
			detailContent.setVisibility(View.VISIBLE);
			Drawable drawable = getResources().getDrawable(
					R.drawable.more_arrow);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tvTitle.setCompoundDrawables(null, null, drawable, null);
			tvTitle.setBackgroundDrawable(getResources().getDrawable(
					R.color.close_color));
		}
	}
}
