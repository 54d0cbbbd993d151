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
import com.welvitor.app_hn.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Line and port changes: search by business number, edit the row in the common editor, submit the change. */
@RunWith(RobolectricTestRunner.class)
public class ResChangeTest extends ResTestSupport {

	/** Searches the change screen and opens the editor on its first row. */
	CommonEditActivity editFirstRow(Activity change, String busiNbr) throws Exception {
		ListView list = (ListView) change.findViewById(R.id.listViewResChange);
		search(change, busiNbr);
		waitFor(() -> rows(list) == 2);
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(first), first, 0);
		return start(CommonEditActivity.class, nextStarted());
	}

	/** Types a value into the editor's row and confirms; hands the editor's result to the change screen. */
	void confirm(Activity change, CommonEditActivity edit, int row, String value) {
		ListView rowsView = (ListView) edit.findViewById(R.id.listViewDetail);
		((EditText) rowsView.getChildAt(row).findViewById(R.id.reqVal)).setText(value);
		edit.findViewById(R.id.confirm).performClick();
		Intent result = shadowOf(edit).getResultIntent();
		assertEquals(1000, shadowOf(edit).getResultCode());
		shadowOf(change).receiveResult(shadowOf(change).getNextStartedActivityForResult().intent, 1000, result);
	}

	@Test
	public void copperLineChangeStoresTheNewDevice() throws Exception {
		CopperChangeLineOrPortActivity change = fromMenu(CopperChangeLineOrPortActivity.class);
		search(change, "");
		assertEquals(change.getString(R.string.input_busnbr_text_hint), ShadowToast.getTextOfLatestToast());

		CommonEditActivity edit = editFirstRow(change, "073188880003");
		assertEquals("JJX-YL-003", ((EditText) ((ListView) edit.findViewById(R.id.listViewDetail)).getChildAt(0)
				.findViewById(R.id.reqVal)).getText().toString());
		confirm(change, edit, 0, "JJX-YL-009");
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> line = server.store().findAll("resCopperLines", "BusiNbr", "073188880003").get(0);
		assertEquals("JJX-YL-009", line.get("DeviceCode"));
		assertEquals("12", line.get("DevicePort"));
		assertEquals("JJX-YL-009", ((TextView) change.findViewById(R.id.deviceCodeTV)).getText().toString());
	}

	@Test
	public void fttbPortChangeStoresTheNewPortAndReason() throws Exception {
		FttbChangePortActivity change = fromMenu(FttbChangePortActivity.class);
		CommonEditActivity edit = editFirstRow(change, "073188880004");
		ListView rowsView = (ListView) edit.findViewById(R.id.listViewDetail);
		((Spinner) rowsView.getChildAt(2).findViewById(R.id.select_sp)).setSelection(1);
		confirm(change, edit, 1, "7");
		waitFor(() -> "7".equals(server.store().findAll("resFttbPorts", "BusiNbr", "073188880004").get(0).get("OnuPort")));
		Map<String, Object> port = server.store().findAll("resFttbPorts", "BusiNbr", "073188880004").get(0);
		assertEquals("ONU-YL-041", port.get("OnuCode"));
		assertEquals("002", port.get("changeReason"));
	}
}
