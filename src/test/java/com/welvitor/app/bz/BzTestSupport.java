/*
 * Helpers shared by the fault-order tests on top of AppTestSupport: reading an order from the
 * server store, opening and laying out the fault list, pressing a row's arrow, and clicking or
 * reading the latest dialog. faultList must run before pickRow, because pickRow reads child views
 * that exist only after the list is laid out.
 */
package com.welvitor.app.bz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.workform.revision.bz.WorkOrderQueryFaultBzActivity;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the fault-order tests share: the start, the lists' rows and the dialogs. */
public abstract class BzTestSupport extends AppTestSupport {

	protected Map<String, Object> order(String id) {
		// Looks the order up in the store's bzOrders table by WorkOrderID, so assertions see what
		// the app sent to the server.
		return server.store().find("bzOrders", "WorkOrderID", id);
	}

	/** Opens the menu's fault-order list and waits for its rows (header and footer counted). */
	protected WorkOrderQueryFaultBzActivity faultList(Activity main, int rows) throws Exception {
		Intent i = openMenu(main, WorkOrderQueryFaultBzActivity.class.getName());
		WorkOrderQueryFaultBzActivity list = Robolectric.buildActivity(WorkOrderQueryFaultBzActivity.class, i).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.listViewWorkOrder);
		// rows + 2 counts the header and footer, so two orders mean four adapter entries.
		waitFor(() -> listView.getAdapter().getCount() == rows + 2);
		listView.measure(0, 0);
		// A ListView makes child views only when laid out; measuring and laying it out at 480 by
		// 4000 leaves room for every row, so getChildAt finds them.
		listView.layout(0, 0, 480, 4000);
		return list;
	}

	/** Presses a row's arrow button, as the user does to pick the row for the side panel. */
	static void pickRow(Activity list, int row) {
		ListView listView = (ListView) list.findViewById(R.id.listViewWorkOrder);
		// Child indexes count header views, so data row 0 is child headerViewsCount while the list
		// sits at its top.
		View arrow = listView.getChildAt(row + listView.getHeaderViewsCount()).findViewById(R.id.touch);
		long t = SystemClock.uptimeMillis();
		// A down then an up at (1,1) inside the arrow, sharing one down time, is a tap that
		// reaches the arrow's own touch handling.
		arrow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		arrow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickInLatestDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		// Idling runs whatever the click posted before the test reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the latest dialog shows the text. */
	static boolean dialogShows(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns false when there is no dialog or it was dismissed; the text is looked for as a
		// substring of everything in the window.
		return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
	}

}
