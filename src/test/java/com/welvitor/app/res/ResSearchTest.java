/*
 * Exercises the list-based resource searches. Each test opens a screen from the menu, types into
 * its search header through search, and waits until the list holds the expected number of data
 * rows before reading a row's map. Some screens need a search type picked first, which searchBy
 * does through the screen's popup. The light path verify and online address change screens reject
 * an empty field with a dialog, which is read with dialogText and closed with confirmDialog before
 * the real query. The address change test ends by reading the server's store to show that the
 * chosen address was written to the user.
 */
package com.welvitor.app.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welvitor.app.ui.workform.revision.res.activity.*;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Resource searches from the list screens' search header, light path verification, address and line changes. */
@RunWith(RobolectricTestRunner.class)
public class ResSearchTest extends ResTestSupport {

	/**
	 * Gathers every text in the latest dialog's window, so callers can match a message wherever
	 * the dialog's layout puts it.
	 */
	static String dialogText() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * Presses the latest dialog's positive button. That dialog must have a view with the
	 * positiveButton id, or findViewById returns null and the click throws.
	 */
	static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	@Test
	public void lightSearchListsTheLightPathsDevices() throws Exception {
		LightQueryActivity a = fromMenu(LightQueryActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listViewlight);
		search(a, "GL-0001");
		waitFor(() -> rows(list) == 2);
		assertEquals("GJ-YL-001", row(list, 1).get("DeviceCode"));
		// An unknown code must empty the list, so this wait passes only once the two earlier rows
		// are gone.
		search(a, "GL-9999");
		waitFor(() -> rows(list) == 0);
	}

	@Test
	public void splitLightSearchListsItsTerminals() throws Exception {
		SplitLightQueryActivity a = fromMenu(SplitLightQueryActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listViewSplitLight);
		search(a, "FGQ-YL-01");
		waitFor(() -> rows(list) == 2);
		// Rows keep the order the server returns: a terminal with a customer first, then a free
		// one.
		assertEquals("张大明", row(list, 0).get("CustName"));
		assertEquals("空闲", row(list, 1).get("TerminalStatus"));
	}

	@Test
	public void linkSearchListsTheNumbersDevices() throws Exception {
		LinkQueryActivity a = fromMenu(LinkQueryActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listViewlink);
		search(a, "073188880001");
		waitFor(() -> rows(list) == 2);
		assertEquals("OLT-YL-01", row(list, 0).get("DeviceCode"));
	}

	@Test
	public void snSearchListsTheDevicesSerialNumbers() throws Exception {
		SNQueryActivity a = fromMenu(SNQueryActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listViewSN);
		search(a, "OLT-YL-01");
		waitFor(() -> rows(list) == 2);
		assertEquals("ZTEG5678EFGH", row(list, 1).get("SNNbr"));
	}

	@Test
	public void broadbandSearchShowsTheAccountsState() throws Exception {
		BroadBandMessageQueryActivity a = fromMenu(BroadBandMessageQueryActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listViewBroadBandMessage);
		search(a, "ad88880001");
		waitFor(() -> rows(list) == 1);
		assertEquals("在线", row(list, 0).get("UserState"));
		assertEquals("NAS-YL-01", row(list, 0).get("Nas"));
	}

	/** Picks the search type in the screen's popup and searches. */
	static void searchBy(Activity a, int typeButton, String text) {
		// The popup is a private field of the screen and is read by reflection. The type button is
		// found in its content view and clicked directly before the text is searched.
		PopupWindow popup = ReflectionHelpers.getField(a, "popupWindow");
		popup.getContentView().findViewById(typeButton).performClick();
		search(a, text);
	}

	@Test
	public void userSearchByAccessNumberAndUnknownNumber() throws Exception {
		UserMessageQueryActivity a = fromMenu(UserMessageQueryActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listViewUser);
		// First searches by access number. The second search switches to the ITV type with a
		// number that matches no user.
		searchBy(a, R.id.accNbr, "22222222");
		waitFor(() -> rows(list) == 1);
		assertEquals("李小红", row(list, 0).get("CustName"));
		searchBy(a, R.id.itvNbr, "itv000");
		// String.valueOf turns a missing toast into the text null, so the wait keeps going instead
		// of failing until the not-found toast appears. The list must then hold no rows.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("未查询到用户信息"));
		assertEquals(0, rows(list));
	}

	@Test
	public void eponSearchShowsTheUsersOnu() throws Exception {
		EponMessageQueryActivity a = fromMenu(EponMessageQueryActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listViewEpon);
		search(a, "ad88880001");
		waitFor(() -> rows(list) == 1);
		assertEquals("EPON-YL-0001", row(list, 0).get("EponCode"));
		assertEquals("岳麓OLT一号", row(list, 0).get("OltName"));
	}

	@Test
	public void lightPathVerifyQueriesBothEndsAndTheResult() throws Exception {
		LightPathVerifyInfoQueryActivity a = fromMenu(LightPathVerifyInfoQueryActivity.class);
		// With both code fields empty, the start query must only show a dialog saying the start
		// device code may not be empty.
		a.findViewById(R.id.qryStartCode).performClick();
		assertTrue(dialogText().contains("首设备编码不能为空"));
		confirmDialog();

		((EditText) a.findViewById(R.id.startCode)).setText("GL-0001");
		((EditText) a.findViewById(R.id.endCode)).setText("GL-0002E");
		a.findViewById(R.id.qryStartCode).performClick();
		ListView start = (ListView) a.findViewById(R.id.listpathStart);
		// The start code gives two devices and the end code gives one. Each end is queried by its
		// own button.
		waitFor(() -> start.getCount() == 2);
		assertEquals("ODF-YL-01", ((Map<?, ?>) start.getItemAtPosition(1)).get("DeviceCode"));
		a.findViewById(R.id.qryendCode).performClick();
		ListView end = (ListView) a.findViewById(R.id.listpathEnd);
		waitFor(() -> end.getCount() == 1);

		// The result query runs only after both end lists are filled. For this pair it gives one
		// row with resultCode 0.
		a.findViewById(R.id.qryLightPathResult).performClick();
		ListView result = (ListView) a.findViewById(R.id.listpathResult);
		waitFor(() -> result.getCount() == 1);
		assertEquals("0", ((Map<?, ?>) result.getItemAtPosition(0)).get("resultCode"));
	}

	@Test
	public void onlineAddressChangeStoresTheChosenStandardAddress() throws Exception {
		OnLineChangeStandardAddrActivity a = fromMenu(OnLineChangeStandardAddrActivity.class);
		EditText addr = (EditText) a.findViewById(R.id.userAddr);
		// The field is cleared first so the empty check does not depend on whatever the screen put
		// there.
		addr.setText("");
		a.findViewById(R.id.qryUserAddrBtn).performClick();
		assertTrue(dialogText().contains("地址不能为空"));
		confirmDialog();

		addr.setText("麓山路1号");
		a.findViewById(R.id.qryUserAddrBtn).performClick();
		ListView list = (ListView) a.findViewById(R.id.listViewForOnLineChangeAddr);
		waitFor(() -> list.getCount() == 2);
		// Picks the second standard address. confirmDialog accepts the change, and the result
		// dialog appears once the server has answered.
		list.performItemClick(list.getChildAt(1), 1, 1);
		confirmDialog();
		waitFor(() -> dialogText().contains("在线改址结果"));
		// The user with access number 11111111 now holds the full standard address picked from the
		// list.
		assertEquals("长沙市岳麓区麓山路1号2栋202",
				server.store().find("resUsers", "accNbr", "11111111").get("Addr"));
	}
}
