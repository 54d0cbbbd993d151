package com.welvitor.app.bz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.base.MainActivity;
import com.welvitor.app.ui.workform.revision.bz.AcceptOrderFaultBzActivity;
import com.welvitor.app.ui.workform.revision.bz.WorkOrderQueryFaultBzActivity;
import com.welvitor.app_hn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The fault-order lists, details and tracks, started from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class FaultOrderQueryTest extends AppTestSupport {

	private Activity main() throws Exception {
		Intent next = loginThroughScreen("zhangsan", "123456");
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** Presses a row's arrow button, as the user does to pick the row for the side panel. */
	static void pickRow(ListView list, int row) {
		View item = list.getChildAt(row + list.getHeaderViewsCount());
		View arrow = item.findViewById(R.id.touch);
		long t = SystemClock.uptimeMillis();
		arrow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		arrow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void faultOrderListShowsOwnOpenOrdersAndAcceptOpensFromIt() throws Exception {
		Activity main = main();
		Intent i = openMenu(main, WorkOrderQueryFaultBzActivity.class.getName());
		WorkOrderQueryFaultBzActivity list = Robolectric.buildActivity(WorkOrderQueryFaultBzActivity.class, i).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.listViewWorkOrder);
		waitFor(() -> listView.getAdapter().getCount() == 4);
		listView.measure(0, 0);
		listView.layout(0, 0, 480, 4000);
		printScreen(list);
		assertEquals("GZ20261201001", ((TextView) listView.getChildAt(1).findViewById(R.id.workorder_code_tv)).getText().toString());
		assertEquals("一级预警", ((TextView) listView.getChildAt(2).findViewById(R.id.alertState_tv)).getText().toString());

		pickRow(listView, 0);
		list.findViewById(R.id.linearLayoutAcceptOrder).performClick();
		Intent accept = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(AcceptOrderFaultBzActivity.class.getName(), accept.getComponent().getClassName());
		assertEquals("9001", accept.getStringExtra("WorkOrderID"));
	}
}
