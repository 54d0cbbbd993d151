package com.welvitor.app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.base.MainActivity;
import com.welvitor.app_hn.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AreaEndpoints;
import standin.DownloadEndpoints;

/** The download screen of the server's menu: the apps the server offers, a download over HTTP, install. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest extends AppTestSupport {

	static byte[] served(int size) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = DownloadEndpoints.byteAt(i);
		}
		return bytes;
	}

	private Activity mainScreen() throws Exception {
		Intent next = loginThroughScreen("zhangsan", "123456");
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	@Test
	public void downLoadActivityListsTheServersAppsDownloadsOneAndOffersInstall() throws Exception {
		// an app whose file the server has not given
		Map<String, Object> noFile = AreaEndpoints.map("appId", 103, "appName", "巡检助手", "appFileName", "patrol.apk",
				"versionName", "1.0.0", "menuId", 1509);
		server.store().add("mobileApps", noFile);
		Activity main = mainScreen();
		Intent i = openMenu(main, DownLoadActivity.class.getName());
		DownLoadActivity a = Robolectric.buildActivity(DownLoadActivity.class, i).setup().get();
		ListView list = (ListView) a.findViewById(R.id.download_list);
		assertEquals(0, list.getAdapter().getCount());

		a.getActionBar().getCustomView().findViewById(R.id.right_btn).performClick();
		TabHost tabs = (TabHost) a.findViewById(android.R.id.tabhost);
		waitFor(() -> com.welvitor.app.AppContext.appManager.getMobileAppByMenuId(1509L) != null);
		tabs.setCurrentTab(1);
		assertEquals(3, list.getAdapter().getCount());

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("巡检助手", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());
		row.findViewById(R.id.btn_start).performClick();
		assertEquals("下载应用为空，请与管理员联系!", ShadowToast.getTextOfLatestToast());

		row = list.getAdapter().getView(2, null, list);
		assertEquals("网络测速", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());
		assertEquals("下载", ((Button) row.findViewById(R.id.btn_start)).getText().toString());
		row.findViewById(R.id.btn_start).performClick();
		waitFor(() -> "[网络测速]下载完成！".equals(ShadowToast.getTextOfLatestToast()));

		File apk = new File(Environment.getExternalStorageDirectory(), "tmp/nettest.apk");
		assertArrayEquals(served(20000), Files.readAllBytes(apk.toPath()));
		// the row on the screen (the progress handler follows the row the list shows)
		View shown = list.getChildAt(2);
		assertEquals("19.53K/19.53K", ((TextView) shown.findViewById(R.id.tv_filesize)).getText().toString());
		assertEquals("安装中...", ((TextView) shown.findViewById(R.id.tv_install)).getText().toString());
		Intent install = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apk.getPath(), install.getDataString());

		// a newer version on the server puts the app under the update tab
		server.store().find("mobileApps", "appId", 101).put("versionName", "1.0.3");
		a.getActionBar().getCustomView().findViewById(R.id.right_btn).performClick();
		waitFor(() -> "1".equals(com.welvitor.app.AppContext.appManager.getMobileAppByMenuId(1507L).getAppStatus()));
		tabs.setCurrentTab(0);
		assertEquals(1, list.getAdapter().getCount());
		row = list.getAdapter().getView(0, null, list);
		assertEquals("1.0.3", ((TextView) row.findViewById(R.id.tv_version_name)).getText().toString());
		assertEquals("更新", ((Button) row.findViewById(R.id.btn_start)).getText().toString());
	}
}
