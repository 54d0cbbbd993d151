/*
 * Builds each web-menu screen under Robolectric from the intent that openMenu returns for a menu
 * entry, which is given as a URL, a page path or an activity class name. It then finds the WebView
 * that the screen shows and drives it as the page and the system would. Robolectric's WebView
 * loads nothing, so each test reads the URL last passed to loadUrl, fires the WebViewClient
 * callbacks itself and calls the JavaScript bridges by reflection.
 */
package com.welvitor.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.base.LoginActivity;
import com.welvitor.app_hn.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Built-in web pages and web apps of the server's menu, in a WebView and in the web-app runtime stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends AppTestSupport {

	/**
	 * Checks the view itself first, then searches each child depth-first in index order, and
	 * returns the first WebView it finds, or null when the subtree has none. The web-app screens
	 * nest the WebView inside a frame, so a one-level lookup would miss it.
	 */
	private static WebView webViewIn(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The view the activity set as its content. */
	private static ViewGroup container(Activity a) {
		// android.R.id.content is the frame that setContentView fills, so its child 0 is the view
		// the activity passed in.
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Calls a page's bridge method as the page's script does. */
	private static Object callBridge(WebView web, String name, String method, String... args) throws Exception {
		// A name that was never registered with addJavascriptInterface gives null here, and
		// getClass below then throws a NullPointerException.
		Object bridge = shadowOf(web).getJavascriptInterface(name);
		// Every parameter type is String, so the lookup finds only a method taking exactly as many
		// Strings as args holds: three args, as for exec, match exec(String, String, String).
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		// getMethod returns public methods, but the bridge's class itself may not be public, and
		// invoking through it from this package would then throw IllegalAccessException.
		m.setAccessible(true);
		// The cast hands args over as the whole argument array, not as a single Object argument.
		return m.invoke(bridge, (Object[]) args);
	}

	@Test
	public void webPageMenuShowsTheShippedPageItsBridgeAndItsErrorView() throws Exception {
		String url = "file:///android_asset/web/help.html";
		MyWebViewActivity a = Robolectric.buildActivity(MyWebViewActivity.class, openMenu(main(), url)).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webView1);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// open throws an IOException when the page is not among the app's assets, which fails the
		// test.
		a.getAssets().open("web/help.html").close();

		callBridge(web, "AndroidWebView", "showInfoFromJs", "感谢使用");
		assertEquals("感谢使用", ShadowToast.getTextOfLatestToast());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// A load error must hide the WebView and show the error line in its place.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "无法连接", url);
		assertEquals(View.VISIBLE, a.findViewById(R.id.err_line).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		// After image_bt is clicked, a finished page must bring the WebView back. The test reports
		// onPageFinished itself because nothing really loads.
		a.findViewById(R.id.image_bt).performClick();
		client.onPageFinished(web, url);
		assertEquals(View.GONE, a.findViewById(R.id.err_line).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());

		callBridge(web, "AndroidWebView", "activityFinishJs", url);
		assertTrue(a.isFinishing());
	}

	@Test
	public void webEntriesOfTheMenuLoadThePageTheirParameterNames() throws Exception {
		Activity main = main();
		MyWebViewActivity page = Robolectric.buildActivity(MyWebViewActivity.class,
				openMenu(main, MyWebViewActivity.class.getName())).setup().get();
		// The class-named web-page entry loads its page from the test server, so the expected
		// address starts with server.baseUrl().
		assertEquals(server.baseUrl() + "/MOBILE/demo/userCount.html",
				shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		// The class-named web-app entry opens the same notice page that the page-path entry of the
		// next test opens.
		SDK_WebApp app = Robolectric.buildActivity(SDK_WebApp.class, openMenu(main, SDK_WebApp.class.getName())).setup().get();
		assertEquals("file:///android_asset/apps/com_welvitor_app_hn/www/pages/notice/index.html",
				shadowOf(webViewIn(container(app))).getLastLoadedUrl());
	}

	@Test
	public void webAppMenuRunsThePageInTheRuntimeAndItsTimeOutFeature() throws Exception {
		Intent i = openMenu(main(), "pages/notice/index.html");
		// The controller is kept so that the activity can be paused and resumed later in this
		// test.
		ActivityController<SDK_WebApp> controller = Robolectric.buildActivity(SDK_WebApp.class, i).setup();
		SDK_WebApp a = controller.get();
		WebView web = webViewIn(container(a));
		String page = "file:///android_asset/apps/com_welvitor_app_hn/www/pages/notice/index.html";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		a.getAssets().open("apps/com_welvitor_app_hn/www/pages/notice/index.html").close();

		View appView = container(a).getChildAt(0);
		assertEquals(View.INVISIBLE, appView.getVisibility());
		// Starting the page must show a loading dialog, and finishing it must dismiss that dialog
		// and reveal the frame. getLatestDialog returns the dialog shown last.
		shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		assertFalse(loading.isShowing());
		assertEquals(View.VISIBLE, appView.getVisibility());

		// the page asks the native feature whether the login has timed out: not yet
		callBridge(web, "_dcloud", "exec", "WebAppPlugin", "timeOutFunction", "[\"timeout\"]");
		// Idling runs anything the feature posted, so null proves that no callback was evaluated,
		// not merely that one is still pending.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(web).getLastEvaluatedJavascript());

		// Moving the stored login time 31 minutes back makes the next call answer through the
		// callback named timeout. commit writes at once, so the feature reads the new value.
		context.getSharedPreferences("secrecy", 0).edit()
				.putLong("loginTime", System.currentTimeMillis() - 31 * 60 * 1000L).commit();
		callBridge(web, "_dcloud", "exec", "WebAppPlugin", "timeOutFunction", "[\"timeout\"]");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("plus.bridge.callbackFromNative(\"timeout\""));

		// back in the web app after the time-out: log in again
		controller.pause().resume();
		// On resume the time-out dialog must appear, and its positive button must finish the web
		// app and start LoginActivity.
		Dialog timeout = ShadowDialog.getLatestDialog();
		assertEquals("会话超时，请重新登录!", ((TextView) timeout.findViewById(R.id.message)).getText().toString());
		timeout.findViewById(R.id.positiveButton).performClick();
		assertTrue(a.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf((Application) context).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void webViewMenuAttachesThePackagesPageToItsContainer() throws Exception {
		Intent i = openMenu(main(), SDK_WebView.class.getName());
		SDK_WebView a = Robolectric.buildActivity(SDK_WebView.class, i).setup().get();
		WebView web = webViewIn(container(a));
		// Unlike the web-app paths, which use underscores, this folder keeps the dots of the
		// package name.
		String page = "file:///android_asset/apps/com.welvitor.app_hn/www/demo/demo2.html";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		a.getAssets().open("apps/com.welvitor.app_hn/www/demo/demo2.html").close();

		View frame = container(a).getChildAt(0);
		assertEquals(View.INVISIBLE, frame.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		assertEquals(View.VISIBLE, frame.getVisibility());
	}

	@Test
	public void runtimeMenuStartsThePackagesWebAppAndTakesThePhotoKey() throws Exception {
		Intent i = openMenu(main(), SDK_Runtime.class.getName());
		SDK_Runtime a = Robolectric.buildActivity(SDK_Runtime.class, i).setup().get();
		WebView web = webViewIn(container(a));
		assertEquals("file:///android_asset/apps/com_welvitor_app_hn/www/index.html", shadowOf(web).getLastLoadedUrl());
		a.getAssets().open("apps/com_welvitor_app_hn/www/index.html").close();

		// The MENU key must start the camera for a result, with the image-capture action.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
	}
}
