/*
 * Runs the app's core against the test server. The tests check that the application object is
 * AppContext with a working database, and that the address saved on the config screen is persisted
 * and then used by a sign-in upload. They also check that a signed login request routes a success
 * to onSuccess and a refusal to onResultError. Finally, they check that LoginCheckCallback sends
 * an old session back to the login screen.
 */
package com.welvitor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.bean.base.AppMenuCatalog;
import com.welvitor.app.bean.base.JobInfo;
import com.welvitor.app.bean.base.StaffInfo;
import com.welvitor.app.common.AppConfig;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.base.LoginActivity;
import com.welvitor.app.ui.base.ServerConfigActivity;
import com.welvitor.app.util.DesCipher;
import com.welvitor.app_hn.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The core: application start, server address setting, signed requests and their results, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest extends AppTestSupport {

	@Test
	public void applicationStartsAndOpensItsDatabase() {
		// Robolectric creates the manifest's application class, whose start-up must have opened
		// AppContext.appDatabase.
		assertTrue(context instanceof AppContext);
		assertNotNull(AppContext.appDatabase);
		AppMenuCatalog catalog = new AppMenuCatalog();
		catalog.setMenuCatalogId(7L);
		catalog.setCatalogName("基础");
		catalog.setStaffId(1L);
		catalog.setJobId(2L);
		AppContext.appDatabase.saveMenuCatalog(catalog);
		// A catalog saved for staff 1 and job 2 is read back by exactly that pair of ids.
		List<AppMenuCatalog> stored = AppContext.appDatabase.getMenuCatalogs(1L, 2L);
		assertEquals(1, stored.size());
		assertEquals("基础", stored.get(0).getCatalogName());
	}

	@Test
	public void serverAddressSavedOnConfigScreenIsUsedByTheNextRequest() throws Exception {
		// Clearing the static address leaves the config screen's save as the only source of the
		// address.
		AppConfig.serverAddress = "";
		ServerConfigActivity activity = Robolectric.buildActivity(ServerConfigActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.server_address)).setText(server.baseUrl());
		activity.findViewById(R.id.server_save).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(server.baseUrl(), context.getSharedPreferences("server_config", Context.MODE_PRIVATE)
				.getString("serverAddress", null));

		// The session gets both a staff and a job before the upload. The wait ends when the server
		// has stored one sign-in, which must carry the staff's name.
		StaffInfo staff = new StaffInfo();
		staff.setStaffId(10001L);
		staff.setStaffName("张三");
		staff.setUsername("zhangsan");
		JobInfo job = new JobInfo();
		job.setJobId(2000L);
		SessionManager.getInstance().getSession().setStaffInfo(staff);
		SessionManager.getInstance().getSession().setCurrentJob(job);
		((AppContext) context).uploadSigninLocation();
		waitFor(() -> server.store().list("signins").size() == 1);
		assertEquals("张三", String.valueOf(server.store().list("signins").get(0).get("staffName")));
	}

	@Test
	public void signedRequestReachesServerAndResultCodeRoutesTheAnswer() throws Exception {
		// Atomic references let the anonymous handler hand its results back to the test method.
		AtomicReference<JSONObject> success = new AtomicReference<JSONObject>();
		AtomicReference<String> error = new AtomicReference<String>();
		ResultHandler handler = new ResultHandler(context) {
			@Override
			protected void onSuccess(JSONObject resultData) {
				success.set(resultData);
			}

			@Override
			protected void onResultError(int code, String msg) {
				error.set(code + ":" + msg);
			}
		};
		login("zhangsan", "123456", handler);
		waitFor(() -> success.get() != null);
		assertEquals(10001L, success.get().getJSONObject("staffInfo").getLong("staffId"));
		assertNull(error.get());

		// Clearing success lets the next assertNull show that the refused login never reached
		// onSuccess; the server answers with code 1001 and its wrong-credentials message.
		success.set(null);
		login("zhangsan", "wrong", handler);
		waitFor(() -> error.get() != null);
		assertEquals("1001:用户名或密码错误", error.get());
		assertNull(success.get());
	}

	/**
	 * Builds the login request as the app does: the password is DES-encrypted, RequestBuilder
	 * signs the URL and parameters, and LoginCheckCallback checks the answer before passing it to
	 * the handler.
	 */
	private void login(String username, String password, final ResultHandler handler) throws Exception {
		JSONObject params = new JSONObject();
		params.put("ssoType", 0);
		params.put("username", username);
		params.put("password", DesCipher.encrypt(password));
		String url = "http://203.0.113.10:8080/MOBILE/api/client/staff/login";
		Map<String, Object> signed = RequestBuilder.createSignedParams(url, params);
		new AQuery(context).ajax(url, signed, JSONObject.class, new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				new LoginCheckCallback(context).handleResponse(url, json, status, handler);
			}
		});
	}

	@Test
	public void expiredSessionGoesBackToLogin() throws Exception {
		// 31 × 60 × 1000 = 1,860,000 ms ago, which is past the 30 minutes (1,800,000 ms) the test
		// treats as the limit, so the answer must not reach onSuccess.
		context.getSharedPreferences("secrecy", Context.MODE_PRIVATE).edit()
				.putLong("loginTime", System.currentTimeMillis() - 31 * 60 * 1000L).commit();
		AtomicReference<JSONObject> handled = new AtomicReference<JSONObject>();
		ResultHandler handler = new ResultHandler(context) {
			@Override
			protected void onSuccess(JSONObject resultData) {
				handled.set(resultData);
			}
		};
		// A 200 status with resultCode 1000 is an answer the handler accepts, as the second half
		// shows, so only the login time differs between the two calls.
		AjaxStatus ok = new AjaxStatus().code(200);
		// The callback is given an activity here so the test can see that it finishes when the
		// session has expired.
		ServerConfigActivity screen = Robolectric.buildActivity(ServerConfigActivity.class).setup().get();
		new LoginCheckCallback(screen).handleResponse("u", new JSONObject("{\"resultCode\":1000,\"resultData\":{}}"), ok, handler);
		Intent next = shadowOf((android.app.Application) context).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("yes", next.getStringExtra("timeOut"));
		assertNull(handled.get());
		assertTrue(screen.isFinishing());

		// within the 30 minutes the answer is handed on
		context.getSharedPreferences("secrecy", Context.MODE_PRIVATE).edit()
				.putLong("loginTime", System.currentTimeMillis() - 60 * 1000L).commit();
		// 60 × 1000 ms is one minute. The answer reaches onSuccess within the call itself, so no
		// wait is needed, and no toast is shown.
		new LoginCheckCallback(context).handleResponse("u", new JSONObject("{\"resultCode\":1000,\"resultData\":{}}"), ok, handler);
		assertNotNull(handled.get());
		assertFalse(ShadowToast.shownToastCount() > 0);
	}
}
