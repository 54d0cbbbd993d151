package com.welvitor.app.sa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.base.MainActivity;
import com.welvitor.app.ui.workform.revision.sa.SaInstallReceiptActivity;
import com.welvitor.app.ui.workform.revision.sa.SaInstallSingleActivity;
import com.welvitor.app.ui.workform.revision.sa.SaOrderListActivity;
import com.welvitor.app_hn.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the install tests: start a screen from the menu or its caller, open an order's install single. */
public abstract class SaTestSupport extends AppTestSupport {

	protected <T extends Activity> T fromMenu(Class<T> screen) throws Exception {
		Intent next = loginThroughScreen("zhangsan", "123456");
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		return start(screen, openMenu(main, screen.getName()));
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected Intent next() {
		return shadowOf((Application) context).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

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
		return start(SaInstallSingleActivity.class, next());
	}

	/** Opens the receipt screen of the given row's order from its install single's receipt button. */
	protected SaInstallReceiptActivity receipt(int row) throws Exception {
		SaInstallSingleActivity single = installSingle(row);
		single.findViewById(R.id.btn_result_singleId).performClick();
		return start(SaInstallReceiptActivity.class, shadowOf(single).getNextStartedActivityForResult().intent);
	}

	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	static String dialogText() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}
}
