package com.welvitor.app.kt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.base.MainActivity;
import com.welvitor.app.ui.workform.revision.kt.AppointOrderKtActivity;
import com.welvitor.app.ui.workform.revision.kt.CancelOrderKtActivity;
import com.welvitor.app.ui.workform.revision.kt.ReplyOrderKtActivity;
import com.welvitor.app.ui.workform.revision.kt.WorkOrderQueryKtActivity;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The installation work list: query, search, the row's action panel and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class KtWorkListTest extends AppTestSupport {

	private WorkOrderQueryKtActivity openList() throws Exception {
		Intent next = loginThroughScreen("zhangsan", "123456");
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Intent i = openMenu(main, WorkOrderQueryKtActivity.class.getName());
		WorkOrderQueryKtActivity list = Robolectric.buildActivity(WorkOrderQueryKtActivity.class, i).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listViewWorkOrder);
		waitFor(() -> rows(list).getCount() > 0);
		return list;
	}

	/** The list's own adapter (the list view wraps it with the search header and the footer). */
	static BaseAdapter rows(Activity list) {
		ListView view = (ListView) list.findViewById(R.id.listViewWorkOrder);
		return (BaseAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
	}

	/** Touches a row's arrow as a user does, which selects the row for the action panel. */
	static void selectRow(Activity list, int position) {
		View row = rows(list).getView(position, null, null);
		row.findViewById(R.id.touch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Presses the positive button of the latest dialog (CommonDialog's own layout). */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	Intent clickAction(Activity list, int buttonId) {
		list.findViewById(buttonId).performClick();
		return shadowOf((Application) context).getNextStartedActivity();
	}

	@Test
	public void listShowsOpenOrdersOfTheJobAndSearchFiltersThem() throws Exception {
		WorkOrderQueryKtActivity list = openList();
		assertEquals(2, rows(list).getCount());
		assertEquals("KT20261201001", ((Map<?, ?>) rows(list).getItem(0)).get("WorkOrderCode"));
		assertEquals("KT20261202002", ((Map<?, ?>) rows(list).getItem(1)).get("WorkOrderCode"));

		SearchView search = (SearchView) list.findViewById(R.id.srv1);
		search.setQuery("8800202", true);
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("7002", ((Map<?, ?>) rows(list).getItem(0)).get("WorkOrderID"));
	}

	@Test
	public void cancelFromThePanelTakesTheOrderOutOfTheList() throws Exception {
		WorkOrderQueryKtActivity list = openList();
		selectRow(list, 1);
		Intent i = clickAction(list, R.id.linearLayoutCancelOrder);
		assertEquals(CancelOrderKtActivity.class.getName(), i.getComponent().getClassName());
		CancelOrderKtActivity cancel = Robolectric.buildActivity(CancelOrderKtActivity.class, i).setup().get();
		Spinner reasons = (Spinner) cancel.findViewById(R.id.cancel_reason_type_sp);
		waitFor(() -> reasons.getAdapter() != null);
		assertEquals(2, reasons.getAdapter().getCount());

		cancel.findViewById(R.id.confirm).performClick();
		assertEquals("退单说明不能为空", ShadowToast.getTextOfLatestToast());

		reasons.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) cancel.findViewById(R.id.cancel_reason_et)).setText("用户改用其他运营商");
		cancel.findViewById(R.id.confirm).performClick();
		confirm();
		Map<String, Object> order = server.store().find("ktOrders", "WorkOrderID", "7002");
		waitFor(() -> "10C".equals(order.get("State")));
		assertEquals("C02", order.get("CancelReasonId"));
	}
}
