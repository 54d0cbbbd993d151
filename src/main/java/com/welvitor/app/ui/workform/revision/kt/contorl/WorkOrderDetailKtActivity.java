/*
 * Shows the details of a work order. onCreate reads WorkOrderID and OrderID from the intent
 * extras, binds the text views and prepares detailCallback. It then requests the detail, sending
 * the staff name and staff ID from the session. The callback dismisses the loading dialog and
 * passes the reply to submitCallRecord, which copies fields of the workorderDetail object into the
 * views. Cancelling the loading dialog aborts the request through detailCallback.
 */
package com.welvitor.app.ui.workform.revision.kt.contorl;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.json.JSONObject;

/**
 * 开通工单详情
 */
public class WorkOrderDetailKtActivity extends BaseActivity {

	private static String TAG = WorkOrderDetailKtActivity.class.getName(); // 取得当前类的类名作为日志的TAG信息
	private Dialog loadingDialog; // 加载等待框
	private Resources resources; // 资源对象
	private Context context; // 当前上下文对象
	private AjaxCallback<JSONObject> detailCallback; // ajax请求回调
	// 工单详情信息
	private String orderId;// 订单id
	private TextView orderCodeText;// 订单编号
	private TextView serviceNameText;
	private TextView serviceNumberText;
	private TextView contactNameText;
	private TextView contactTelText;
	private TextView addressText;
	private TextView subscribeTimeText;
	private TextView accountNameText;
	private TextView acceptTimeText;
	private TextView commentsText;
	private TextView acceptStaffText;
	private TextView custLinkPersonText;
	private TextView custLinkPhoneText;

	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_workorder_detail_kt);// 工单详细信息
		context = this;

		Bundle bundle = getIntent().getExtras();// 得到传过来的bundle
		// workOrderId is only passed on to loadWorkOrderDetail; orderId is kept in a field because
		// the request reads it from there.
		String workOrderId = bundle.getString("WorkOrderID");// 工单ID
		orderId = bundle.getString("OrderID");
		Log.i(TAG, "get Bundle workOrderId==>" + workOrderId + ",orderId===>" + orderId);// 日志
		resources = getResources();
		setupActionBar("开通工单详情", true, false);// 设置标题
		bindViews();// 绑定UI界面
		// This must run before loadWorkOrderDetail, because query.ajax receives whatever the
		// detailCallback field holds at the moment of the call.
		initDetailCallback();// 初始化ajax请求回调对象
		loadWorkOrderDetail(workOrderId);// 加载工单详情

	}

	private void bindViews() {

		orderCodeText = (TextView) findViewById(R.id.workorder_ordercode_tv); // 订单编号
		serviceNameText = (TextView) findViewById(R.id.workorder_service_name_tv);
		serviceNumberText = (TextView) findViewById(R.id.workorder_service_nbr_tv);
		contactNameText = (TextView) findViewById(R.id.workorder_contact_name_tv);

		contactTelText = (TextView) findViewById(R.id.workorder_contact_tel_tv);
		addressText = (TextView) findViewById(R.id.workorder_address_tv);
		subscribeTimeText = (TextView) findViewById(R.id.workorder_subscribe_time_tv);
		accountNameText = (TextView) findViewById(R.id.workorder_account_name_tv);

		acceptTimeText = (TextView) findViewById(R.id.workorder_accept_time_tv);
		commentsText = (TextView) findViewById(R.id.comments_tv);
		acceptStaffText = (TextView) findViewById(R.id.workorder_accept_staff_tv);
		custLinkPersonText = (TextView) findViewById(R.id.workorder_cust_link_person_tv);
		custLinkPhoneText = (TextView) findViewById(R.id.workorder_cust_link_person_tel_tv);
		listView = (ListView) findViewById(R.id.listViewWorkOrderDetial);
		onViewsBound();

	}

	private void onViewsBound() {
	}

	/**
	 * 加载工单详情
	 * 
	 * @param workOrderId
	 *            工单id
	 */
	private void loadWorkOrderDetail(String workOrderId) {
		// The loading dialog is created and shown before sending, and the callback dismisses it
		// when the reply arrives.
		JSONObject paramJson = new JSONObject();
		Map<String, Object> params = null;
		try {
			paramJson.put("staffName", SessionManager.getInstance().getSession().getStaffInfo().getStaffName());
			paramJson.put("staffId", SessionManager.getInstance().getSession().getStaffInfo().getStaffId());
			paramJson.put("WorkOrderID", workOrderId);
			paramJson.put("OrderID", orderId);

			params = RequestBuilder.createParams(paramJson);
			loadingDialog = createLoadingDialog();
			loadingDialog.show();
			Log.e(TAG, "请求参数json:" + paramJson.toString());
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/kt/workorder/barrier/detail", params, JSONObject.class,
					detailCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}

	}

	private void initDetailCallback() {
		detailCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleResponse(url, json, status);
			}

			public void handleResponse(String url, JSONObject json, AjaxStatus status) {
				// The dialog is dismissed before the reply is examined, so it closes whether the
				// reply succeeds or fails.
				loadingDialog.dismiss();
				submitCallRecord(url, json, status);
			}
		};
	}

	/**
	 * Copies the fields of workorderDetail into the views once LoginCheckCallback accepts the
	 * reply. getJSONObject throws if that key is absent, so a missing detail leaves onSuccess by
	 * an exception.
	 */
	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject returnJson) throws Exception {
				Log.e("fanh", returnJson.toString());
				JSONObject obj = returnJson.getJSONObject("workorderDetail");
				if (obj != null) {
					// Each field uses optString with "", so a missing key shows an empty view
					// instead of failing.
					orderCodeText.setText(obj.optString("OrderCode", ""));// 订单编号：
					serviceNameText.setText(obj.optString("ServiceName", ""));// 业务类型
					serviceNumberText.setText(obj.optString("AccNbr", ""));
					contactNameText.setText(obj.optString("CustName", ""));
					contactTelText.setText(obj.optString("ContactPhone", ""));
					addressText.setText(obj.optString("Address", ""));
					subscribeTimeText.setText(obj.optString("BokTime", ""));
					// The view named for the account name shows CustOrderCode.
					accountNameText.setText(obj.optString("CustOrderCode", ""));
					acceptTimeText.setText(obj.optString("AcceptDate", ""));
					commentsText.setText(obj.optString("Comments", ""));
					acceptStaffText.setText(obj.optString("AcceptStaff", ""));
					custLinkPersonText.setText(obj.optString("CustLinkPerson", ""));
					custLinkPhoneText.setText(obj.optString("CustLinkPhone", ""));

				}
			}
		};
		LoginCheckCallback logincheck = new LoginCheckCallback(this);
		logincheck.handleResponse(url, json, status, handler);
	}

	/**
	 * Cancelling this dialog aborts only detailCallback's request and then dismisses the dialog.
	 */
	private Dialog createLoadingDialog() {
		Dialog dialog = new DialogFactory().createWaitDialog(this, resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				detailCallback.abort();
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
