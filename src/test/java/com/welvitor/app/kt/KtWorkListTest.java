/*
 * Tests the installation work list: loading and searching orders, selecting a row to show its
 * action panel, and the screens and requests that panel starts. The static helpers here (rows,
 * confirm, dialogText, pickReason) are shared with the other installation tests, so their
 * behaviour must stay the same. Each test changes orders in the server store, such as state,
 * booking, performance time or number, and then checks those records or the list after it reloads.
 * A row must be selected with selectRow before any panel button is used.
 */
package com.welvitor.app.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.welvitor.app.AppContext;
import com.welvitor.app.AppTestSupport;
import com.welvitor.app.bean.base.AppMenu;
import com.welvitor.app.common.MenuHelper;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.treelist.TreeViewReasonActivity;
import com.welvitor.app.common.CustomListDialog;
import com.welvitor.app.ui.workform.revision.kt.AddMaterialKtActivity;
import com.welvitor.app.ui.workform.revision.sa.PortChangeMainActivity;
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
		WorkOrderQueryKtActivity list = fromMenu(WorkOrderQueryKtActivity.class);
		// Rows arrive asynchronously, so callers get the list only once it holds at least one
		// order.
		waitFor(() -> rows(list).getCount() > 0);
		return list;
	}

	/** The list's own adapter (the list view wraps it with the search header and the footer). */
	static BaseAdapter rows(Activity list) {
		ListView view = (ListView) list.findViewById(R.id.listViewWorkOrder);
		// The wrapped adapter's positions ignore the header and footer, so position 0 is the first
		// order and getItem returns its map.
		return (BaseAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
	}

	/** Touches a row's arrow as a user does, which selects the row for the action panel. */
	static void selectRow(Activity list, int position) {
		View row = rows(list).getView(position, null, null);
		// A single ACTION_UP is enough to select the row; idling then lets the panel update before
		// its buttons or their visibility are read.
		row.findViewById(R.id.touch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Presses the positive button of the latest dialog (CommonDialog's own layout). */
	static void confirm() {
		// Every test that uses it acts on whichever dialog was shown last, so it must be called
		// right after the dialog it means to confirm.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	Intent clickAction(Activity list, int buttonId) {
		list.findViewById(buttonId).performClick();
		// Panel buttons use startActivity, so the intent is read from the application's shadow;
		// screens started for a result are read from the activity instead.
		return shadowOf((Application) context).getNextStartedActivity();
	}

	@Test
	public void listShowsOpenOrdersOfTheJobAndSearchFiltersThem() throws Exception {
		WorkOrderQueryKtActivity list = openList();
		// Both open orders are listed, ordered by code.
		assertEquals(2, rows(list).getCount());
		assertEquals("KT20261201001", ((Map<?, ?>) rows(list).getItem(0)).get("WorkOrderCode"));
		assertEquals("KT20261202002", ((Map<?, ?>) rows(list).getItem(1)).get("WorkOrderCode"));

		SearchView search = (SearchView) list.findViewById(R.id.srv1);
		// Submitting the query runs the search on the server; the query matches part of order
		// 7002's number, the same number that the port-change intent later carries.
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
		// There are two cancel reasons, and position 1 is stored as "C02".
		assertEquals(2, reasons.getAdapter().getCount());

		cancel.findViewById(R.id.confirm).performClick();
		// Without a reason or a description the screen stops at a toast before any confirmation
		// dialog.
		assertEquals("退单说明不能为空", ShadowToast.getTextOfLatestToast());

		reasons.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) cancel.findViewById(R.id.cancel_reason_et)).setText("用户改用其他运营商");
		cancel.findViewById(R.id.confirm).performClick();
		confirm();
		Map<String, Object> order = server.store().find("ktOrders", "WorkOrderID", "7002");
		// order is the live record, so the state is polled until the request has landed.
		waitFor(() -> "10C".equals(order.get("State")));
		assertEquals("C02", order.get("CancelReasonId"));
	}

	@Test
	public void replyWithMaterialsFinishesTheOrder() throws Exception {
		WorkOrderQueryKtActivity list = openList();
		selectRow(list, 0);
		Intent i = clickAction(list, R.id.linearLayoutReplyOrder);
		ReplyOrderKtActivity reply = Robolectric.buildActivity(ReplyOrderKtActivity.class, i).setup().get();
		ListView materials = (ListView) reply.findViewById(R.id.materialListView);
		waitFor(() -> materials.getAdapter().getCount() == 3);
		reply.findViewById(R.id.btn_builder).performClick();
		Intent staff = shadowOf(reply).getNextStartedActivityForResult().intent;
		// The builder picker's partyId becomes the stored DealStaffId; the other extras come back
		// with it.
		shadowOf(reply).receiveResult(staff, Activity.RESULT_OK, new Intent().putExtra("partyId", "10002")
				.putExtra("partyName", "李四").putExtra("partyOrgId", "302").putExtra("isMs", "1"));
		((EditText) reply.findViewById(R.id.process_result_et)).setText("光猫安装调试完毕");
		reply.findViewById(R.id.confirm).performClick();
		// The three listed materials have no counts yet, so the submit stops at this dialog.
		assertEquals("耗材请填上对应的用量！", dialogText());

		reply.findViewById(R.id.add_material_button).performClick();
		Intent pick = shadowOf(reply).getNextStartedActivityForResult().intent;
		AddMaterialKtActivity add = Robolectric.buildActivity(AddMaterialKtActivity.class, pick).setup().get();
		Spinner names = (Spinner) add.findViewById(R.id.material_name);
		waitFor(() -> names.getAdapter() != null);
		add.findViewById(R.id.confirm).performClick();
		confirm();
		// With no count, the warning dialog follows the confirmation, so dialogText reads the
		// warning.
		assertEquals("请输入耗材数量!", dialogText());
		names.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) add.findViewById(R.id.number_et)).setText(" 4 ");
		add.findViewById(R.id.confirm).performClick();
		confirm();
		assertEquals("M02", shadowOf(add).getResultIntent().getStringExtra("MaterialId"));
		shadowOf(reply).receiveResult(pick, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		// Still three rows after adding M02: the pick sets the count of the existing M02 row at
		// position 1 instead of adding a row.
		assertEquals(3, materials.getAdapter().getCount());
		assertEquals("4", ((EditText) materials.getAdapter().getView(1, null, materials).findViewById(R.id.mcount)).getText().toString());

		View row = materials.getAdapter().getView(0, null, materials);
		((EditText) row.findViewById(R.id.mcount)).setText("30");
		reply.findViewById(R.id.confirm).performClick();
		confirm();
		Map<String, Object> order = server.store().find("ktOrders", "WorkOrderID", "7001");
		waitFor(() -> "10F".equals(order.get("State")));
		assertEquals("10002", order.get("DealStaffId"));
		// Each material is checked on its own, with its name and count, because the stored list is
		// built from the rows.
		assertTrue(String.valueOf(order.get("MaterialList")).contains("<MaterialId>M01</MaterialId><MaterialName>皮线光缆</MaterialName><Mcount>30</Mcount>"));
		assertTrue(String.valueOf(order.get("MaterialList")).contains("<MaterialId>M02</MaterialId><MaterialName>光纤冷接子</MaterialName><Mcount>4</Mcount>"));
	}

	/** Opens the reason tree that the intent starts, expands its first row and picks the first reason under it. */
	static Intent pickReason(Intent tree) throws Exception {
		TreeViewReasonActivity picker = Robolectric.buildActivity(TreeViewReasonActivity.class, tree).setup().get();
		ListView reasons = (ListView) picker.findViewById(R.id.tree_view);
		waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() > 0);
		// The first click expands row 0, which puts its first child at row 1, and the second click
		// picks that child and sets the result.
		for (int i = 0; i < 2; i++) {
			reasons.performItemClick(reasons.getAdapter().getView(i, null, reasons), i, i);
		}
		// The caller passes this intent to receiveResult, as the tree is started for a result.
		return shadowOf(picker).getResultIntent();
	}

	@Test
	public void overdueReplyTakesItsTimeoutReasonFromTheTree() throws Exception {
		// This is set before openList, so the order the list fetches already carries the alert
		// state.
		server.store().find("ktOrders", "WorkOrderID", "7001").put("AlertState", "JG");
		WorkOrderQueryKtActivity list = openList();
		selectRow(list, 0);
		ReplyOrderKtActivity reply = Robolectric.buildActivity(ReplyOrderKtActivity.class,
				clickAction(list, R.id.linearLayoutReplyOrder)).setup().get();
		reply.findViewById(R.id.timeoutBtn).performClick();
		Intent tree = shadowOf(reply).getNextStartedActivityForResult().intent;
		shadowOf(reply).receiveResult(tree, Activity.RESULT_OK, pickReason(tree));
		// The first reason under the first node of the timeout tree is shown by name.
		assertEquals("用户原因超时", text(reply, R.id.timeoutNameEdt));
	}

	@Test
	public void unhangMenuListsTheHungOrders() throws Exception {
		Activity main = main();
		SessionManager session = SessionManager.getInstance();
		// The menus of module 3 for the session's staff and job are scanned, and the unhang entry
		// is opened with its stored config; nextStarted then yields the list's intent.
		for (AppMenu menu : AppContext.appDatabase.getMenus(3L, session.getStaffId(), session.getCurrentJobId())) {
			if ("开通解挂".equals(menu.getMenuName())) {
				MenuHelper.openMenu(main, new Bundle(), AppContext.appDatabase.getMenuConfig(menu.getMenuId()));
			}
		}
		WorkOrderQueryKtActivity list = start(WorkOrderQueryKtActivity.class, nextStarted());
		// Only the hung order 7003 is listed through this menu.
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("7003", ((Map<?, ?>) rows(list).getItem(0)).get("WorkOrderID"));
	}

	@Test
	public void resourceCompareAnswersWithTheStoredNumber() throws Exception {
		WorkOrderQueryKtActivity list = openList();
		selectRow(list, 0);
		// the order's number changes on the server after the list has shown it
		server.store().find("ktOrders", "WorkOrderID", "7001").put("AccNbr", "07318800199");
		list.findViewById(R.id.btn_zhcs_fun).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.resCompare).performClick();
		assertEquals("是否进行资源对比（资源和3A对比）", dialogText());
		confirm();
		// The answer names the number the server now holds, so the comparison reads the order on
		// the server, not the row the list loaded.
		waitFor(() -> "资源不一致：工单业务号码为07318800199，对比号码为07318800101".equals(dialogText()));
	}

	@Test
	public void appointFromThePanelBooksTheOrder() throws Exception {
		WorkOrderQueryKtActivity list = openList();
		selectRow(list, 0);
		// An unbooked order shows the booking button but not the change of an appointment.
		assertEquals(View.GONE, list.findViewById(R.id.linearLayoutWorkOrderChangeAppoint).getVisibility());
		Intent i = clickAction(list, R.id.linearLayoutWorkOrderReserve);
		AppointOrderKtActivity appoint = Robolectric.buildActivity(AppointOrderKtActivity.class, i).setup().get();
		assertEquals("13907310101", ((TextView) appoint.findViewById(R.id.contact_number_et)).getText().toString());
		Spinner reasons = (Spinner) appoint.findViewById(R.id.sp_appoint_reason);
		waitFor(() -> reasons.getAdapter() != null);
		assertEquals(2, reasons.getAdapter().getCount());

		appoint.findViewById(R.id.confirm).performClick();
		// Here the confirmation comes before the date check, so the date message appears only
		// after confirming.
		confirm();
		assertEquals("预约日期不能空", dialogText());

		((EditText) appoint.findViewById(R.id.appoint_date_et)).setText("2026-12-20");
		appoint.findViewById(R.id.btn_work_time_query).performClick();
		Spinner times = (Spinner) appoint.findViewById(R.id.sp_appoint_time_area);
		waitFor(() -> times.getAdapter() != null && times.getAdapter().getCount() == 2);
		// Slot 1 is the afternoon slot, and it is stored as a range on the chosen day, 14:00 to
		// 18:00.
		times.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) appoint.findViewById(R.id.appoint_reason_describe_et)).setText("用户下午在家");
		appoint.findViewById(R.id.confirm).performClick();
		confirm();
		Map<String, Object> order = server.store().find("ktOrders", "WorkOrderID", "7001");
		waitFor(() -> "1".equals(order.get("BookState")));
		assertEquals("2026-12-20 14:00-2026-12-20 18:00", order.get("BokTime"));
	}

	@Test
	public void panelFulfilsTheOrderAndOpensThePortChange() throws Exception {
		WorkOrderQueryKtActivity list = openList();
		selectRow(list, 1);
		assertEquals(View.VISIBLE, list.findViewById(R.id.btn_result_performanceId).getVisibility());
		list.findViewById(R.id.btn_result_performanceId).performClick();
		assertEquals("是否要履约", dialogText());
		confirm();
		Map<String, Object> order = server.store().find("ktOrders", "WorkOrderID", "7002");
		// Both the record's PerformanceTime and the success dialog are awaited; confirming that
		// dialog makes the list reload.
		waitFor(() -> order.get("PerformanceTime") != null && "操作成功".equals(dialogText()));
		confirm();
		// After the reload the row carries a non-empty PerformanceTime, and selecting it again
		// must hide the button, so fulfilment is offered only once.
		waitFor(() -> rows(list).getCount() == 2 && !"".equals(((Map<?, ?>) rows(list).getItem(1)).get("PerformanceTime")));
		selectRow(list, 1);
		assertEquals(View.GONE, list.findViewById(R.id.btn_result_performanceId).getVisibility());

		Intent port = clickAction(list, R.id.install_change_port_btn);
		assertEquals(PortChangeMainActivity.class.getName(), port.getComponent().getClassName());
		// The port change gets the order's number and the change type from the selected row.
		assertEquals("07318800202", port.getStringExtra("teleno"));
		assertEquals("ACT_CHG_PORT", port.getStringExtra("type"));
	}

	@Test
	public void ipPropertyIsPickedInTheListDialogAndSent() throws Exception {
		WorkOrderQueryKtActivity list = openList();
		selectRow(list, 0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.btn_change_ip_property_sa).getVisibility());
		list.findViewById(R.id.btn_change_ip_property_sa).performClick();
		assertEquals("是否更改IP属性", dialogText());
		confirm();
		Intent i = shadowOf(list).getNextStartedActivityForResult().intent;
		CustomListDialog pick = Robolectric.buildActivity(CustomListDialog.class, i).setup().get();
		ListView options = (ListView) pick.findViewById(R.id.tree_ListView01);
		// The picker lists six IP property options.
		assertEquals(6, options.getAdapter().getCount());

		// the choice the order has already is no change
		pick.findViewById(R.id.positiveButton).performClick();
		// Confirming the choice the order already has is refused, and the picker stays open.
		assertEquals("当前选择没有发生变更!", dialogText());
		options.getAdapter().getView(2, null, options).findViewById(R.id.is_text).performClick();
		pick.findViewById(R.id.positiveButton).performClick();
		// A changed choice finishes the picker, and its result is then handed back to the list.
		assertTrue(pick.isFinishing());
		shadowOf(list).receiveResult(i, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		java.util.List<Map<String, Object>> log = server.store().list("ktOperations");
		waitFor(() -> !log.isEmpty());
		assertEquals("xj/zy/change/ipproperty/submit", log.get(0).get("operation"));
		// The stored value may be a number or a string, so it is compared as text: option 2 is
		// sent as "2".
		assertEquals("2", String.valueOf(log.get(0).get("IpProperty")));
		assertEquals("7001", log.get(0).get("WorkOrderID"));
	}
}
