/*
 * Drives the install receipt screen against the orders held by the server. pickMaterial adds a
 * material row and opens the material picker from it, then hands the picker's result back to the
 * receipt so that the row shows the picked name. The first test saves twice. The first save has
 * one quantity missing and must be stopped by the number check. The second save is complete and
 * goes through the finish and the fill-back, after which the materials are read back from the
 * stored order. The second test checks that saving stays disabled until the terminal check passes.
 */
package com.welvitor.app.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welvitor.app.ui.workform.revision.sa.SaInstallReceiptActivity;
import com.welvitor.app.ui.workform.revision.sa.SaMaterialSelectActivity;
import com.welvitor.app_hn.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The install receipt: materials picked for the finish and filled back, the terminal check before the finish. */
@RunWith(RobolectricTestRunner.class)
public class SaReceiptTest extends SaTestSupport {

	/** Adds a material row, opens the picker from it (the materials of the first class), searches the name and picks the one found. */
	TableRow pickMaterial(SaInstallReceiptActivity receipt, String name) throws Exception {
		TableLayout table = (TableLayout) receipt.findViewById(R.id.material_list_layout);
		receipt.findViewById(R.id.add_material_button).performClick();
		// The new row is taken as the table's last child, so the add click must come first and
		// must append at the end.
		TableRow row = (TableRow) table.getChildAt(table.getChildCount() - 1);
		row.getChildAt(0).performClick();
		// Robolectric records the request instead of launching it, so the picker is built from the
		// recorded intent; the same intent goes back into receiveResult so the receipt can match
		// the answer to its request.
		Intent intent = shadowOf(receipt).getNextStartedActivityForResult().intent;
		SaMaterialSelectActivity picker = start(SaMaterialSelectActivity.class, intent);
		ListView list = (ListView) picker.findViewById(R.id.material_ListView);
		// The unfiltered list must first show its two materials, so that the later count of one
		// cannot be met by a list that has not loaded yet.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		((EditText) picker.findViewById(R.id.material_name)).setText(name);
		picker.findViewById(R.id.query_material_button).performClick();
		// Exactly one entry must remain after the query, so each search term used by the tests has
		// to match a single material.
		waitFor(() -> list.getCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Delivers the picker's result code and intent as if the picker had finished; without this
		// the row's first cell never receives the picked name.
		shadowOf(receipt).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return row;
	}

	@Test
	public void pickedMaterialsAreFilledBackAfterTheFinish() throws Exception {
		SaInstallReceiptActivity receipt = receipt(0);
		TableRow cable = pickMaterial(receipt, "光缆");
		TableRow connector = pickMaterial(receipt, "冷接");
		assertEquals("皮线光缆", ((TextView) cable.getChildAt(0)).getText().toString());
		assertEquals("光纤冷接子", ((TextView) connector.getChildAt(0)).getText().toString());
		((EditText) cable.getChildAt(1)).setText("12");
		receipt.findViewById(R.id.installreceipt_saveBtn).performClick();
		assertTrue(dialogText().contains("材料数量必须为数字"));

		((EditText) connector.getChildAt(1)).setText("2");
		receipt.findViewById(R.id.installreceipt_saveBtn).performClick();
		waitFor(() -> dialogText().contains("操作成功"));
		// The success dialog has to be confirmed before the fill-back runs, so the next wait is
		// for the fill-back's own message.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(() -> dialogText().contains("回填成功"));
		List<?> stored = (List<?>) server.store().find("saOrders", "WorkOrderID", "SA-1001").get("materials");
		assertEquals(2, stored.size());
		assertEquals("M01", ((Map<?, ?>) stored.get(0)).get("MaterialId"));
		// The typed "12" is stored as "12.0", so the quantity goes through a floating-point value
		// before it is sent.
		assertEquals("12.0", ((Map<?, ?>) stored.get(0)).get("Mcount"));
		assertEquals("M02", ((Map<?, ?>) stored.get(1)).get("MaterialId"));
	}

	@Test
	public void terminalMustBeClearedBeforeTheFinish() throws Exception {
		SaInstallReceiptActivity receipt = receipt(1);
		Button save = (Button) receipt.findViewById(R.id.installreceipt_saveBtn);
		EditText code = (EditText) receipt.findViewById(R.id.device_code_edit);
		// Waits for the terminal code to load into the field, because the disabled save button
		// only means something once that load is done.
		waitFor(() -> "ZTEGC8A11002".equals(code.getText().toString()));
		assertFalse(save.isEnabled());
		assertEquals("请先消串再回单", save.getText().toString());

		receipt.findViewById(R.id.valid_device_button).performClick();
		waitFor(() -> save.isEnabled());
		assertTrue(dialogText().contains("终端验证通过！"));
		// Passing the terminal check also records ValidNum "1" on order SA-1002.
		assertEquals("1", server.store().find("saOrders", "WorkOrderID", "SA-1002").get("ValidNum"));
	}
}
