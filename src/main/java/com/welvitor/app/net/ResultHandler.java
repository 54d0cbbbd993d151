/*
 * Parses the app's JSON response envelope and dispatches it to subclass hooks. onResponse reads
 * resultCode, resultMsg and resultData, and passes resultData to onSuccess when the code equals
 * the configured start code. Otherwise onResultError toasts resultMsg. Subclasses must override
 * onSuccess, since the default throws. Exceptions from onSuccess are logged, then toasted
 * according to their type, except IOExceptions, which are only logged.
 */
package com.welvitor.app.net;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.welvitor.app.BaseConstants;
import com.welvitor.app_hn.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultHandler {

	private Context context;
	private Resources resources;

	public ResultHandler(Context context) {
		this.context = context;
	}
	public ResultHandler() {
	}
	protected void onSuccess(JSONObject resultData) throws Exception {
		// When this default is not overridden, onResponse catches the thrown RuntimeException and
		// reports it through onException as an unknown error.
		throw new RuntimeException("onSuccess method should be override.");

	}

	protected void onResultError(int code, String msg) {
		final String tip = context.getString(R.string.result_error, msg);
		Toast.makeText(context, tip, Toast.LENGTH_LONG).show();

	}

	protected void onException(Exception e) {
		handleException(e);
	}

	public void onResponse(JSONObject json) {
		// optInt gives 0 when resultCode is missing or not numeric, and optJSONObject gives null,
		// so onSuccess may receive null.
		final int resultCode = json.optInt("resultCode");
		final String msg = json.optString("resultMsg");
		final JSONObject resultData = json.optJSONObject("resultData");
		if (BaseConstants.RequestCodes.startCode.intValue() == resultCode) {
			try {
				onSuccess(resultData);
			} catch (Exception e) {
				onException(e);
			}

		} else {
			onResultError(resultCode, msg);
		}

	}

	private void handleException(Exception e) {
		e.printStackTrace();

		// JSON parsing failures get their own message; every other exception that is not an
		// IOException shows the generic one.
		if (e instanceof JSONException) {
			resources = context.getResources();
			Toast.makeText(context, R.string.json_parser_failed, Toast.LENGTH_LONG).show();
		} else if (!(e instanceof IOException)) {
			// IO errors are not reported to the user
			Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_LONG).show();
		}
	}
}
