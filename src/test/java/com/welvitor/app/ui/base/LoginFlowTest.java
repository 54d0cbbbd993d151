/*
 * Tests the app's start after the signature check. A user logs in through the login screen, goes
 * to the main screen or to a job list depending on how many jobs they hold, and gets the menus of
 * the chosen job stored locally. loginThroughScreen returns the intent of the next screen, or null
 * when the login did not move on. The menus are read back from the local database by staff ID and
 * job ID. The last two tests check that screens opened only by other screens have no menu entry,
 * and that each kind of menu URI opens its own kind of screen.
 */
package com.welvitor.app.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.AppTestSupport;
import com.welvitor.app.bean.base.AppMenu;
import com.welvitor.app.bean.base.AppMenuCatalog;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.web.MyWebViewActivity;
import com.welvitor.app.web.SDK_WebApp;
import com.welvitor.app_hn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start behind the signature check: login, job choice and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends AppTestSupport {

	@Test
	public void goodUserReachesMainScreenWithThatJobsMenus() throws Exception {
		printScreen(Robolectric.buildActivity(LoginActivity.class).setup().get());
		Intent next = loginThroughScreen("zhangsan", "123456");
		// A user with a single job goes straight to the main screen, with no job list in between.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Fourteen menu catalogs are stored for staff 10001 under job 2000.
		assertEquals(14, AppContext.appDatabase.getMenuCatalogs(10001L, 2000L).size());

		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		printScreen(main);
		assertEquals("张三", ((TextView) main.findViewById(R.id.home_profile_staffname)).getText().toString());
		assertEquals("综合维护岗", ((TextView) main.findViewById(R.id.home_profile_jobname)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheServersRefusal() throws Exception {
		// null means no next screen was started; the refusal text from the server is shown as a
		// toast.
		assertNull(loginThroughScreen("zhangsan", "bad"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_username)).setText("zhangsan");
		activity.findViewById(R.id.login_button).performClick();
		// With the password empty, the click is refused with the login_password_null string.
		assertEquals(activity.getString(R.string.login_password_null), ShadowToast.getTextOfLatestToast());
		// The server is stopped before the second click, so the empty-username check must answer
		// without making any request.
		server.stop();
		((EditText) activity.findViewById(R.id.login_username)).setText("");
		((EditText) activity.findViewById(R.id.login_password)).setText("x");
		activity.findViewById(R.id.login_button).performClick();
		assertEquals(activity.getString(R.string.login_username_null), ShadowToast.getTextOfLatestToast());
		// A new server is started and stored in the shared field, so that later code in the run
		// finds a running one.
		server = standin.StandInServer.start(0);
	}

	@Test
	public void severalJobsLeadToTheJobListAndThePickedJobsMenus() throws Exception {
		Intent next = loginThroughScreen("wangwu", "888888");
		assertEquals(JobListActivity.class.getName(), next.getComponent().getClassName());

		JobListActivity jobs = Robolectric.buildActivity(JobListActivity.class, next).setup().get();
		ListView list = (ListView) jobs.findViewById(R.id.job_selector_lt);
		assertEquals(3, list.getAdapter().getCount());
		// Picks the third job, passing the adapter's own item ID as the click's ID.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getAdapter().getItemId(2));
		final Application app = (Application) context;
		final Intent[] main = new Intent[1];
		// The one-element array lets the lambda keep the intent it found; the wait is needed
		// because the main screen is started asynchronously after the pick.
		waitFor(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
		assertEquals(2003L, SessionManager.getInstance().getCurrentJobId().longValue());
		assertEquals(5, AppContext.appDatabase.getMenuCatalogs(10003L, 2003L).size());
		// Only the picked job's menus are stored: five catalogs under 2003 and none under 2001.
		assertTrue(AppContext.appDatabase.getMenuCatalogs(10003L, 2001L).isEmpty());
	}

	@Test
	public void menuNamesNoScreenThatOnlyItsCallerOpensWithItsExtras() throws Exception {
		loginThroughScreen("zhangsan", "123456");
		// Every URI is followed by '|', so the search for "." plus a name plus "|" matches a whole
		// class name only at the end of a dotted URI.
		StringBuilder uris = new StringBuilder();
		for (AppMenuCatalog catalog : AppContext.appDatabase.getMenuCatalogs(10001L, 2000L)) {
			for (AppMenu menu : AppContext.appDatabase.getMenus(catalog.getMenuCatalogId(), 10001L, 2000L)) {
				uris.append(AppContext.appDatabase.getMenuConfig(menu.getMenuId()).getMenuUri()).append('|');
			}
		}
		for (String screen : ("JobListActivity ReportDetailActivity TerminalVersionDetailActivity WorkOrderTrackDetailActivity"
				+ " WorkOrderDetailTaskActivity TaskSignActivity TaskDispatchActivity TaskAuditActivity ReplyOrderTaskActivity"
				+ " EmosZyInfoActivity EomsZyReplyActivity EomsZyFeedbackActivity SingleCaptureActivity").split(" ")) {
			// The screen name is the failure message, so a failure shows which screen wrongly has
			// a menu entry.
			assertFalse(screen, uris.toString().contains("." + screen + "|"));
		}
	}

	@Test
	public void menuItemOfEachTypeOpensItsScreen() throws Exception {
		Intent next = loginThroughScreen("zhangsan", "123456");
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

		Intent activityMenu = openMenu(main, NoticeActivity.class.getName());
		assertEquals(NoticeActivity.class.getName(), activityMenu.getComponent().getClassName());

		// A file URL opens MyWebViewActivity, with the URL passed in the WebUrl extra.
		Intent webMenu = openMenu(main, "file:///android_asset/web/help.html");
		assertEquals(MyWebViewActivity.class.getName(), webMenu.getComponent().getClassName());
		assertEquals("file:///android_asset/web/help.html", webMenu.getStringExtra("WebUrl"));

		// A relative page path opens SDK_WebApp, again with the path passed in WebUrl.
		Intent webAppMenu = openMenu(main, "pages/notice/index.html");
		assertEquals(SDK_WebApp.class.getName(), webAppMenu.getComponent().getClassName());
		assertEquals("pages/notice/index.html", webAppMenu.getStringExtra("WebUrl"));

		// an integrated app that the app list has not recorded yet
		assertNull(openMenu(main, "com.welvitor.nettest@com.welvitor.nettest.MainActivity@1507"));
		// Nothing is started for that URI; instead a dialog is left showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
	}
}
