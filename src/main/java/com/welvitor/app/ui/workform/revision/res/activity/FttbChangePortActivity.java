/*
 * Configures the shared resource-change screen for changing a port: a query URL, hint, title, an
 * adapter and a handler that lists OnuCode, OnuPort, ProductType and BusiNbr rows. Tapping a row
 * opens CommonEditActivity with three fields: the row's code, its port and a change reason. When
 * the editor returns with request and result code 1000, the new values are sent along with old
 * values read from the tapped row's views, and updateHandler writes the new code and port back
 * into that row on success. newOnuCode, newOnuPort, reasonFieldId and currentItemView carry state
 * from itemClick across the editor round trip to the submit and its reply.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.workform.revision.res.adapter.FttbChangePortQueryAdapter;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FttbChangePortActivity extends ResChangeBasicActivity {
	/**
	 * Both values are reset to null before each submit and stay null when the editor returns no
	 * value for them, so updateHandler rewrites only the fields that changed.
	 */
	private String newOnuCode;
	private String newOnuPort;
	/**
	 * View id generated in itemClick for the reason field; onActivityResult matches result codes
	 * against it to find the reason.
	 */
	private int reasonFieldId;
	/**
	 * On success only the body is logged; the row itself is updated from the stored new values,
	 * and a null currentItemView is reported as a failure.
	 */
	@SuppressLint("ShowToast")
	protected ResultHandler updateHandler = new ResultHandler() {

		@Override
		protected void onSuccess(JSONObject jsonObj) throws Exception {

			Log.e("returnJson", jsonObj.toString());

			if (currentItemView != null) {
				if (newOnuCode != null) {
					TextView onuCodeTV = (TextView) currentItemView
							.findViewById(R.id.onuCodeTV);
					onuCodeTV.setText(newOnuCode);
				}
				if (newOnuPort != null) {
					TextView onuPortTV = (TextView) currentItemView
							.findViewById(R.id.onuPortTV);
					onuPortTV.setText(newOnuPort);
				}
				Toast.makeText(getBaseContext(), "更新成功", Toast.LENGTH_SHORT)
						.show();

			} else {
				Toast.makeText(getBaseContext(), "更新失败", Toast.LENGTH_SHORT)
						.show();
			}

		}

		@Override
		protected void onResultError(int code, String msg) {
			super.onResultError(code, msg);
			Toast.makeText(getBaseContext(), "更新失败:" + msg, Toast.LENGTH_SHORT)
					.show();
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welvitor.app.ui.workform.revision.res.activity.
	 * ResChangeBasicActivity#initAdapters()
	 */
	@Override
	protected void initAdapters() {
		// The base setup runs first, then the fields below override it with this screen's values.
		super.initAdapters();
		// 获取资源
		hintText = getString(R.string.input_busnbr_text_hint);
		title = resources.getString(R.string.fttb_change_port);

		queryUrl = "http://203.0.113.10:8080/MOBILE/api/client/res/change/query/fttbChangePort";
		List<Map<String, String>> items = new LinkedList<Map<String, String>>();
		adapter = new FttbChangePortQueryAdapter(this, app, items, handler,
				gestureDetector);

		queryCallback = new ResultHandler(this) {
			@Override
			protected void onResultError(int code, String msg) {
				super.onResultError(code, msg);
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onSuccess(JSONObject jsonObj) throws Exception {
				Log.e("returnJson", jsonObj.toString());
				// Rows come from the "List" array; a missing array counts as size 0.
				JSONArray jsonArray = jsonObj.optJSONArray("List");
				int size = jsonArray == null ? 0 : jsonArray.length();

				// List and adapter are cleared before the empty check, so an empty reply empties
				// the screen.
				dataList.clear();
				adapter.clearItems();
				if (jsonArray == null || size == 0) {
					return;
				}

				List<Map<String, String>> itemList = new ArrayList<Map<String, String>>(
						size);
				for (int i = 0; i < size; i++) {
					JSONObject json = jsonArray.getJSONObject(i);

					// 替换默认值
					Map<String, String> item = new HashMap<String, String>();
					// Server keys are mapped to lower-camel keys for the adapter, e.g. "OnuCode"
					// becomes "onuCode"; absent values become "".
					item.put("onuCode",
							json.optString("OnuCode", ""));
					item.put("onuPort", json.optString("OnuPort", ""));
					item.put("productType",
							json.optString("ProductType", ""));
					item.put("busiNbr", json.optString("BusiNbr", ""));

					itemList.add(item);
					dataList.add(item);
				}
				// 添加列表
				adapter.addItems(itemList);

			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1000 is the request code used in itemClick; other results are ignored.
		if (requestCode == 1000 && resultCode == 1000) {
			showLoadingDialog();

			JSONObject requestJson = new JSONObject();
			// 请求参数
			Map<String, Object> params = Collections.emptyMap();
			try {
				// Each result's code is the view id sent in itemClick, which tells which field it
				// answers.
				ArrayList<TransistResultData> transistResultList = data
						.getExtras()
						.getParcelableArrayList("list");
				String reason = null;
				newOnuCode = null;
				newOnuPort = null;
				for (TransistResultData result : transistResultList) {
					// The old value is read from the tapped row before the new one is recorded, so
					// both go into the body.
					if (R.id.onuCodeTV == result.getCode()) {
						requestJson.put("OldOnuCode", query.id(currentItemView.findViewById(R.id.onuCodeTV))
								.getText());
						newOnuCode = result.getDetail();
						requestJson.put("NewOnuCode", newOnuCode);
					} else if (R.id.onuPortTV == result.getCode()) {
						requestJson.put("OldOnuPort", query.id(currentItemView.findViewById(R.id.onuPortTV))
								.getText());
						newOnuPort = result.getDetail();
						requestJson.put("NewOnuPort", newOnuPort);
					} else if (reasonFieldId == result.getCode()) {
						// The reason is taken from getMessage, not getDetail.
						reason = result.getMessage();
					}
				}
				requestJson.put("BusiNbr", busiNbr);
				requestJson.put("WorkOrderID", workOrderId);
				requestJson.put("UserName", userName);
				// With no reason result, reason stays null and org.json's put with a null value
				// leaves ChangeReason out of the body.
				requestJson.put("ChangeReason", reason);
				params = RequestBuilder.createParams(requestJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.e("FttbChangePortActivity", "请求参数json:" + requestJson.toString());
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/res/change/submit/fttbChangePort", params,
					JSONObject.class, new JsonAjaxCallback() {
						@Override
						public void callback(String url, Object object,
								AjaxStatus status) {
							handleCallback(url, (JSONObject) object, status);
						}

						public void handleCallback(String url,
								JSONObject object, AjaxStatus status) {
							// Dismisses the wait dialog, routes the reply to updateHandler and
							// clears loading so later requests can go out.
							waitDialog.dismiss();
							new LoginCheckCallback(FttbChangePortActivity.this)
									.handleResponse(url, object, status,
											updateHandler);
							FttbChangePortActivity.this.loading = false;
							if (waitDialog.isShowing())
								waitDialog.dismiss();
						}
					});
		}
	}

	@Override
	public void itemClick(View item) {
		// Stored so onActivityResult can read old values and updateHandler can write new ones into
		// this row.
		this.currentItemView = item;
		Intent intent = new Intent();
		intent.setClass(this, CommonEditActivity.class);
		Bundle bundle = new Bundle();

		ArrayList<TransistRequestData> list = new ArrayList<TransistRequestData>();
		// 新ONU码
		String onuCode = ((TextView) item.findViewById(R.id.onuCodeTV))
				.getText().toString();
		// The label becomes the request number and the target TextView id the status, so the
		// editor's result code can be matched in onActivityResult; the current value is set as
		// both orderId and areaCode.
		TransistRequestData request0 = new TransistRequestData();
		request0.setRequestNo(((TextView) item.findViewById(R.id.onuCodeLabelTV)).getText().toString());
		request0.setStatus(R.id.onuCodeTV);
		request0.setOrderId(onuCode);
		request0.setAreaCode(onuCode);
		request0.setRequestType(1);
		request0.setOperator("com.welvitor.app.ui.workform.revision.res.activity.ResChangeOnuCodeQueryActivity");
		request0.setReason("http://203.0.113.10:8080/MOBILE/api/client/res/change/query/fttbChangePort_Onu");
		list.add(request0);
		// 新Onu端口
		String onuPort = ((TextView) item.findViewById(R.id.onuPortTV))
				.getText().toString();
		TransistRequestData request1 = new TransistRequestData();
		request1.setRequestNo(((TextView) item.findViewById(R.id.onuPortLabelTV)).getText().toString());
		request1.setStatus(R.id.onuPortTV);
		request1.setOrderId(onuPort);
		request1.setAreaCode(onuPort);
		request1.setRequestType(1);
		request1.setOperator("com.welvitor.app.ui.workform.revision.res.activity.ResChangeOnuPortQueryActivity");
		request1.setReason("http://203.0.113.10:8080/MOBILE/api/client/res/change/query/fttbChangePort_OnuPort");
		list.add(request1);
		// 变更原因
		TransistRequestData request2 = new TransistRequestData();
		request2.setRequestNo("变更原因");
		// A fresh id on each tap, so the reason result is matched against this tap's field.
		reasonFieldId = ViewIdUtil.nextId();
		request2.setStatus(reasonFieldId);
		request2.setRequestType(2);
		// Three reason choices, each written as code@label and separated by commas.
		request2.setRemark("001@端口坏,002@用户移机,003@无线路");
		list.add(request2);

		bundle.putParcelableArrayList("list", list);
		intent.putExtras(bundle);
		// The result comes back to onActivityResult with request code 1000.
		startActivityForResult(intent, 1000);
	};
}
