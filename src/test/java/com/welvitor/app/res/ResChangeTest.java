/*
 * Changes copper lines and FTTB ports the way a user would, and checks the results in `server`'s
 * store and on screen. A change screen is searched by business number and a result row is opened
 * in `CommonEditActivity`. An editor field is then either typed in or filled from a picker screen.
 * Results move between screens by hand: `pick` passes the picker's result to the editor, and
 * `confirm` passes the editor's result (code 1000) to the change screen, which then submits.
 */
package com.welvitor.app.res;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvitor.app.ui.workform.revision.res.activity.CommonEditActivity;
import com.welvitor.app.ui.workform.revision.res.activity.CopperChangeLineOrPortActivity;
import com.welvitor.app.ui.workform.revision.res.activity.FttbChangePortActivity;
import com.welvitor.app.ui.workform.revision.res.activity.ResChangeDeviceQueryActivity;
import com.welvitor.app.ui.workform.revision.res.activity.ResChangeOnuPortQueryActivity;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Line and port changes: search by business number, edit the row in the common editor, submit the change. */
@RunWith(RobolectricTestRunner.class)
public class ResChangeTest extends ResTestSupport {

	/** Searches the change screen and opens the editor on its row. */
	CommonEditActivity editRow(Activity change, String busiNbr, int row) throws Exception {
		// Expects two rows for the number, and opens the one at `row`.
		ListView list = (ListView) change.findViewById(R.id.listViewResChange);
		search(change, busiNbr);
		waitFor(() -> rows(list) == 2);
		// `getChildAt` counts header views, so the header count is added to reach the wanted row.
		int at = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getChildAt(at), at, 0);
		// The editor is built from the intent that the item click started.
		return start(CommonEditActivity.class, nextStarted());
	}

	static EditText field(CommonEditActivity edit, int row) {
		// Reads the child view at `row` of the detail list, so the row must already be laid out
		// and on screen.
		return (EditText) ((ListView) edit.findViewById(R.id.listViewDetail)).getChildAt(row).findViewById(R.id.reqVal);
	}

	/** Presses 查询 on the editor's row, searches the picker it opens and hands the editor the answer at index. */
	void pick(CommonEditActivity edit, int row, Class<? extends ResChangeDeviceQueryActivity> screen, String text,
			int answers, int index) throws Exception {
		((ListView) edit.findViewById(R.id.listViewDetail)).getChildAt(row).findViewById(R.id.search_btn).performClick();
		// The picker is started for a result, so its intent is taken from the for-result queue.
		Intent asked = shadowOf(edit).getNextStartedActivityForResult().intent;
		ResChangeDeviceQueryActivity picker = start(screen, asked);
		ListView list = (ListView) picker.findViewById(R.id.listViewResChange);
		search(picker, text);
		// `answers` is how many rows the picker's search returns, and `index` chooses among them.
		waitFor(() -> rows(list) == answers);
		int at = list.getHeaderViewsCount() + index;
		list.performItemClick(list.getChildAt(at), at, 0);
		// Gives the picker's result code and intent to the editor as the framework would when the
		// picker finishes.
		shadowOf(edit).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Confirms the editor; hands the editor's result to the change screen. */
	void confirm(Activity change, CommonEditActivity edit) {
		edit.findViewById(R.id.confirm).performClick();
		Intent result = shadowOf(edit).getResultIntent();
		// The editor must finish with code 1000, which the change screen expects before it
		// submits.
		assertEquals(1000, shadowOf(edit).getResultCode());
		// The result is matched to the editor intent that the change screen started for a result.
		shadowOf(change).receiveResult(shadowOf(change).getNextStartedActivityForResult().intent, 1000, result);
	}

	@Test
	public void copperLineChangeStoresTheNewDevice() throws Exception {
		CopperChangeLineOrPortActivity change = fromMenu(CopperChangeLineOrPortActivity.class);
		search(change, "");
		// An empty business number is refused with the input hint as a toast.
		assertEquals(change.getString(R.string.input_busnbr_text_hint), ShadowToast.getTextOfLatestToast());

		CommonEditActivity edit = editRow(change, "073188880003", 0);
		// Field 0 starts with the line's current device code.
		assertEquals("JJX-YL-003", field(edit, 0).getText().toString());
		field(edit, 0).setText("JJX-YL-009");
		confirm(change, edit);
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> line = server.store().findAll("resCopperLines", "BusiNbr", "073188880003").get(0);
		assertEquals("JJX-YL-009", line.get("DeviceCode"));
		// Only the device code changes, and the port keeps its stored value.
		assertEquals("12", line.get("DevicePort"));
		// The change screen's header shows the new device code once the update succeeds.
		assertEquals("JJX-YL-009", ((TextView) change.findViewById(R.id.deviceCodeTV)).getText().toString());
	}

	@Test
	public void fttbPortChangeStoresTheNewPortAndReason() throws Exception {
		FttbChangePortActivity change = fromMenu(FttbChangePortActivity.class);
		CommonEditActivity edit = editRow(change, "073188880004", 0);
		ListView rowsView = (ListView) edit.findViewById(R.id.listViewDetail);
		((Spinner) rowsView.getChildAt(2).findViewById(R.id.select_sp)).setSelection(1);
		field(edit, 1).setText("7");
		confirm(change, edit);
		// The wait is on the stored port, because the update completes after the confirm.
		waitFor(() -> "7".equals(server.store().findAll("resFttbPorts", "BusiNbr", "073188880004").get(0).get("OnuPort")));
		Map<String, Object> port = server.store().findAll("resFttbPorts", "BusiNbr", "073188880004").get(0);
		// The ONU code is not edited and keeps its stored value.
		assertEquals("ONU-YL-041", port.get("OnuCode"));
		assertEquals("002", port.get("changeReason"));
	}

	@Test
	public void copperSecondRowTakesTheDevicePickedOfItsType() throws Exception {
		CopperChangeLineOrPortActivity change = fromMenu(CopperChangeLineOrPortActivity.class);
		CommonEditActivity edit = editRow(change, "073188880003", 1);
		// Searching the picker returns two devices, and the second is handed back for the editor's
		// first field.
		pick(edit, 0, ResChangeDeviceQueryActivity.class, "YL", 2, 1);
		assertEquals("DP-YL-032", field(edit, 0).getText().toString());
		confirm(change, edit);
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only the line of device type 2 changes, and the type 1 line keeps its device.
		assertEquals("JJX-YL-003", server.store().find("resCopperLines", "DeviceType", "1").get("DeviceCode"));
		assertEquals("DP-YL-032", server.store().find("resCopperLines", "DeviceType", "2").get("DeviceCode"));
	}

	@Test
	public void fttbSecondRowTakesTheOnuPortPicked() throws Exception {
		FttbChangePortActivity change = fromMenu(FttbChangePortActivity.class);
		CommonEditActivity edit = editRow(change, "073188880004", 1);
		// The ONU-port picker returns one answer for the typed port, and it fills the editor's
		// second field.
		pick(edit, 1, ResChangeOnuPortQueryActivity.class, "7", 1, 0);
		confirm(change, edit);
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", server.store().find("resFttbPorts", "ProductType", "宽带").get("OnuPort"));
		// Only the voice product's port changes, and the broadband row keeps its port.
		assertEquals("7", server.store().find("resFttbPorts", "ProductType", "语音").get("OnuPort"));
	}
}
