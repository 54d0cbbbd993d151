/*
 * Covers the fault-order lists, details, tracks and helper screens, all started from the main
 * screen's menu through openMenu or faultList. Lists and details load asynchronously, so tests
 * wait on an adapter's count or a view's text before they assert. Navigation is followed by taking
 * the next started Intent and building the target activity from it. Server-side effects are
 * checked through server.store() or order(id).
 */
package com.welvitor.app.bz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.app.ui.workform.revision.assist.WorkOrderTrackDetailActivity;
import com.welvitor.app.ui.workform.revision.bz.AcceptOrderFaultBzActivity;
import com.welvitor.app.ui.workform.revision.bz.FaultBzWorkOrderTrackActivity;
import com.welvitor.app.ui.workform.revision.bz.PnetWorkOrderDetailBzActivity;
import com.welvitor.app.ui.workform.revision.bz.PnetWorkformQueryBzActivity;
import com.welvitor.app.ui.workform.revision.bz.PublicWorkOrderQueryBzActivity;
import com.welvitor.app.ui.workform.revision.bz.UcloudSelfHelpActivity;
import com.welvitor.app.ui.workform.revision.bz.WorkOrderQueryFaultBzActivity;
import com.welvitor.app.ui.workform.revision.bz.YearEndSummaryActivity;
import com.welvitor.app.ui.workform.revision.bz.contorl.WorkOrderDetailBzActivity;
import com.welvitor.app.ui.workform.revision.dynamicform.DynamicDetailOrderActivity;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The fault-order lists, details and tracks, started from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class FaultOrderQueryTest extends BzTestSupport {

	@Test
	public void faultOrderListShowsOwnOpenOrdersAndAcceptsTheNewOne() throws Exception {
		WorkOrderQueryFaultBzActivity list = faultList(main(), 2);
		printScreen(list);
		ListView listView = (ListView) list.findViewById(R.id.listViewWorkOrder);
		// The row views are read through getChildAt, so they must already be laid out when
		// faultList returns.
		assertEquals("GZ20261201001", ((TextView) listView.getChildAt(1).findViewById(R.id.workorder_code_tv)).getText().toString());
		assertEquals("一级预警", ((TextView) listView.getChildAt(2).findViewById(R.id.alertState_tv)).getText().toString());

		// Row 0 is the new order, 9001, as the accept Intent's extra confirms.
		pickRow(list, 0);
		list.findViewById(R.id.linearLayoutAcceptOrder).performClick();
		Intent i = nextStarted();
		assertEquals("9001", i.getStringExtra("WorkOrderID"));
		AcceptOrderFaultBzActivity accept = Robolectric.buildActivity(AcceptOrderFaultBzActivity.class, i).setup().get();
		((EditText) accept.findViewById(R.id.accept_order_comment_et)).setText("马上处理");
		accept.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		waitFor(() -> "2".equals(order("9001").get("WorkOrderState")));
		// The comment typed on the accept screen is stored with the order.
		assertEquals("马上处理", order("9001").get("AcceptComment"));

		// the server refuses an order that is accepted already
		accept = Robolectric.buildActivity(AcceptOrderFaultBzActivity.class, i).setup().get();
		accept.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The refusal comes back as a toast whose text includes the server's reason.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("工单已受理"));
	}

	@Test
	public void listMenuRunsOneKeyOperationsAndSearchNarrowsTheList() throws Exception {
		WorkOrderQueryFaultBzActivity list = faultList(main(), 2);
		pickRow(list, 1);
		list.findViewById(R.id.btn_zhcs_fun).performClick();
		// The menu dialog offers the one-key actions; bindAccount is chosen and then confirmed in
		// a second dialog.
		clickInLatestDialog(R.id.bindAccount);
		clickInLatestDialog(R.id.positiveButton);
		waitFor(() -> server.store().list("bzOneKeyOperations").size() == 1);
		Map<String, Object> op = server.store().list("bzOneKeyOperations").get(0);
		// The stored record keeps the request path together with the picked order's id and user
		// number.
		assertEquals("xj/zy/account/bindAccount/submit", op.get("path"));
		assertEquals("9002", op.get("WorkOrderID"));
		assertEquals("073188880002", op.get("userNbr"));

		// The search callbacks are called directly, in the order a SearchView calls them, rather
		// than by typing into the view.
		list.onQueryTextChange("0001");
		list.onQueryTextSubmit("0001");
		ListView listView = (ListView) list.findViewById(R.id.listViewWorkOrder);
		// After the search, three entries remain, and entry 1 is the matching order.
		waitFor(() -> listView.getAdapter().getCount() == 3);
		assertEquals("9001", ((Map<?, ?>) listView.getAdapter().getItem(1)).get("WorkOrderID"));
	}

	@Test
	public void publicAndPublicNetworkListsShowTheirOrders() throws Exception {
		Activity main = main();
		Activity pub = Robolectric.buildActivity(PublicWorkOrderQueryBzActivity.class,
				openMenu(main, PublicWorkOrderQueryBzActivity.class.getName())).setup().get();
		ListView pubList = (ListView) pub.findViewById(R.id.listViewWorkOrder);
		waitFor(() -> pubList.getAdapter().getCount() == 4);
		assertEquals("9011", ((Map<?, ?>) pubList.getAdapter().getItem(1)).get("WorkOrderID"));

		Activity pnet = Robolectric.buildActivity(PnetWorkformQueryBzActivity.class,
				openMenu(main, PnetWorkformQueryBzActivity.class.getName())).setup().get();
		ListView pnetList = (ListView) pnet.findViewById(R.id.listViewWorkOrder);
		waitFor(() -> pnetList.getAdapter().getCount() == 4);
		assertEquals("GW20261207022", ((Map<?, ?>) pnetList.getAdapter().getItem(1)).get("WorkOrderCode"));
		// A fresh row view is built to read the service name, fault phenomenon and service number
		// as they are shown.
		View row = pnetList.getAdapter().getView(1, null, pnetList);
		assertEquals("公网专线丢包", ((TextView) row.findViewById(R.id.workorder_service_name_tv)).getText().toString());
		assertEquals("丢包", ((TextView) row.findViewById(R.id.workorder_fault_phenom_tv)).getText().toString());
		assertEquals("DL0022", ((TextView) row.findViewById(R.id.workorder_service_nbr_tv)).getText().toString());
	}

	@Test
	public void detailsShowTheStoredOrderAndRefuseAnUnknownOne() throws Exception {
		Activity main = main();
		Intent i = openMenu(main, WorkOrderDetailBzActivity.class.getName());
		Activity detail = Robolectric.buildActivity(WorkOrderDetailBzActivity.class, i).setup().get();
		TextView title = (TextView) detail.findViewById(R.id.fault_workorder_title_tv);
		// The title fills only once the detail reply arrives, so the wait is on its exact text.
		waitFor(() -> "固话无拨号音".equals(title.getText().toString()));
		assertEquals("入户线断", ((TextView) detail.findViewById(R.id.fault_workorder_desc_tv)).getText().toString());

		i = openMenu(main, PnetWorkOrderDetailBzActivity.class.getName());
		Activity pnet = Robolectric.buildActivity(PnetWorkOrderDetailBzActivity.class, i).setup().get();
		TextView account = (TextView) pnet.findViewById(R.id.workorder_account_name_tv);
		waitFor(() -> "麓谷科技".equals(account.getText().toString()));

		// Overriding WorkOrderID with an id the store lacks makes the detail request fail.
		i = openMenu(main, PnetWorkOrderDetailBzActivity.class.getName()).putExtra("WorkOrderID", "1");
		Robolectric.buildActivity(PnetWorkOrderDetailBzActivity.class, i).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// An unknown order is reported with a toast instead of an empty detail.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("工单不存在"));
	}

	@Test
	public void trackListsTheOrdersSteps() throws Exception {
		Intent i = openMenu(main(), FaultBzWorkOrderTrackActivity.class.getName());
		Activity track = Robolectric.buildActivity(FaultBzWorkOrderTrackActivity.class, i).setup().get();
		ListView listView = (ListView) track.findViewById(R.id.listview1);
		// The adapter is null until the track reply arrives, and it then holds two steps.
		waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 2);
		assertEquals("接单", ((Map<?, ?>) listView.getAdapter().getItem(1)).get("childName"));

		// a step opens its detail, which hides what the step lacks
		listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 1);
		// The step click starts the detail through the track activity itself, so the Intent is
		// taken from that activity's shadow.
		Intent step = shadowOf(track).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(WorkOrderTrackDetailActivity.class, step).setup().get();
		assertEquals("接单", ((TextView) detail.findViewById(R.id.two_status_name)).getText().toString());
		assertEquals("已接单", ((TextView) detail.findViewById(R.id.oper_Info)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.booktime).getVisibility());
	}

	@Test
	public void yearEndSummaryShowsTheServersFigures() throws Exception {
		Activity summary = Robolectric.buildActivity(YearEndSummaryActivity.class,
				openMenu(main(), YearEndSummaryActivity.class.getName())).setup().get();
		TextView total = (TextView) summary.findViewById(R.id.total_order_num);
		// The wait ends only once the total reaches the figure the server returns.
		waitFor(() -> "1268".equals(total.getText().toString()));
	}

	@Test
	public void selfHelpFromTheOrderDetailChecksTheOrdersPort() throws Exception {
		ListView rows = (ListView) faultList(main(), 2).findViewById(R.id.listViewWorkOrder);
		// Child 1 is the row of 9001, the order the self-help record is checked against below.
		rows.getChildAt(1).findViewById(R.id.btDetail).performClick();
		Activity detail = start(DynamicDetailOrderActivity.class, nextStarted());
		ViewGroup sections = (ViewGroup) detail.findViewById(R.id.order_detail_object_layout);
		// The detail builds its sections only after its reply arrives, hence the wait for both of
		// them.
		waitFor(() -> sections.getChildCount() == 2);
		// The menu button sits in the action bar's custom view, not in the content layout.
		detail.getActionBar().getCustomView().findViewById(R.id.menu_btn).performClick();
		// Item seven of the menu dialog leads to the self-help screen.
		clickInLatestDialog(R.id.linearLayoutButtonSeven);
		Activity selfHelp = start(UcloudSelfHelpActivity.class, nextStarted());
		selfHelp.findViewById(R.id.port_check).performClick();
		waitFor(() -> dialogShows("端口在线，速率100M"));
		// The port check is stored under the order that was opened from the list.
		assertEquals("9001", server.store().list("bzSelfHelps").get(0).get("WorkOrderID"));
	}

	@Test
	public void publicListSortsByAcceptTimeFromItsSortPanel() throws Exception {
		Activity pub = Robolectric.buildActivity(PublicWorkOrderQueryBzActivity.class,
				openMenu(main(), PublicWorkOrderQueryBzActivity.class.getName())).setup().get();
		ListView rows = (ListView) pub.findViewById(R.id.listViewWorkOrder);
		waitFor(() -> rows.getAdapter().getCount() == 4);
		// The sort button is clicked on a freshly built view of row 0, and the sort panel opens as
		// a popup window.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.img_btn).performClick();
		shadowOf((Application) context).getLatestPopupWindow().getContentView().findViewById(R.id.accepttime_rb_down)
				.performClick();
		// The order changes after re-sorting while the count stays at four, so both are checked
		// together in one wait.
		waitFor(() -> rows.getAdapter().getCount() == 4 && "9012".equals(((Map<?, ?>) rows.getAdapter().getItem(1)).get("WorkOrderID")));
	}
}
