/*
 * Drives the home screen's notice list, the More tab and the screens they open inside Robolectric.
 * Each test checks both what the screens show and what the test server's store receives. A test
 * starts from main() and reaches a screen through a click or openMenu. It then takes the started
 * Intent from nextStarted and builds the target activity from it, so the test itself plays the
 * launcher's part. The titles and pullDown helpers read list rows and fake a drag on a ListView,
 * and the server store is shared state that tests seed before a refresh and read after a submit.
 */
package com.welvitor.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app.app_download.ui.activity.AppListActivity;
import com.welvitor.app.ui.base.AboutActivity;
import com.welvitor.app.ui.base.FeedbackActivity;
import com.welvitor.app.ui.base.NoticeActivity;
import com.welvitor.app.ui.base.SettingsActivity;
import com.welvitor.app.ui.base.SigninHisActivity;
import com.welvitor.app_hn.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import standin.AreaEndpoints;

/** The main screen's notices and More entries, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest extends AppTestSupport {

	/** Titles shown by the list's rows (header and footer rows have none). */
	private static String titles(ListView list) {
		// Builds one string from every data row's title, each followed by a semicolon, so a whole
		// list is compared in one assertion; for rows A, B and C it returns "A;B;C;".
		StringBuilder out = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Header and footer rows report a null item, so skipping nulls leaves only data rows;
			// each row view is built fresh with no recycled view, which works even when the list
			// has not been laid out.
			if (adapter.getItem(i) != null) {
				View row = adapter.getView(i, null, list);
				out.append(((TextView) row.findViewById(R.id.notifi_title_tv)).getText()).append(';');
			}
		}
		return out.toString();
	}

	private static void pullDown(ListView list) {
		// All four events share one down time, as one gesture must.
		long t = SystemClock.uptimeMillis();
		// A down, two moves and an up make a single drag from start to release.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// The finger stays at x 10 while y goes 0, 40, then 2000, a drag far down the list before
		// the finger lifts.
		int[] ys = { 0, 40, 2000, 2000 };
		for (int i = 0; i < actions.length; i++) {
			// Events go straight to the list's onTouchEvent, so no parent view can intercept the
			// drag.
			list.onTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
		}
	}

	@Test
	public void homeShowsNoticesAndNoticeScreenListsAndRefreshesThem() throws Exception {
		// a finger on the screen, as on a phone: the list selects no row, so its head stays the first row
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Activity main = main();
		ListView home = (ListView) main.findViewById(R.id.listViewPubInfo);
		// Three notices come from the server, and the rows are read only once the adapter holds
		// all three.
		waitFor(() -> home.getAdapter().getCount() == 3);
		assertEquals("月度考核结果;安全生产提醒;系统升级通知;", titles(home));

		// Clicking the notices entry starts an activity; the test builds NoticeActivity from the
		// captured Intent, so it gets whatever extras the home screen set.
		main.findViewById(R.id.pubinfo).performClick();
		Intent i = nextStarted();
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, i).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.notice_list);
		// The notice screen loads its own copy of the list, so the test waits until at least one
		// title is there.
		waitFor(() -> titles(list).length() > 0);
		assertEquals("月度考核结果;安全生产提醒;系统升级通知;", titles(list));

		// a refresh asks only for what came after the newest notice shown
		server.store().add("notices", AreaEndpoints.map("noticeId", 4, "title", "停电通知", "content", "明日机房停电检修。",
				"noticeTime", "2026-12-12 10:00:00"));
		// The new notice has id 4, newer than the three shown, so after the drag it must appear at
		// the head with the older three kept below in their order.
		pullDown(list);
		waitFor(() -> titles(list).startsWith("停电通知;"));
		assertEquals("停电通知;月度考核结果;安全生产提醒;系统升级通知;", titles(list));
	}

	@Test
	public void moreEntriesOpenTheirScreensAndExitAsks() throws Exception {
		Activity main = main();
		main.findViewById(R.id.main_tab_more).performClick();
		// Idling the main looper runs the tab switch's posted work before the More list is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView more = (ListView) main.findViewById(R.id.more_list_lv);
		// 反馈、设置、检查版本（一个对话框，见 DownloadScreensTest）、应用列表、关于
		Class<?>[] opens = { FeedbackActivity.class, SettingsActivity.class, null, AppListActivity.class, AboutActivity.class };
		// The list must have exactly one row per entry in opens, so an added or removed entry
		// fails here first.
		assertEquals(opens.length, more.getAdapter().getCount());
		for (int p = 0; p < opens.length; p++) {
			if (opens[p] != null) {
				// Position p is passed as both position and id, and each click must start exactly
				// the activity listed at that index, matched by class name; null entries are
				// skipped.
				more.performItemClick(more.getAdapter().getView(p, null, more), p, p);
				assertEquals(opens[p].getName(), nextStarted().getComponent().getClassName());
			}
		}
		main.findViewById(R.id.more_exit_btn).performClick();
		// Exit does not close the app at once; it must show a dialog whose message is the
		// confirm-exit string.
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals(main.getString(R.string.app_menu_comfirm_exit),
				((TextView) exit.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void feedbackIsSentAndEmptyContentRefused() throws Exception {
		Activity main = main();
		main.findViewById(R.id.main_tab_more).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView more = (ListView) main.findViewById(R.id.more_list_lv);
		more.performItemClick(more.getAdapter().getView(0, null, more), 0, 0);
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, nextStarted()).setup().get();

		((EditText) feedback.findViewById(R.id.feedback_title_et)).setText("签到定位不准");
		// With a title but an empty content the send is refused by a toast, and nothing reaches
		// the store.
		feedback.findViewById(R.id.feedback_confirm_btn).performClick();
		assertEquals(feedback.getString(R.string.feedback_content_null), ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("室内签到时位置偏差较大");
		feedback.findViewById(R.id.feedback_confirm_btn).performClick();
		// A successful send finishes the screen, and only then is the store read. Exactly one
		// feedback must be there, and its contact is filled by the app, since the test never types
		// one.
		waitFor(() -> feedback.isFinishing());
		List<Map<String, Object>> stored = server.store().list("feedbacks");
		assertEquals(1, stored.size());
		assertEquals("签到定位不准", stored.get(0).get("title"));
		assertEquals("室内签到时位置偏差较大", stored.get(0).get("content"));
		assertEquals("zhangsan", stored.get(0).get("contact"));
	}

	@Test
	public void signinHistoryListsTheHomeScreensSignins() throws Exception {
		Activity main = main();
		// Each sign-in is confirmed in its dialog and the store must reach n entries before the
		// next one, so the two sign-ins are counted exactly.
		for (int n = 1; n <= 2; n++) {
			main.findViewById(R.id.sign_in_btn).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			final int count = n;
			waitFor(() -> server.store().list("signins").size() == count);
		}
		SigninHisActivity his = Robolectric.buildActivity(SigninHisActivity.class,
				openMenu(main, SigninHisActivity.class.getName())).setup().get();
		ListView list = (ListView) his.findViewById(R.id.notice_list);
		// Waiting for the adapter to fill keeps the history's load from racing the asserts.
		waitFor(() -> list.getAdapter().getCount() == 4);
		// Once the rows are there, no showing dialog may still hold only the request-in-progress
		// text, so the progress dialog must have been dismissed.
		assertFalse(ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d.isShowing() && texts(d.getWindow().getDecorView()).equals("正在请求服务器|")));
		// Position 1 is read as a sign-in row, and its staff name must be the signed-in user's.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("张三", ((TextView) row.findViewById(R.id.tvStaffName)).getText().toString());
	}

	@Test
	public void aboutShowsTheVersionAndSettingsKeepTheUsername() throws Exception {
		Activity main = main();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				openMenu(main, AboutActivity.class.getName())).setup().get();
		// The expected text is the current_ver_info format filled with AppContext.appVersionName,
		// so the check follows both the resource and the field.
		assertEquals(about.getString(R.string.current_ver_info, com.welvitor.app.AppContext.appVersionName),
				((TextView) about.findViewById(R.id.app_name_ver_info_tv)).getText().toString());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				openMenu(main, SettingsActivity.class.getName())).setup().get();
		ListView prefs = settings.getListView();
		// Clicking the first preference turns keep-username on. The test then checks two things:
		// the boolean stored under preferences_keep_username in the preferences_key file, and the
		// summary, which must switch to already_keep_username.
		prefs.performItemClick(prefs.getAdapter().getView(0, null, prefs), 0, 0);
		assertTrue(settings.getSharedPreferences(settings.getString(R.string.preferences_key), 0)
				.getBoolean(settings.getString(R.string.preferences_keep_username), false));
		assertEquals(settings.getString(R.string.already_keep_username),
				settings.findPreference("prefKeepUsername").getSummary().toString());
	}
}
