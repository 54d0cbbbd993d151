/*
 * Drives the app-download screens and the version check from the main screen's menus against the
 * server's store. The tests check list rows, the bytes of downloaded files and the install intent
 * that follows. served() rebuilds the expected file contents from the same byte function the
 * server uses, so each download is compared byte by byte. Store entries are changed before or
 * during a test to make a file missing, an app newer, or no build newer; each change shows at the
 * next refresh.
 */
package com.welvitor.app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.AppTestSupport;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.app_download.entity.AppInfo;
import com.welvitor.app.app_download.ui.activity.AppListActivity;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.ui.base.MainActivity;
import com.welvitor.app_hn.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AreaEndpoints;
import standin.DownloadEndpoints;

/** The download screen of the server's menu: the apps the server offers, a download over HTTP, install. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest extends AppTestSupport {

	/**
	 * Builds the expected bytes of a served file by asking DownloadEndpoints.byteAt for each index
	 * from 0, so a comparison also checks the exact length.
	 */
	static byte[] served(int size) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = DownloadEndpoints.byteAt(i);
		}
		return bytes;
	}

	/** The main screen's "more" tab: taps its row at position (反馈、设置、检查版本、应用列表、关于). */
	private Intent openMoreItem(Activity main, int position) {
		((RadioGroup) main.findViewById(R.id.main_tabs)).check(R.id.main_tab_more);
		// Idling lets the tab switch show the more list before its rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView more = (ListView) main.findViewById(R.id.more_list_lv);
		// The row view is built fresh, and its position doubles as the item id.
		more.performItemClick(more.getAdapter().getView(position, null, more), position, position);
		// Returns the next activity started on the application, or null if the click started none.
		return shadowOf((Application) context).getNextStartedActivity();
	}

	/**
	 * Linear search by display name; returns null when no app in the adapter has that name.
	 */
	private static AppInfo appNamed(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((AppInfo) list.getAdapter().getItem(i)).getName())) {
				return (AppInfo) list.getAdapter().getItem(i);
			}
		}
		return null;
	}

	@Test
	public void appListActivityFromMoreDownloadsInSegmentsAndOffersInstall() throws Exception {
		// Pointing app 102 at a file path the server lacks makes its later download fail.
		server.store().find("mobileApps", "appId", 102).put("appFilePath", "/MOBILE/Uploads/APP/missing.apk");
		Activity main = main();
		Intent i = openMoreItem(main, 3);
		assertEquals(AppListActivity.class.getName(), i.getComponent().getClassName());
		AppListActivity a = Robolectric.buildActivity(AppListActivity.class, i).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		// The list stays empty until the action bar's right button fetches the apps.
		assertEquals(0, list.getAdapter().getCount());

		a.getSupportActionBar().getCustomView().findViewById(R.id.right_btn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Idling lays out the list's child views. getChildAt reads the rows as shown, and those
		// views keep updating as the download status changes.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(1);
		assertEquals("网络测速", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());
		assertEquals("未下载", ((TextView) row.findViewById(R.id.tv_download_status)).getText().toString());

		row.findViewById(R.id.btn_download).performClick();
		AppInfo nettest = appNamed(list, "网络测速");
		// The test waits on the AppInfo's status rather than on the view, then checks the row's
		// text and button.
		waitFor(() -> nettest.getStatus() == 6);
		File apk = new File(context.getExternalFilesDir(null), "download/" + nettest.getAppId() + ".apk");
		// The apk is saved under the app's external files dir and named by app id. Its content
		// must equal the first 20000 served bytes.
		assertArrayEquals(served(20000), Files.readAllBytes(apk.toPath()));
		assertEquals("下载完成", ((TextView) row.findViewById(R.id.tv_download_status)).getText().toString());
		assertEquals("安装", ((Button) row.findViewById(R.id.btn_download)).getText().toString());

		row.findViewById(R.id.btn_download).performClick();
		// A second press on the same button now installs: a VIEW intent on the apk file with the
		// package-archive MIME type.
		Intent install = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());

		// a file the server does not have
		View missing = list.getChildAt(0);
		missing.findViewById(R.id.btn_download).performClick();
		AppInfo signin = appNamed(list, "移动签到");
		// The failed download ends at status 5, and the row then offers a retry.
		waitFor(() -> signin.getStatus() == 5);
		assertEquals("下载失败", ((TextView) missing.findViewById(R.id.tv_download_status)).getText().toString());
		assertEquals("重试", ((Button) missing.findViewById(R.id.btn_download)).getText().toString());
	}

	@Test
	public void integratedAppMenuOpensTheAppListOnceTheListKnowsTheApp() throws Exception {
		Activity main = main();
		String menuUri = "com.welvitor.nettest@com.welvitor.nettest.MainActivity@1507";
		// Before the app list has been fetched, the menu opens nothing and shows a dialog instead.
		assertNull(openMenu(main, menuUri));
		assertEquals(context.getString(R.string.no_integr_app_info),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

		AppListActivity list = Robolectric.buildActivity(AppListActivity.class, openMoreItem(main, 3)).setup().get();
		// Fetching the list once stores the app. After that, the same menu uri opens the app list
		// on its ADD tab.
		list.getSupportActionBar().getCustomView().findViewById(R.id.right_btn).performClick();
		waitFor(() -> ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount() == 2);

		Intent i = openMenu(main, menuUri);
		assertEquals(AppListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("ADD", i.getStringExtra("tabId"));
		AppListActivity a = Robolectric.buildActivity(AppListActivity.class, i).setup().get();
		assertNotNull(appNamed((ListView) a.findViewById(R.id.listView), "网络测速"));
	}

	@Test
	public void versionCheckFromMoreOffersTheNewVersionAndDownloadsIt() throws Exception {
		Activity main = main();
		openMoreItem(main, 2);
		// The version check opens a CommonDialog once the server replies, and its message is the
		// new version's description.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("新增应用下载与断点续传", ((TextView) update.findViewById(R.id.message)).getText().toString());

		// without storage the package has nowhere to go
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		update.findViewById(R.id.positiveButton).performClick();
		// Comparing against update makes the wait end on a new dialog, not the one already shown.
		waitFor(() -> ShadowDialog.getLatestDialog() != update && ShadowDialog.getLatestDialog() instanceof CommonDialog);
		assertEquals(context.getString(R.string.unable_to_install_and_check_sdcard),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openMoreItem(main, 2);
		// The message prefix tells the update dialog apart from the storage dialog left over from
		// before.
		waitFor(() -> ShadowDialog.getLatestDialog() != update && ShadowDialog.getLatestDialog() instanceof CommonDialog
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString().startsWith("新增"));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		final Intent[] install = new Intent[1];
		// The array lets the lambda keep the intent it polled for, since a lambda can only read
		// effectively final locals.
		waitFor(() -> (install[0] = shadowOf((Application) context).getNextStartedActivity()) != null);
		File apk = new File(BaseConstants.StoragePaths.apksDir, "APP_EBIZ2.2.0.apk");
		assertEquals("file://" + apk.getPath(), install[0].getDataString());
		// The update package is saved under the apks dir and must equal the first 30000 served
		// bytes.
		assertArrayEquals(served(30000), Files.readAllBytes(apk.toPath()));

		// the server has nothing newer than this build
		server.store().list("frameApps").remove(1);
		openMoreItem(main, 2);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null && "当前已是最新版本！".equals(
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()));
	}

	@Test
	public void downLoadActivityListsTheServersAppsDownloadsOneAndOffersInstall() throws Exception {
		// an app whose file the server has not given
		Map<String, Object> noFile = AreaEndpoints.map("appId", 103, "appName", "巡检助手", "appFileName", "patrol.apk",
				"versionName", "1.0.0", "menuId", 1509);
		// This app has no file path in the store, so trying to download it shows the
		// empty-download toast.
		server.store().add("mobileApps", noFile);
		Activity main = main();
		Intent i = openMenu(main, DownLoadActivity.class.getName());
		DownLoadActivity a = Robolectric.buildActivity(DownLoadActivity.class, i).setup().get();
		ListView list = (ListView) a.findViewById(R.id.download_list);
		assertEquals(0, list.getAdapter().getCount());

		a.getActionBar().getCustomView().findViewById(R.id.right_btn).performClick();
		TabHost tabs = (TabHost) a.findViewById(android.R.id.tabhost);
		// Once menu id 1509 is in the database, the fetch has stored the added app. Switching to
		// tab 1 then lists all three apps.
		waitFor(() -> AppContext.appDatabase.getMobileAppByMenuId(1509L) != null);
		tabs.setCurrentTab(1);
		assertEquals(3, list.getAdapter().getCount());

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("巡检助手", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());
		row.findViewById(R.id.btn_start).performClick();
		assertEquals("下载应用为空，请与管理员联系!", ShadowToast.getTextOfLatestToast());

		// Position 2 is an app with a file. A press downloads it to tmp under external storage,
		// shows a completion toast and starts the install for a result.
		row = list.getAdapter().getView(2, null, list);
		assertEquals("网络测速", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());
		assertEquals("下载", ((Button) row.findViewById(R.id.btn_start)).getText().toString());
		row.findViewById(R.id.btn_start).performClick();
		waitFor(() -> "[网络测速]下载完成！".equals(ShadowToast.getTextOfLatestToast()));
		File apk = new File(Environment.getExternalStorageDirectory(), "tmp/nettest.apk");
		assertArrayEquals(served(20000), Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apk.getPath(), install.getDataString());

		// a newer version on the server puts the app under the update tab
		server.store().find("mobileApps", "appId", 101).put("versionName", "1.0.3");
		// Raising app 101's version on the server and then refreshing sets its app status to 1 in
		// the database. Tab 0 then lists only that app, with an update button.
		a.getActionBar().getCustomView().findViewById(R.id.right_btn).performClick();
		waitFor(() -> "1".equals(AppContext.appDatabase.getMobileAppByMenuId(1507L).getAppStatus()));
		tabs.setCurrentTab(0);
		assertEquals(1, list.getAdapter().getCount());
		row = list.getAdapter().getView(0, null, list);
		assertEquals("1.0.3", ((TextView) row.findViewById(R.id.tv_version_name)).getText().toString());
		assertEquals("更新", ((Button) row.findViewById(R.id.btn_start)).getText().toString());
	}
}
