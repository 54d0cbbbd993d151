/*
 * Tells JavaScript when a login has expired: it reads a stored login timestamp and fires a
 * callback in the calling webview once more than 1800 seconds have passed. A missing or zero
 * timestamp does nothing.
 */
package io.dcloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.Date;

import org.json.JSONArray;

public class WebAppPlugin extends StandardFeature {

	@Override
	public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
	}

	public void timeOutFunction(IWebview pWebview, JSONArray array) {
		SharedPreferences sp = pWebview.getActivity().getSharedPreferences("secrecy", Context.MODE_PRIVATE);
		Long loginTime = sp.getLong("loginTime", 0);
		if (loginTime > 0l) {
			Date endTime = new Date();
			// Milliseconds since login, truncated to whole seconds; a gap of 1,860,000 ms gives
			// 1860.
			long diff = (endTime.getTime() - loginTime)/1000;
			Log.d("loginTime","loginTime=====>"+loginTime+";"+"endTime======>"+endTime.getTime());
			Log.d("loginTime","interval==============>"+diff);
			if (diff > 1800) { //如果大于30分钟
				// The callback id is the first JS argument; no callback is sent before expiry.
				JSUtil.execCallback(pWebview, array.optString(0),"", JSUtil.OK, false);
			}
		}
	}

}
