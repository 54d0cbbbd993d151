package com.welvitor.app.sa;

import static org.robolectric.Shadows.shadowOf;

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

	/** Opens the receipt screen of the given row's order from its install single's receipt button. */
	protected SaInstallReceiptActivity receipt(int row) throws Exception {
		SaInstallSingleActivity single = installSingle(row);
		single.findViewById(R.id.btn_result_singleId).performClick();
		return start(SaInstallReceiptActivity.class, shadowOf(single).getNextStartedActivityForResult().intent);
	}

	static String dialogText() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}
}
