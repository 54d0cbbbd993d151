/*
 * Robolectric test of the one-key operations screen: it runs every operation in the option menu
 * against one order and checks the log the test server keeps in ktOperations. choose and inputMac
 * use the screen field, so the test must set it before calling them. results() recounts success
 * dialogs and records the last message in lastResult, which the test reads after its loop.
 */
package com.welvitor.app.kt;

import static com.welvitor.app.kt.KtWorkListTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.workform.revision.kt.OneKeyOperActivity;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The one-key operations screen: each operation of its menu reaches its endpoint for the screen's order. */
@RunWith(RobolectricTestRunner.class)
public class KtOneKeyOperTest extends AppTestSupport {

	/**
	 * Each option here asks for confirmation before it runs; the options that take a MAC, a phone
	 * number or a popup are driven separately below.
	 */
	private static final int[] CONFIRMED = { R.id.bindAccount, R.id.resetPassword, R.id.userPortReboot,
			R.id.ponPortRegister, R.id.canclePonPortRegister, R.id.adslPortReboot, R.id.adslPortSynch,
			R.id.resetItvPassword, R.id.unwrapAccount, R.id.resetMacPassword, R.id.itvUnBind, R.id.itvRecovery,
			R.id.unwrapBroadband, R.id.loidCopy, R.id.resCompare };

	private OneKeyOperActivity screen;

	/**
	 * Confirm opens the option dialog, and the option is clicked in the latest dialog shown.
	 */
	private void choose(int option) {
		screen.findViewById(R.id.confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
	}

	/**
	 * The MAC option opens an alert whose view is the input field; idling the main looper
	 * afterwards runs the work posted by the positive button, such as the empty-input toast.
	 */
	private void inputMac(int option, String mac) {
		choose(option);
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(input).getView()).setText(mac);
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Written by results(): the text of the last success dialog it finds.
	 */
	private String lastResult;

	/** Counts the result dialogs shown so far. */
	private int results() {
		int count = 0;
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			android.view.View message = dialog.findViewById(R.id.message);
			String text = message instanceof TextView ? ((TextView) message).getText().toString() : "";
			if (text.startsWith("操作成功") || text.startsWith("资源一致")) {
				count++;
				lastResult = text;
			}
		}
		return count;
	}

	@Test
	public void everyOperationReachesItsEndpoint() throws Exception {
		screen = fromMenu(OneKeyOperActivity.class);
		List<Map<String, Object>> log = server.store().list("ktOperations");

		for (int option : CONFIRMED) {
			int done = log.size();
			choose(option);
			confirm();
			// Each option must add one log record and one more result dialog before the next
			// option is chosen, which keeps the records in option order.
			waitFor(() -> log.size() == done + 1 && results() == done + 1);
		}
		// resCompare is the last option, so the final message is the consistency result.
		assertEquals("资源一致：2222", lastResult);

		// An empty MAC is refused with a toast before any request is made.
		inputMac(R.id.changeTerminal, "");
		assertEquals("请输入MAC地址", ShadowToast.getTextOfLatestToast());
		inputMac(R.id.changeTerminal, "00:1A:2B:3C:4D:5E");
		waitFor(() -> "00:1A:2B:3C:4D:5E".equals(log.get(log.size() - 1).get("MacAddr")));
		inputMac(R.id.addMac, "00:1A:2B:3C:4D:5F");
		// addMac is identified by its service type, since only the last record is checked.
		waitFor(() -> "SVC0077".equals(log.get(log.size() - 1).get("ServiceType")));

		Set<Object> endpoints = new HashSet<Object>();
		for (Map<String, Object> record : log) {
			// Every record carries the screen's order id, 11111.
			assertEquals("11111", record.get("WorkOrderID"));
			endpoints.add(record.get("operation"));
		}
		// The set keeps one entry for each distinct operation value, so records that share an
		// endpoint are counted once.
		assertEquals(15, endpoints.size());
		assertTrue(endpoints.contains("xj/zy/itms/changeMac/submit"));

		choose(R.id.outCallTel);
		// The outbound-call option opens its input already filled with the order's number, 02222.
		assertEquals("02222", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());

		ArrayList<View> change = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(change, "修改接入方式", View.FIND_VIEWS_WITH_TEXT);
		change.get(0).performClick();
		change.clear();
		// The change button opens a popup window, and its confirm view is found by text in the
		// popup's content view.
		shadowOf((Application) context).getLatestPopupWindow().getContentView().findViewsWithText(change, "确认修改", View.FIND_VIEWS_WITH_TEXT);
		change.get(0).performClick();
		waitFor(() -> "accessTypeChange".equals(log.get(log.size() - 1).get("operation")));
		// The access-type change sends the order's business number 2222.
		assertEquals("2222", log.get(log.size() - 1).get("BusiNbr"));
	}
}
