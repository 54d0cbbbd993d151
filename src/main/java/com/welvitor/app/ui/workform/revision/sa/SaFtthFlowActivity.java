/*
 * Looks up the processing steps of an order and lists them. Without a "from" extra, onCreate sends
 * a flow query by order code: queryFlow shows a loading dialog and posts the request. The callback
 * then parses the returned orders and steps into infoQuery, calls showFlowList to bind the first
 * order's steps to the list, and dismisses the dialog. With a "from" extra, the flow list is taken
 * from a FtthFlowInfoVO in the extras instead. queryFlow must run before the callback fires,
 * because the callback dismisses the dialog it creates.
 */
package com.welvitor.app.ui.workform.revision.sa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.bean.workform.revision.FtthFlowInfoVO;
import com.welvitor.app.bean.workform.revision.FtthInfoQryVO;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaFtthFlowActivity extends BaseActivity {

	/**
	 * Receives the parsed order list, per-order flow lists and result flag; showFlowList reads it.
	 */
	FtthInfoQryVO infoQuery;
	private String orderCode;

	private Intent intent = null;
	private Resources resources;
	private Dialog loadingDialog;

	private AjaxCallback<JSONObject> queryCallback;


	private ListView flowListView;

	/**
	 * The rows given to the list adapter, each a map keyed by the flow field names.
	 */
	private List flowItems;

	protected String[] orderCodes;

	private FtthFlowInfoVO flowInfo;

	/**
	 * Reassigned to a fresh map for each order in a response and added to that response's order
	 * list.
	 */
	private static HashMap<String, String> orderInfoMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sa_ftth_info);
		resources = getResources();
		flowListView = (ListView) findViewById(R.id.sa_ftth_info_flow_list);

		Bundle extras = this.getIntent().getExtras();
		String from = (String) extras.get("from");

		this.intent = this.getIntent();
		infoQuery = new FtthInfoQryVO();
		this.orderCode = intent.getStringExtra("orderCode");
		Log.i("SaFtthFlowActivity", "iomOrderCode=" + this.orderCode);

		initQueryCallback();

		// 未传入来源时按订单号查询流程，否则使用传入的流程信息
		if (from == null) {
			// "OrderCode" tells the service which field the passed value holds.
			this.queryFlow(this.orderCode, "OrderCode");
		} else {
			this.flowInfo = (FtthFlowInfoVO) extras
					.get("flowVo");
			if (flowInfo != null) {
				flowItems = flowInfo.getFlowList();
			}
		}

	}
	
	private void initQueryCallback() {
		this.queryCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				handleResult(url, (JSONObject) json, status);
			}

			// The dialog is dismissed only after the response has been parsed, so it covers both
			// the request and the parsing.
			public void handleResult(String url, JSONObject jo, AjaxStatus status) {
				submitCallRecord(url, jo, status);
				if (SaFtthFlowActivity.this.loadingDialog.isShowing())
					SaFtthFlowActivity.this.loadingDialog.dismiss();
			}
		};

	}

	/**
	 * 调用订单流程查询接口
	 */
	public void queryFlow(String value, String code) {
		// Builds {"Code": code, "Value": value, ...}; e.g. queryFlow("123", "OrderCode") asks for
		// the flow of order 123.
		FtthInfoQryVO ftthInfoQuery = new FtthInfoQryVO();
		HashMap<String, String> orderInfoMap = new HashMap<String, String>();
		JSONObject param = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			// The dialog is created and shown before the request is posted; the query callback
			// dismisses it.
			loadingDialog = createLoadingDialog();
			loadingDialog.show();

			param.put("Code", code);
			param.put("Value", value);
			param.put("Comments", "查看流程");
			params = RequestBuilder.createParams(param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("SaFtthFlowActivity", "请求参数json:" + param.toString());
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/flow/query", params, JSONObject.class,
				queryCallback);
	}

	/**
	 * 显示订单里面的流程
	 */
	public void showFlowList() {
		Log.e("SaFtthFlowActivity", infoQuery.getResult() + "");
			// Only the steps of the first returned order are shown, even when the response holds
			// several orders.
			flowItems = (List) infoQuery.getFlowList().get(0);

			
			// Paired by index with the view ids below, e.g. "TotalTime" goes into the overTime
			// view.
			String[] flowKeys = {"TacheName", "SystemName", "TotalTime",
					"BeginDate", "FinishDate"};
			SimpleAdapter flowAdapter = new SimpleAdapter(SaFtthFlowActivity.this,
					flowItems,
					R.layout.sa_ftth_flow_item,
					flowKeys,
					new int[] { R.id.sa_ftth_flow_item_techName,
							R.id.sa_ftth_flow_item_systemName,
							R.id.sa_ftth_flow_item_overTime,
							R.id.sa_ftth_flow_item_beginName,
							R.id.sa_ftth_flow_item_finishName });
			flowListView.setAdapter(flowAdapter);

	}

	/**
	 * 处理流程查询返回的数据
	 */
	private void submitCallRecord(String url, JSONObject jo, AjaxStatus status) {
		ResultHandler resultHandler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject jo) throws Exception {
				Log.e("SaFtthFlowActivity", jo.toString());
				// Expects RETURN_LIST to be an array of orders, each with OrderCode, OrderTitle
				// and a FLOW_LIST array of steps.
				JSONArray returnArr = jo.optJSONArray("RETURN_LIST");
				List orderList = new ArrayList();
				List flowList = new ArrayList();
				// An empty order array leaves infoQuery and the list unchanged.
				if (returnArr.length() > 0) {
					orderCodes = new String[returnArr.length()];
					for (int k = 0; k < returnArr.length(); k++) {
						JSONObject orderJO = returnArr.getJSONObject(k);
						orderInfoMap = new HashMap<String, String>();
						orderInfoMap.put("OrderCode",
								orderJO.getString("OrderCode"));
						orderInfoMap.put("OrderTitle",
								orderJO.getString("OrderTitle"));
						orderList.add(orderInfoMap);

						JSONArray flowArr = orderJO.getJSONArray("FLOW_LIST");
						if (null != flowArr) {
							Log.e("SaFtthFlowActivity", flowArr.length() + " "
									+ flowArr.toString());
						}
						Map<String, String> flowMap;
						// One row list per order, so flowList keeps the same index order as
						// orderList.
						List rowFlow = new ArrayList();
						for (int m = 0; m < flowArr.length(); m++) {
							JSONObject flowJO = flowArr.getJSONObject(m);
							Log.e("SaFtthFlowActivity", flowJO.toString());
							flowMap = new HashMap<String, String>();
							// Every step row also repeats its order's code and title.
							flowMap.put("OrderCode", orderJO.getString("OrderCode"));
							flowMap.put("OrderTitle", orderJO.getString("OrderTitle"));
							flowMap.put("TacheName", flowJO.getString("TacheName"));
							flowMap.put("SystemName", flowJO.getString("SystemName"));
							flowMap.put("BeginDate", flowJO.getString("BeginDate"));
							flowMap.put("FinishDate", flowJO.getString("FinishDate"));
							flowMap.put("TotalTime", flowJO.getString("TotalTime"));
							rowFlow.add(flowMap);

						}
						flowList.add(rowFlow);

					}
					infoQuery.setOrderList(orderList);
					infoQuery.setFlowList(flowList);
					// "1" marks a filled result; showFlowList only logs it.
					infoQuery.setResult("1");
					showFlowList();
				}
			}

			@Override
			protected void onResultError(int returnCode, String message) {
				super.onResultError(returnCode, message);
			}
		};

		LoginCheckCallback lcc = new LoginCheckCallback(this);
		lcc.handleResponse(url, jo, status, resultHandler);
	}

	private Dialog createLoadingDialog() {

		DialogFactory dialogFactory = new DialogFactory();
		Dialog myDialog = dialogFactory.createWaitDialog(this, resources.getString(R.string.loading_and_wait));
		// Cancelling just closes the dialog; the request keeps running and its callback still
		// fires.
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		return myDialog;
	}
	
}
