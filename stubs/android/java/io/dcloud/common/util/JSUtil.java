// Stand-in for the DCloud web-app runtime's JS helper (not served by any registry): execCallback runs the page's
// callback through the runtime's JS bridge, plus.bridge.callbackFromNative(callbackId, result), in the IWebview.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONObject;

public class JSUtil {

	public static final int OK = 1;

	public static void execCallback(IWebview pWebview, String pCallbackId, String pMessage, int pStatus, boolean pKeepCallback) {
		String js = "window.plus&&plus.bridge.callbackFromNative(" + JSONObject.quote(pCallbackId)
				+ ",{status:" + pStatus + ",message:" + JSONObject.quote(pMessage)
				+ ",keepCallback:" + pKeepCallback + "});";
		pWebview.evalJS(js);
	}
}
