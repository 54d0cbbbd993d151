/*
 * Checks a stored login time before handing an AQuery response to a ResultHandler. handleResponse
 * first reads loginTime from the private "secrecy" preferences. If more than 1800 seconds have
 * passed, it opens LoginActivity, finishes all activities and drops the response. Otherwise an
 * HTTP 200 goes to the handler's onResponse, and any other status shows a localized error in a
 * confirm dialog, or in a toast if the dialog fails. context must be non-null, so an instance
 * built with the no-argument constructor cannot reach handleResponse without failing.
 */
package com.welvitor.app.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.AppManager;
import com.welvitor.app.ui.base.LoginActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONObject;

public class LoginCheckCallback extends CallbackBase {
	/**
	 * Set on each handleResponse call before dispatch; handleSuccess ignores the response while it
	 * is null.
	 */
	private ResultHandler handler;
	private Context context;

	public LoginCheckCallback(Context context) {
		this.context = context;
	}

	public LoginCheckCallback() {
	}

	protected void handleSuccess(String url, JSONObject json) {

		if (handler != null) {
			handler.onResponse(json);
		}

	}

	protected void handleError(String url, JSONObject json, AjaxStatus status) {
		// Maps AQuery error codes to message resources, with anything unrecognized going to
		// unknown_error. The numeric code is passed as a format argument to the chosen string.
		int code = status.getCode();

		int msgId;
		if (AjaxStatus.NETWORK_ERROR==code) {
			msgId = R.string.network_error2;
		} else if (AjaxStatus.AUTH_ERROR==code) {
			msgId = R.string.auth_error2;
		} else if (AjaxStatus.TRANSFORM_ERROR==code) {
			msgId = R.string.transform_error2;
		} else {
			msgId = R.string.unknown_error;
		}

		final String msg = context.getString(msgId, code);

		try {
			new DialogFactory().createConfirmDialog(context, "提示", msg, "确定").show();
		} catch (Exception e) {
			// Fall back to a centered toast with a warning icon when the dialog cannot be shown
			Toast toast = Toast.makeText(context,  msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			// Assumes the toast's default view is a LinearLayout; the icon is inserted at index 0,
			// ahead of the message.
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView warnIcon = new ImageView(context);
			warnIcon.setImageResource(R.drawable.icon_warn);
			toastView.addView(warnIcon, 0);
			toast.show();
		}

	}

	public void handleResponse(String url, JSONObject json, AjaxStatus status, ResultHandler handler) {
		
		SharedPreferences preferences = context.getSharedPreferences("secrecy",Context.MODE_PRIVATE);
		// A value of 0 means no login time was stored, which skips the expiry check.
		long beginTime = preferences.getLong("loginTime", 0);
		if(beginTime > 0){
			Date now = new Date();
			long endTime = now.getTime();
			// Converts milliseconds to whole seconds. For example, a login 1,900,000 ms ago gives
			// 1900 s, which is over the 1800 s limit.
			long interval = (endTime - beginTime)/1000;
			Log.d("loginTime", "loginTime=====>" + beginTime + ";endTime======>" + endTime);
			Log.d("loginTime", "interval==============>" + interval);
			// The login session expires 30 minutes after login
			if(interval > 1800){
				Intent intent = new Intent(context, LoginActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets the activity start even when context is not an
				// activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("timeOut", "yes");
				context.startActivity(intent);
				AppManager.getInstance().finishAllActivities();
				return;
			}
		}
		// Stored before dispatch because handleSuccess reads this field rather than a parameter.
		this.handler = handler;
		// Only status 200 counts as success; every other code, including other 2xx codes, goes to
		// handleError.
		if (HttpURLConnection.HTTP_OK == status.getCode()) {
			handleSuccess(url, json);
		} else {
			handleError(url, json, status);
		}

	}
}
