/*
 * Drives the fault and installation order monitors through Robolectric and checks what they show
 * against the orders held in `server`'s store. Each monitor screen is opened with the intent that
 * `openMenu` returns, so it gets the same extras it would get from the main menu. A monitor row's
 * click starts an order-query screen, and the test rebuilds that screen from the captured intent.
 * The indicator tests type a month, press query and read the current-month, last-month and
 * chain-rate cells. The dynamic detail test reuses one intent twice, the second time with its
 * `listParams` extra replaced.
 */
package com.welvitor.app.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.workform.revision.monitor.BzMonitorOrderQueryActivity;
import com.welvitor.app.ui.workform.revision.monitor.BzOrderMonitorActivity;
import com.welvitor.app.ui.workform.revision.monitor.BzOrderMonitorIndicatorActivity;
import com.welvitor.app.ui.workform.revision.monitor.DynamicMonitorDetailActivity;
import com.welvitor.app.ui.workform.revision.monitor.KtMonitorOrderQueryActivity;
import com.welvitor.app.ui.workform.revision.monitor.KtOrderMonitorActivity;
import com.welvitor.app.ui.workform.revision.monitor.KtOrderMonitorIndicatorActivity;
import com.welvitor.app_hn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Fault and installation order monitors, their order lists and indicators, counted by the stand-in from its orders. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest extends AppTestSupport {

	/**
	 * Prefix added to a bare screen name, because `openMenu` picks the menu entry by the fully
	 * qualified activity class name.
	 */
	private static final String PKG = "com.welvitor.app.ui.workform.revision.monitor.";

	/**
	 * Opens the main screen and then the named entry, and returns the intent that entry would
	 * start, extras included.
	 */
	private Intent menu(String screen) throws Exception {
		return openMenu(main(), PKG + screen);
	}

	/**
	 * Builds a fresh row with a null convertView, so it reads the adapter's data even if the
	 * ListView has never laid out its children.
	 */
	private static String rowText(ListView lv, int position, int id) {
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks a monitor row and returns the order list it opens. */
	private Intent openRow(ListView lv, int position) {
		// The row's click handler sits on its `linearLayout` child, not on the ListView item.
		// `getNextStartedActivity` removes the intent from the shadow's queue, so each call yields
		// the next started screen.
		lv.getAdapter().getView(position, null, lv).findViewById(R.id.linearLayout).performClick();
		return shadowOf((Application) context).getNextStartedActivity();
	}

	@Test
	public void faultMonitorCountsTheOrgsOrdersAndListsThemBySearch() throws Exception {
		// The monitor is built from the menu's intent, so it sees exactly what a user's tap would
		// pass it.
		BzOrderMonitorActivity monitor = Robolectric.buildActivity(BzOrderMonitorActivity.class,
				menu("BzOrderMonitorActivity")).setup().get();
		ListView lv = (ListView) monitor.findViewById(R.id.listViewWorkOrder);
		// Four monitor items are expected, each with a count computed from the stored fault
		// orders.
		waitFor(() -> lv.getAdapter().getCount() == 4);
		assertEquals("在途工单", rowText(lv, 0, R.id.mname));
		// Row 0 counts three orders and row 2 counts one, so a wrong filter on the org or state
		// changes these numbers.
		assertEquals("3", rowText(lv, 0, R.id.mcount));
		assertEquals("1", rowText(lv, 2, R.id.mcount));

		Intent i = openRow(lv, 0);
		// The first item passes its kind to the query screen as the `orderType` extra.
		assertEquals("dealingCounts_FT", i.getStringExtra("orderType"));
		BzMonitorOrderQueryActivity query = Robolectric.buildActivity(BzMonitorOrderQueryActivity.class, i).setup().get();
		ListView orders = (ListView) query.findViewById(R.id.listViewWorkOrder);
		// Five adapter rows are expected before any search is entered.
		waitFor(() -> orders.getAdapter().getCount() == 5);
		((SearchView) orders.findViewById(R.id.srv1)).setQuery("073181110002", true);
		// The second argument of `setQuery` submits the query, so the list is reloaded with only
		// the matching orders.
		waitFor(() -> orders.getAdapter().getCount() == 3);
		assertEquals("孙女士", rowText(orders, 1, R.id.tvName));
	}

	@Test
	public void installMonitorListsAnItemsOrdersAndReportsAnItemGone() throws Exception {
		KtOrderMonitorActivity monitor = Robolectric.buildActivity(KtOrderMonitorActivity.class,
				menu("KtOrderMonitorActivity")).setup().get();
		ListView lv = (ListView) monitor.findViewById(R.id.listViewWorkOrder);
		// The installation monitor has five items, one more than the fault monitor.
		waitFor(() -> lv.getAdapter().getCount() == 5);
		assertEquals("待派工单", rowText(lv, 0, R.id.mname));
		assertEquals("1", rowText(lv, 0, R.id.mcount));
		assertEquals("3", rowText(lv, 1, R.id.mcount));

		// Row 1 is chosen because it holds three orders, which gives the query screen enough rows
		// to filter.
		Intent i = openRow(lv, 1);
		KtMonitorOrderQueryActivity query = Robolectric.buildActivity(KtMonitorOrderQueryActivity.class, i).setup().get();
		ListView orders = (ListView) query.findViewById(R.id.listViewWorkOrder);
		waitFor(() -> orders.getAdapter().getCount() == 5);
		((SearchView) orders.findViewById(R.id.srv1)).setQuery("073182220003", true);
		waitFor(() -> orders.getAdapter().getCount() == 3);
		assertEquals("固话移机", rowText(orders, 1, R.id.workorder_service_name_tv));
		// this list has no side panel, so a row's arrow does nothing
		orders.getAdapter().getView(1, null, orders).findViewById(R.id.touch)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

		// The item is deleted from the store after the monitor has loaded, so row 3 is still shown
		// while the server no longer knows it.
		server.store().list("monitorItems").remove(server.store().find("monitorItems", "Mtype", "KTCS"));
		// `lv` is not reloaded, so this click still carries the deleted item's data.
		Intent gone = openRow(lv, 3);
		Robolectric.buildActivity(KtMonitorOrderQueryActivity.class, gone).setup();
		// The null check comes first because `getTextOfLatestToast` returns null until some toast
		// has been shown.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("监控项不存在"));
	}

	@Test
	public void installOrderListSortsFromTheFirstPage() throws Exception {
		KtOrderMonitorActivity monitor = Robolectric.buildActivity(KtOrderMonitorActivity.class,
				menu("KtOrderMonitorActivity")).setup().get();
		ListView lv = (ListView) monitor.findViewById(R.id.listViewWorkOrder);
		waitFor(() -> lv.getAdapter().getCount() == 5);
		KtMonitorOrderQueryActivity query = Robolectric.buildActivity(KtMonitorOrderQueryActivity.class, openRow(lv, 1)).setup().get();
		ListView orders = (ListView) query.findViewById(R.id.listViewWorkOrder);
		waitFor(() -> orders.getAdapter().getCount() == 5);
		// The order code at position 3 is read before sorting, so the test can see where that
		// order moves afterwards.
		String last = rowText(orders, 3, R.id.workorder_ordercode_tv);
		orders.findViewById(R.id.img_btn).performClick();
		// `img_btn` opens a popup window, and the sort option is pressed inside that popup's
		// content view.
		shadowOf((Application) context).getLatestPopupWindow().getContentView().findViewById(R.id.accept_time_desc).performClick();
		// After sorting by accept time descending, the order that was at position 3 is at position
		// 1 and the count is still 5, which shows the list was reloaded from its first page.
		waitFor(() -> orders.getAdapter().getCount() == 5 && last.equals(rowText(orders, 1, R.id.workorder_ordercode_tv)));
	}

	@Test
	public void faultIndicatorsCompareTheChosenMonthWithTheMonthBefore() throws Exception {
		BzOrderMonitorIndicatorActivity bz = Robolectric.buildActivity(BzOrderMonitorIndicatorActivity.class,
				menu("BzOrderMonitorIndicatorActivity")).setup().get();
		ListView lv = (ListView) bz.findViewById(R.id.object_list_view);
		((EditText) bz.findViewById(R.id.indicator_date)).setText("2026-12");
		// Until this query runs the adapter may be null, so the wait below checks for null before
		// counting rows.
		bz.findViewById(R.id.query).performClick();
		// The wait also checks row 0's current-month value, so the asserts never read rows that
		// lack the chosen month's counts.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4
				&& "3".equals(rowText(lv, 0, R.id.currentMon)));
		assertEquals("修机工单量", rowText(lv, 0, R.id.rateName));
		assertEquals("1", rowText(lv, 0, R.id.lastMon));
		// The chain rate is (current − last) / last: with 3 and 1 that is (3 − 1) / 1 = 2, shown
		// as 200.00%.
		assertEquals("200.00%", rowText(lv, 0, R.id.chainRate));
		// The direction is `up` because the current month is above the month before.
		assertEquals("up", rowText(lv, 0, R.id.direction));
	}

	@Test
	public void installIndicatorsOfAMonthWithNothingBeforeHaveNoChainRate() throws Exception {
		KtOrderMonitorIndicatorActivity kt = Robolectric.buildActivity(KtOrderMonitorIndicatorActivity.class,
				menu("KtOrderMonitorIndicatorActivity")).setup().get();
		ListView klv = (ListView) kt.findViewById(R.id.object_list_view);
		((EditText) kt.findViewById(R.id.indicator_date)).setText("2026-11");
		kt.findViewById(R.id.query).performClick();
		waitFor(() -> klv.getAdapter() != null && klv.getAdapter().getCount() == 4
				&& "1".equals(rowText(klv, 0, R.id.currentMon)));
		// With a last-month count of 0 the rate cannot be divided out.
		assertEquals("0", rowText(klv, 0, R.id.lastMon));
		assertEquals("装机工单量", rowText(klv, 2, R.id.rateName));
		assertEquals("1", rowText(klv, 2, R.id.currentMon));
		// A row whose month before has no orders shows `-` as its chain rate instead of a
		// percentage.
		assertEquals("-", rowText(klv, 2, R.id.chainRate));
	}

	@Test
	public void dynamicDetailShowsTheOrderTheMenuNamesAndTheServersRefusal() throws Exception {
		Intent i = menu("DynamicMonitorDetailActivity");
		DynamicMonitorDetailActivity detail = Robolectric.buildActivity(DynamicMonitorDetailActivity.class, i).setup().get();
		// The title lives in the action bar's custom view under `android.R.id.title`, not in the
		// activity's own layout.
		assertEquals("详情", ((TextView) detail.getSupportActionBar().getCustomView().findViewById(android.R.id.title)).getText().toString());
		ViewGroup sections = (ViewGroup) detail.findViewById(R.id.order_detail_object_layout);
		// The order detail is filled in as two section views added to this layout.
		waitFor(() -> sections.getChildCount() == 2);
		// The gathered texts are passed as the assertion message, so a failure shows what the
		// sections did hold.
		assertTrue(texts(sections), texts(sections).contains("工单编号：KT20261202002"));

		// `putExtra` replaces any `listParams` value the menu set, pointing the screen at an order
		// the store does not hold.
		i.putExtra("listParams", "tacheCode:ucloud_kt,WorkOrderID:7999");
		Robolectric.buildActivity(DynamicMonitorDetailActivity.class, i).setup();
		// `String.valueOf` turns a missing toast into "null", so the wait keeps polling instead of
		// throwing.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("工单不存在：7999"));
	}
}
