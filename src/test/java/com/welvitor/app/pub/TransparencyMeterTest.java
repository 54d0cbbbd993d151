/*
 * Checks two screens opened from the main menu: the install/repair progress query and the
 * meter-reading form. The progress query refuses an empty search, then lists the orders of the
 * typed number for whichever order kind the radio buttons select. The meter screen starts with an
 * empty terminal field, and its confirm button shows a toast instead of submitting.
 */
package com.welvitor.app.pub;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.workform.revision.electricityfee.ReadElectricMeterActivity;
import com.welvitor.app.ui.workform.revision.transparency.WorkOrderQueryTpActivity;
import com.welvitor.app_hn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The install/repair progress query and the meter-reading screen, both opened from the menu. */
@RunWith(RobolectricTestRunner.class)
public class TransparencyMeterTest extends AppTestSupport {

	/**
	 * Builds a fresh row from the adapter, so the text comes from its data and not from laid-out
	 * children.
	 */
	private static String rowText(ListView lv, int row, int id) {
		View v = lv.getAdapter().getView(row, null, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void progressQueryNeedsAConditionAndFindsInstallOrRepairOrders() throws Exception {
		Intent i = openMenu(main(), "com.welvitor.app.ui.workform.revision.transparency.WorkOrderQueryTpActivity");
		WorkOrderQueryTpActivity tp = Robolectric.buildActivity(WorkOrderQueryTpActivity.class, i).setup().get();
		tp.findViewById(R.id.search_btn).performClick();
		// With no condition typed, the search is refused and no request is made.
		assertEquals("必须填写至少一个查询条件！", ShadowToast.getTextOfLatestToast());

		((EditText) tp.findViewById(R.id.srv1)).setText("073188880001");
		tp.findViewById(R.id.search_btn).performClick();
		ListView lv = (ListView) tp.findViewById(R.id.listViewWorkOrder);
		// The adapter is null until the first results arrive.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertEquals("宽带新装", rowText(lv, 0, R.id.workorder_service_name_tv));

		// Switching to repair and searching again lists a different kind of order for the same
		// number.
		tp.findViewById(R.id.radioRepair).performClick();
		tp.findViewById(R.id.search_btn).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1 && "宽带障碍".equals(rowText(lv, 0, R.id.workorder_service_name_tv)));
	}

	@Test
	public void meterReadingShowsTheTerminalFormAndRefusesToSubmit() throws Exception {
		Intent i = openMenu(main(), "com.welvitor.app.ui.workform.revision.electricityfee.ReadElectricMeterActivity");
		ReadElectricMeterActivity meter = Robolectric.buildActivity(ReadElectricMeterActivity.class, i).setup().get();
		// The terminal field starts empty when the screen opens from the menu.
		assertEquals("", ((TextView) meter.findViewById(R.id.loid_tv)).getText().toString());
		meter.findViewById(R.id.terminal_confirm_btn).performClick();
		// Confirming shows a not-available toast instead of submitting the reading.
		assertEquals("该功能暂不可用", ShadowToast.getTextOfLatestToast());
	}
}
