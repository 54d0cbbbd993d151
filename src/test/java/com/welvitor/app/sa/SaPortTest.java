/*
 * Covers changing a fixed line's port from the second install order. portMain opens the main port
 * screen from that order's install single. portChange waits for the screen's own query of the
 * number and then opens the change screen. pick drives the search screen that each picker button
 * starts for a result, then hands that screen's result back to the change screen by hand, since
 * the tests start every screen themselves. The final checks read the server's store for the
 * number's new port and for the free ports left.
 */
package com.welvitor.app.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welvitor.app.ui.workform.revision.sa.PortChangeActivity;
import com.welvitor.app.ui.workform.revision.sa.PortChangeMainActivity;
import com.welvitor.app.ui.workform.revision.sa.PortChangeSearchActivity;
import com.welvitor.app.ui.workform.revision.sa.SaInstallSingleActivity;
import com.welvitor.app_hn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Port change from an install order: the number's port, the change screen, the port, switcher and direction pickers. */
@RunWith(RobolectricTestRunner.class)
public class SaPortTest extends SaTestSupport {

	/** The port change main screen of the second order (a fixed line), opened from its install single. */
	PortChangeMainActivity portMain() throws Exception {
		SaInstallSingleActivity single = installSingle(1);
		single.findViewById(R.id.install_change_port_btn).performClick();
		return start(PortChangeMainActivity.class, nextStarted());
	}

	/** Waits for the query of the number's port, which the screen runs when opened, and opens the change screen. */
	PortChangeActivity portChange() throws Exception {
		PortChangeMainActivity main = portMain();
		// Either the port or the customer's basic info showing counts as loaded.
		waitFor(() -> texts(main.findViewById(R.id.portInfoView)).contains("P-5001")
				|| texts(main.findViewById(R.id.basicInfoView)).contains("赵丽"));
		main.findViewById(R.id.changePortInfoBtn).performClick();
		Intent[] opened = new Intent[1];
		// The test waits for the started intent instead of reading it straight after the click.
		waitFor(() -> (opened[0] = nextStarted()) != null);
		return start(PortChangeActivity.class, opened[0]);
	}

	/** Opens a picker from the change screen, searches the key word when one is given, picks the row and hands the result back. */
	void pick(PortChangeActivity change, int button, int row, int rows, String... keyWord) throws Exception {
		change.findViewById(button).performClick();
		Intent intent = shadowOf(change).getNextStartedActivityForResult().intent;
		PortChangeSearchActivity search = start(PortChangeSearchActivity.class, intent);
		ListView list = (ListView) search.findViewById(R.id.portChangeSearchList);
		// rows is the full list size before any search, so the wait also proves the list was
		// filled.
		waitFor(() -> list.getAdapter() != null && list.getCount() == rows);
		// keyWord is varargs. With no word the loop is skipped and the row is picked from the full
		// list. With a word, the list must shrink to one row.
		for (String word : keyWord) {
			((EditText) search.findViewById(R.id.keyWordText)).setText(word);
			search.findViewById(R.id.searchBtn).performClick();
			waitFor(() -> list.getCount() == 1);
		}
		// The row is passed as child index, position and id alike, which works because the list
		// has no header views.
		list.performItemClick(list.getChildAt(row), row, row);
		search.findViewById(R.id.confirmBtn).performClick();
		// The search screen's result code and intent are delivered to the change screen as the
		// answer to its request, which fills the picked field.
		shadowOf(change).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
	}

	@Test
	public void portMainQueriesTheNumberItIsOpenedWith() throws Exception {
		PortChangeMainActivity main = portMain();
		assertEquals("073188881002", ((EditText) main.findViewById(R.id.teleNoText)).getText().toString());
		waitFor(() -> texts(main.findViewById(R.id.basicInfoView)).contains("赵丽"));
	}

	@Test
	public void portChangeMovesTheNumberToThePickedPort() throws Exception {
		PortChangeActivity change = portChange();
		// The direction is already filled when the change screen opens.
		assertEquals("书院路局向", ((EditText) change.findViewById(R.id.directionText)).getText().toString());
		// Confirming with no new port picked ends in the dialog asking for a new port.
		change.findViewById(R.id.confirmBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(dialogText().contains("请选择新端口"));

		// Picks row 1 of the two free ports, which puts port number 5003 on the screen.
		pick(change, R.id.searchPortBtn, 1, 2);
		assertEquals("5003", ((EditText) change.findViewById(R.id.portNoText)).getText().toString());
		change.findViewById(R.id.confirmBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// After the change, the number points at P-5003 and only one free port is left.
		waitFor(() -> "P-5003".equals(server.store().find("saPorts", "CustTeleno", "073188881002").get("CustPortID")));
		assertEquals(1, server.store().list("saFreePorts").size());
	}

	@Test
	public void switcherAndDirectionPickersFillTheChangeScreenAndAnEmptyPortListIsSaid() throws Exception {
		PortChangeActivity change = portChange();
		// The switcher list of two is narrowed by the key word to one row before it is picked.
		pick(change, R.id.searchSwitcherBtn, 0, 2, "SW-SY-02");
		assertEquals("书院路二号交换机", ((EditText) change.findViewById(R.id.switcherText)).getText().toString());
		pick(change, R.id.searchDirectionBtn, 0, 1);
		assertEquals("书院路局向", ((EditText) change.findViewById(R.id.directionText)).getText().toString());

		// With the new switcher and direction, the port search finds nothing and says so in a
		// dialog.
		change.findViewById(R.id.searchPortBtn).performClick();
		start(PortChangeSearchActivity.class, shadowOf(change).getNextStartedActivityForResult().intent);
		waitFor(() -> dialogText().contains("查不到端口信息"));
	}
}
