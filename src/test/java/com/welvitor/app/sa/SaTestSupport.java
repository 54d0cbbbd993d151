/*
 * Navigation helpers for the install tests. They open the order list from the menu, open the
 * install single of a row, and reach the receipt screen by first performing the order. Each helper
 * builds the next screen from the intent that the previous screen recorded. dialogText reads all
 * the text of the newest dialog.
 */
package com.welvitor.app.sa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.workform.revision.sa.SaInstallReceiptActivity;
import com.welvitor.app.ui.workform.revision.sa.SaInstallSingleActivity;
import com.welvitor.app.ui.workform.revision.sa.SaOrderListActivity;
import com.welvitor.app_hn.R;

import org.robolectric.shadows.ShadowDialog;

/** Helpers of the install tests: start a screen from the menu or its caller, open an order's install single. */
public abstract class SaTestSupport extends AppTestSupport {

	/** Opens the order list and waits for the synchronised orders. */
	protected ListView orderList(SaOrderListActivity list) throws Exception {
		ListView view = (ListView) list.findViewById(R.id.listViewWorkOrder);
		// getCount includes footer rows, so the footers are subtracted and only the two order rows
		// of the fixtures are counted.
		waitFor(() -> view.getCount() - view.getFooterViewsCount() == 2);
		return view;
	}

	/** Opens the install single of the order list's given row with its detail button. */
	protected SaInstallSingleActivity installSingle(int row) throws Exception {
		SaOrderListActivity list = fromMenu(SaOrderListActivity.class);
		ListView view = orderList(list);
		view.getChildAt(row).findViewById(R.id.btnWorkOrderDetail).performClick();
		return start(SaInstallSingleActivity.class, nextStarted());
	}

	/** Performs the row's order (履约) on its install single, reopens it and opens the receipt screen from the receipt button it now shows. */
	protected SaInstallReceiptActivity receipt(int row) throws Exception {
		// Performs the order on one install single and waits for the success message, then opens a
		// fresh install single, because the receipt button is asserted visible only on the screen
		// that is built after the order was performed.
		installSingle(row).findViewById(R.id.btn_result_performanceId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(() -> dialogText().contains("操作成功"));
		SaInstallSingleActivity single = installSingle(row);
		assertEquals(View.VISIBLE, single.findViewById(R.id.btn_result_singleId).getVisibility());
		single.findViewById(R.id.btn_result_singleId).performClick();
		// The receipt is started for a result, so its intent is read from the for-result record
		// and not from the plain list of started activities.
		return start(SaInstallReceiptActivity.class, shadowOf(single).getNextStartedActivityForResult().intent);
	}

	static String dialogText() {
		// Reads the newest dialog only, so the dialog of interest must be the last one shown when
		// this is called.
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}
}
