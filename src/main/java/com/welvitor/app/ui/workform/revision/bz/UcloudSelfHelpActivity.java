/*
 * Runs three one-tap broadband self-service actions for a work order: a password reset, a session
 * clear and a port check. onCreate pulls the account number and work order ID out of the
 * comma-separated detailParam extra. bindViews routes clicks on three layouts to resetPassword,
 * clearSession or checkPort. Each of those shows a fresh loading dialog and posts the current
 * staff username plus its own fields to one shared endpoint, using a different ServiceType. The
 * matching callback built in initCallbacks dismisses that dialog and passes the response through
 * LoginCheckCallback to a ResultHandler that shows the outcome.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.common.ActionDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UcloudSelfHelpActivity extends BaseActivity {

	private LinearLayout pwResetLayout, clearSessionLayout, portCheckLayout;
	/**
	 * Holds only the most recent loading dialog. Each request replaces it, and each callback
	 * dismisses whichever dialog is current when its response arrives.
	 */
	private Dialog progressDialog;
	private String buttonName;
	private String detailParams;
	private String submitParams;
	/**
	 * Both stay null when the extra is missing or lacks these keys. JSONObject.put with a null
	 * value removes the key, so the field is then left out of the request.
	 */
	private String accNbr, workOrderId;
	private Resources resources;
	private AjaxCallback<JSONObject> resetPasswordCallback, clearSessionCallback, portCheckCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ucloud_self_help);
		setupActionBar("自助功能", true, false);

		resources = getResources();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			buttonName = extras.getString("buttonName");
			detailParams = extras.getString("detailParam");
			submitParams = extras.getString("submitParam");
			// Parsing is skipped when the extra is absent, empty or the literal text "null". Each
			// comma-separated entry is split at its first colon. For example,
			// "AccNbr:123,WorkOrderID:9" gives accNbr "123" and workOrderId "9". Entries without a
			// colon, or with other keys, are ignored. A later duplicate key overwrites an earlier
			// one.
			if (detailParams != null && !detailParams.equals("null") && !detailParams.equals("")) {
				String[] pairs = detailParams.split(",");
				for (int i = 0; i < pairs.length; i++) {
					if (pairs[i].indexOf(":") > -1) {
						String key = pairs[i].substring(0, pairs[i].indexOf(":"));
						String value = pairs[i].substring(pairs[i].indexOf(":") + 1, pairs[i].length());
						if ("AccNbr".equals(key)) {
							accNbr = value;
						} else if ("WorkOrderID".equals(key)) {
							workOrderId = value;
						}
					}
				}
			}
		}
		bindViews();
		initCallbacks();
	}

	/**
	 * Each callback casts the untyped result to JSONObject and dismisses progressDialog only if it
	 * is still showing, since the user may already have cancelled it. It then hands off to the
	 * result method for its own action.
	 */
	private void initCallbacks() {
		resetPasswordCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				onResult(url, (JSONObject) object, status);
			}

			public void onResult(String url, JSONObject object, AjaxStatus status) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				submitCallRecord(url, object, status);
			}
		};
		clearSessionCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				onResult(url, (JSONObject) object, status);
			}

			public void onResult(String url, JSONObject object, AjaxStatus status) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				onClearSessionResult(url, object, status);
			}
		};

		portCheckCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				onResult(url, (JSONObject) object, status);
			}

			public void onResult(String url, JSONObject object, AjaxStatus status) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				onPortCheckResult(url, object, status);
			}
		};
	}

	private void bindViews() {
		clearSessionLayout = (LinearLayout) findViewById(R.id.clear_session);
		pwResetLayout = (LinearLayout) findViewById(R.id.pw_reset);
		portCheckLayout = (LinearLayout) findViewById(R.id.port_check);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clearSession and checkPort receive accNbr as their first argument (adslNbr),
				// while resetPassword receives it as userNbr. The null arguments are not read by
				// those methods.
				switch (v.getId()) {
				case R.id.clear_session:
					clearSession(accNbr,null,null,workOrderId);
					break;
				case R.id.pw_reset:
					resetPassword(null,null,accNbr,workOrderId);
					break;
				case R.id.port_check:
					checkPort(accNbr,null,null,workOrderId);
					break;
				}
			}
		};
		clearSessionLayout.setOnClickListener(listener);
		pwResetLayout.setOnClickListener(listener);
		portCheckLayout.setOnClickListener(listener);
	}
	
	/**
	 * Only userNbr and workOrderId are used. productId and userPwd are ignored, and a fixed
	 * ProductId value is sent instead.
	 */
	public void resetPassword(String productId, String userPwd, String userNbr, String workOrderId){
		JSONObject params = new JSONObject();
		// Starts as an empty map, so if building the params throws JSONException the request still
		// goes out with no parameters.
		Map<String, Object> map = Collections.emptyMap();
		try {
			// The dialog is created and shown before the request is sent, so the callback always
			// finds a dialog to dismiss.
			progressDialog = createLoadingDialog();
			progressDialog.show();
			params.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
			params.put("WorkOrderID", workOrderId);
			params.put("ProductId", "1000143");
			params.put("userNbr", userNbr);
			params.put("ServiceType", "SVC1021");
			map = RequestBuilder.createParams(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("UcloudSelfHelpActivity", "请求参数json:" + params.toString());
		// All three actions post to this same URL, and only the ServiceType field tells the
		// operations apart.
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/ucloud/kuandai/install/opertion", map,
				JSONObject.class, resetPasswordCallback);
	}
	
	/**
	 * Sends the account as AdslNbr with the session-clear ServiceType. userPwd and userNbr are not
	 * read.
	 */
	public void clearSession(String adslNbr,String userPwd, String userNbr, String workOrderId){
		JSONObject params = new JSONObject();
		Map<String, Object> map = Collections.emptyMap();
		try {
			progressDialog = createLoadingDialog();
			progressDialog.show();
			params.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
			params.put("WorkOrderID", workOrderId);
			params.put("AdslNbr", adslNbr);
			params.put("ServiceType", "SVC1020");
			map = RequestBuilder.createParams(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("UcloudSelfHelpActivity", "请求参数json:" + params.toString());
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/ucloud/kuandai/install/opertion", map,
				JSONObject.class, clearSessionCallback);
	}
	
	/**
	 * Same request shape as clearSession, differing only in ServiceType and in the callback that
	 * receives the response.
	 */
	public void checkPort(String adslNbr,String userPwd, String userNbr, String workOrderId){
		JSONObject params = new JSONObject();
		Map<String, Object> map = Collections.emptyMap();
		try {
			progressDialog = createLoadingDialog();
			progressDialog.show();
			params.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
			params.put("WorkOrderID", workOrderId);
			params.put("AdslNbr", adslNbr);
			params.put("ServiceType", "SVC1022");
			map = RequestBuilder.createParams(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("UcloudSelfHelpActivity", "请求参数json:" + params.toString());
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/ucloud/kuandai/install/opertion", map,
				JSONObject.class, portCheckCallback);
	}

	/**
	 * Handles the password-reset response. LoginCheckCallback inspects the status and body and
	 * then calls either onSuccess or the error path of the handler. On success, a dialog reports
	 * the reset, and its OK button only dismisses it.
	 */
	private void submitCallRecord(String url, JSONObject jo, AjaxStatus status) {
		LoginCheckCallback l = new LoginCheckCallback(this);
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject responseJson) throws Exception {
				new ActionDialog.Builder(UcloudSelfHelpActivity.this).setMessage("操作成功,密码已经重置为:88888888").setTitle("提示")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
			}
			@Override
			protected void onResultError(int resultCode, String errMsg) {
				super.onResultError(resultCode, errMsg);
			}
		};
		l.handleResponse(url, jo, status, handler);
	}
	
	/**
	 * On success the user only sees a generic confirmation dialog, and nothing from the response
	 * body is shown.
	 */
	private void onClearSessionResult(String url, JSONObject jo, AjaxStatus status) {
		LoginCheckCallback l = new LoginCheckCallback(this);
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject responseJson) throws Exception {
				new DialogFactory().createConfirmDialog(UcloudSelfHelpActivity.this, "操作提示",
						"操作成功", "确定").show();
			}
			@Override
			protected void onResultError(int resultCode, String errMsg) {
				super.onResultError(resultCode, errMsg);
			}
		};
		l.handleResponse(url, jo, status, handler);
	}
	
	private void onPortCheckResult(String url, JSONObject jo, AjaxStatus status) {
		LoginCheckCallback l = new LoginCheckCallback(this);
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject responseJson) throws Exception {
				// optString returns an empty string when PortStatus is absent, so in that case the
				// dialog shows a blank message.
				String msg = responseJson.optString("PortStatus");
				new DialogFactory().createConfirmDialog(UcloudSelfHelpActivity.this, "操作提示",
						msg, "确定").show();
			}
			@Override
			protected void onResultError(int resultCode, String errMsg) {
				super.onResultError(resultCode, errMsg);
			}
		};
		l.handleResponse(url, jo, status, handler);
	}
	
	
	/**
	 * Cancelling this dialog only dismisses it and does not stop the request. The callback still
	 * runs later, and its isShowing check then skips the dismiss.
	 */
	private Dialog createLoadingDialog() {
		Dialog dialog = new DialogFactory().createWaitDialog(UcloudSelfHelpActivity.this,
				resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
