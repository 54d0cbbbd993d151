/*
 * Activity that fetches one task order's detail and shows it as text. onCreate reads OrderID and
 * WorkOrderID from the launching intent, binds the text view and builds detailCallback before
 * loadTaskDetail posts the query. The callback closes the wait dialog and hands the response to
 * submitCallRecord, which checks it through LoginCheckCallback. On success, the first
 * workorderDetail entry's DetailXml is displayed.
 */
package com.welvitor.app.ui.workform.revision.taskunit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.json.JSONObject;

public class WorkOrderDetailTaskActivity extends BaseActivity
{

	private TextView detailTextView;
	private Context selfContext;
	private Dialog loadingDialog;
	private Resources resources;
	private static String logTag = WorkOrderDetailTaskActivity.class.getName();
	private AjaxCallback<JSONObject> detailCallback;
	private String workOrderId, orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.xj_workorder_detail_task);
		selfContext = this;

		Bundle bundle = this.getIntent().getExtras();
		workOrderId = bundle.getString("WorkOrderID");
		orderId = bundle.getString("OrderID");

		Log.i(logTag, "get Bundle workOrderId==>" + workOrderId
				+ ",orderId===>" + orderId);

		resources = this.getResources();

		setupActionBar("任务单详情", true, false);

		initViews();
		// initCallback must run before loadTaskDetail, because query.ajax receives detailCallback
		// and would otherwise get null.
		initCallback();

		loadTaskDetail(orderId);
	}

	private void initViews()
	{

		detailTextView = (TextView) this.findViewById(R.id.detail_xml_tv);
	}

	private void loadTaskDetail(String orderId)
	{
		JSONObject object = new JSONObject();
		try
		{

			object.put("OrderID", orderId);
			object.put("WorkOrderID", workOrderId);
			object.put("OperName", "queryTaskDetailForEBiz");

			Map<String, Object> params = null;

			// These parameters are built with createParams from the body alone, unlike the signed
			// parameters used when signing a task.
			params = RequestBuilder.createParams(object);

			loadingDialog = createLoadingDialog();
			loadingDialog.show();

			Log.e(logTag, "请求参数json:" + object.toString());

			query.ajax(
					"http://203.0.113.10:8080/MOBILE/api/client/xj/task/operations",
					params, JSONObject.class, detailCallback);
		}
		catch (Exception ex)
		{
			AlertDialogHelper.showDialog(WorkOrderDetailTaskActivity.this,
					R.string.opt_prompt, R.string.unknown_error);
			ex.printStackTrace();
			// Any failure while building or sending the request shows unknown_error and closes the
			// wait dialog, so the screen does not stay blocked.
			loadingDialog.dismiss();
		}
	}

	private void initCallback()
	{
		detailCallback = new JsonAjaxCallback()
		{
			@Override
			public void callback(String url, Object json, AjaxStatus status)
			{
				handleResponse(url, (JSONObject) json, status);
			}

			public void handleResponse(String url, JSONObject json,
					AjaxStatus status)
			{
				loadingDialog.dismiss();
				submitCallRecord(url, json, status);
			}
		};
	}

	private void submitCallRecord(String url, JSONObject json, AjaxStatus status)
	{
		ResultHandler handler = new ResultHandler(
				WorkOrderDetailTaskActivity.this)
		{
			@Override
			protected void onSuccess(JSONObject result) throws Exception
			{
				Log.e("fanh", result.toString());
				// Only element 0 of workorderDetail is used. A missing or empty array throws out
				// of onSuccess, which declares throws Exception, leaving the error to
				// ResultHandler.
				JSONObject detailobject = (JSONObject) result
						.getJSONArray("workorderDetail").get(0);
				if (detailobject != null)
				{
					// Literal two-character backslash-n sequences become real line breaks, so a
					// stored value "a\nb" shows as two lines. A missing DetailXml shows empty
					// text.
					detailTextView.setText(detailobject
							.optString("DetailXml", "").replace("\\n", "\n"));
				}

			}
		};

		new LoginCheckCallback(WorkOrderDetailTaskActivity.this
				).handleResponse(url, json, status, handler);
	}

	/**
	 * Unlike the sign screen's dialog, cancelling only dismisses the dialog. The request keeps
	 * running, and the callback still dismisses it when the response arrives.
	 */
	private Dialog createLoadingDialog()
	{
		DialogFactory dialogFactory = new DialogFactory();
		Dialog progressDialog = dialogFactory.createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		// reset back button event
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
			}
		});

		return progressDialog;
	}

}
