// Part of the stand-in for the DCloud web-app runtime (not served by any registry): the bridge through which a
// page calls a native feature, _dcloud.exec(feature, action, argsJson). The feature's class is the one that
// assets/data/dcloud_properties.xml names (<feature name="..." value="class"/>), made once per web view and
// started; the action is its public method (IWebview, JSONArray), and its return value goes back to the page.
package io.dcloud.feature.internal.sdk;

import android.util.Xml;
import android.webkit.JavascriptInterface;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

public class FeatureBridge {

	private final IWebview webview;
	private final HashMap<String, StandardFeature> features = new HashMap<String, StandardFeature>();

	public FeatureBridge(IWebview webview) {
		this.webview = webview;
	}

	@JavascriptInterface
	public String exec(String feature, String action, String args) {
		try {
			StandardFeature target = features.get(feature);
			if (target == null) {
				String className = featureClass(feature);
				if (className == null) {
					return null;
				}
				target = (StandardFeature) Class.forName(className).newInstance();
				target.onStart(webview.getActivity(), null, null);
				features.put(feature, target);
			}
			Method method = target.getClass().getMethod(action, IWebview.class, JSONArray.class);
			Object ret = method.invoke(target, webview, new JSONArray(args == null ? "[]" : args));
			return ret == null ? null : String.valueOf(ret);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String featureClass(String name) throws Exception {
		InputStream in = webview.getActivity().getAssets().open("data/dcloud_properties.xml");
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "feature".equals(parser.getName())
						&& name.equals(parser.getAttributeValue(null, "name"))) {
					return parser.getAttributeValue(null, "value");
				}
			}
			return null;
		} finally {
			in.close();
		}
	}
}
