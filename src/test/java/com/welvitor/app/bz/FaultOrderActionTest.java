/*
 * Exercises the screens that act on a single fault or public-network order. Each test reaches a
 * list or menu through main, openMenu, faultList or pnetList, picks a row, clicks an action and
 * builds the target activity from the Intent that was started, so the screen receives the extras
 * the list supplied. Forms are first submitted incomplete to assert the toast or dialog that
 * refuses them. They are then filled in and confirmed through the dialog's positive button, after
 * which the test waits for the stored order, read with order(id), to reach its new state. Pickers
 * opened for a result are either run as real activities, with their result Intent fed back through
 * receiveResult, or answered with a hand-built Intent.
 */
package com.welvitor.app.bz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvitor.app.treelist.RecoverReasonTreeViewActivity;
import com.welvitor.app.treelist.TreeViewReasonActivity;
import com.welvitor.app.ui.base.zxing.activity.CaptureActivity;
import com.welvitor.app.ui.workform.revision.bz.AddMaterialBzActivity;
import com.welvitor.app.ui.workform.revision.bz.CallBookTimeBzActivity;
import com.welvitor.app.ui.workform.revision.bz.FaultWorkOrderReplyActivity;
import com.welvitor.app.ui.workform.revision.bz.MaterialInformationBackFillActivity;
import com.welvitor.app.ui.workform.revision.bz.PnetReplyOrderBzActivity;
import com.welvitor.app.ui.workform.revision.bz.ResourceWriteBackActivity;
import com.welvitor.app.ui.workform.revision.kt.AddMaterialKtActivity;
import com.welvitor.app.ui.workform.revision.bz.CancelOrderBzActivity;
import com.welvitor.app.ui.workform.revision.bz.PnetApplyPauseBzActivity;
import com.welvitor.app.ui.workform.revision.bz.PnetReportOrderBzActivity;
import com.welvitor.app.ui.workform.revision.bz.PnetSignOrderBzActivity;
import com.welvitor.app.ui.workform.revision.bz.PnetWorkformQueryBzActivity;
import com.welvitor.app.ui.workform.revision.bz.ReplyOrderFaultBzActivity;
import com.welvitor.app.ui.workform.revision.bz.WorkOrderHangUpBzActivity;
import com.welvitor.app.ui.workform.revision.bz.WorkOrderQueryFaultBzActivity;
import com.welvitor.app_hn.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens that act on a fault order, opened from the lists with the extras the lists pass. */
@RunWith(RobolectricTestRunner.class)
public class FaultOrderActionTest extends BzTestSupport {

	@Test
	public void cancelFromTheListNeedsAReasonAndClosesTheOrder() throws Exception {
		WorkOrderQueryFaultBzActivity list = faultList(main(), 2);
		// The second row is the order the assertions below check as 9002.
		pickRow(list, 1);
		list.findViewById(R.id.linearLayoutCancelOrder).performClick();
		// nextStarted yields the Intent the cancel action started, and building the screen from it
		// hands over the chosen order's extras.
		Intent i = nextStarted();
		CancelOrderBzActivity cancel = Robolectric.buildActivity(CancelOrderBzActivity.class, i).setup().get();
		Spinner reasons = (Spinner) cancel.findViewById(R.id.cancel_reason_type_sp);
		// The reason spinner fills asynchronously, so the test waits for both entries before
		// checking the form.
		waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 2);

		cancel.findViewById(R.id.confirm).performClick();
		// An empty reason text is refused with a toast before any confirmation dialog appears.
		assertEquals(cancel.getString(R.string.cancelorder_reason_null), ShadowToast.getTextOfLatestToast());

		((EditText) cancel.findViewById(R.id.cancel_reason_et)).setText("用户已自行恢复");
		cancel.findViewById(R.id.confirm).performClick();
		// The request is only sent after the confirmation dialog's positive button is pressed.
		clickInLatestDialog(R.id.positiveButton);
		waitFor(() -> "10C".equals(order("9002").get("OrderState")));
		// The spinner is never changed, so the stored reason id is the one of the entry selected
		// by default.
		assertEquals("C01", order("9002").get("CancelReasonId"));
		// the cancelled order has left the work list
		WorkOrderQueryFaultBzActivity after = faultList(main(), 1);
		assertEquals("9001", ((Map<?, ?>) ((ListView) after.findViewById(R.id.listViewWorkOrder)).getAdapter().getItem(1)).get("WorkOrderID"));
	}

	@Test
	public void hangUpAsksForTheLockChoiceAndHangsTheOrderUp() throws Exception {
		// The hang-up screen is opened from the menu rather than from a list; the assertions show
		// it acts on order 9002.
		Intent i = openMenu(main(), WorkOrderHangUpBzActivity.class.getName());
		Activity hangUp = Robolectric.buildActivity(WorkOrderHangUpBzActivity.class, i).setup().get();
		Spinner reasons = (Spinner) hangUp.findViewById(R.id.hangUpReason_sp);
		waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 2);

		hangUp.findViewById(R.id.confirm).performClick();
		// With neither lock radio checked the screen refuses through a dialog, not a toast.
		assertTrue(dialogShows("是否加锁 必须选择一项！"));

		((RadioButton) hangUp.findViewById(R.id.rb_yes)).setChecked(true);
		((EditText) hangUp.findViewById(R.id.decription_edt)).setText("用户出差");
		// rb_yes is checked here and IfLock is asserted as "0" below, so any change to how the
		// radio choice maps to that flag breaks this test.
		hangUp.findViewById(R.id.confirm).performClick();
		waitFor(() -> "1".equals(order("9002").get("WorkOrderHang")));
		// The reason spinner is left on its default entry, so that entry's id is the one stored.
		assertEquals("H01", order("9002").get("PauseReasonId"));
		assertEquals("0", order("9002").get("IfLock"));
	}

	@Test
	public void bookTimeNeedsADateThenBooksTheChosenSlot() throws Exception {
		Intent i = openMenu(main(), CallBookTimeBzActivity.class.getName());
		Activity book = Robolectric.buildActivity(CallBookTimeBzActivity.class, i).setup().get();
		Spinner reasons = (Spinner) book.findViewById(R.id.sp_appoint_reason);
		waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 2);

		book.findViewById(R.id.btn_work_time_query).performClick();
		// Querying slots before a date is entered is refused with a dialog.
		assertTrue(dialogShows("请先选择预约日期"));

		((EditText) book.findViewById(R.id.appoint_date_et)).setText("2026-12-20");
		book.findViewById(R.id.btn_work_time_query).performClick();
		Spinner slots = (Spinner) book.findViewById(R.id.sp_appoint_time_area);
		// The slot spinner only fills after the query with a date, and it holds two slots.
		waitFor(() -> slots.getAdapter() != null && slots.getAdapter().getCount() == 2);
		((EditText) book.findViewById(R.id.appoint_reason_describe_et)).setText("用户下午在家");
		book.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		// BokTime is stored as the typed date joined with the start time of the slot selected by
		// default, separated by a space.
		waitFor(() -> "2026-12-20 09:00".equals(order("9002").get("BokTime")));
		// AssignReason comes from the reason spinner's default entry, since the test never changes
		// it.
		assertEquals("A01", order("9002").get("AssignReason"));
	}

	@Test
	public void replyFromTheListNeedsARecoverReasonPickedInTheOrdersFaultKindTreeThenClosesTheOrder() throws Exception {
		WorkOrderQueryFaultBzActivity list = faultList(main(), 2);
		pickRow(list, 1);
		list.findViewById(R.id.linearLayoutReplyOrder).performClick();
		Intent i = nextStarted();
		ReplyOrderFaultBzActivity reply = Robolectric.buildActivity(ReplyOrderFaultBzActivity.class, i).setup().get();
		// The test waits for the screen's startup to finish: material records present in the store
		// and a dialog shown. Only then is the empty confirm checked.
		waitFor(() -> !server.store().list("ktMaterials").isEmpty() && ShadowDialog.getLatestDialog() != null);

		reply.findViewById(R.id.confirm).performClick();
		// A missing recover reason is refused with a dialog.
		assertTrue(dialogShows(reply.getString(R.string.reply_order_recoverreason_null)));

		// the tree lists the reasons of the order's fault kind only, keeps a name with a dash and collapses again
		reply.findViewById(R.id.recover_reason_btn).performClick();
		// The Intent is kept so that receiveResult can be handed the same request Intent, which is
		// how the shadow finds the request code that startActivityForResult used.
		Intent opened = shadowOf(reply).getNextStartedActivityForResult().intent;
		Activity reasons = start(RecoverReasonTreeViewActivity.class, opened);
		ListView tree = (ListView) reasons.findViewById(R.id.tree_view);
		// The tree opens with two top-level nodes only.
		waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 2);
		tree.performItemClick(tree.getAdapter().getView(0, null, tree), 0, 0);
		// A second click on the same node collapses it again, so the count returns to two.
		tree.performItemClick(tree.getAdapter().getView(0, null, tree), 0, 0);
		assertEquals(2, tree.getAdapter().getCount());
		tree.performItemClick(tree.getAdapter().getView(0, null, tree), 0, 0);
		// After expanding node 0 again, position 1 is its first child, and clicking that child
		// sets the activity result.
		tree.performItemClick(tree.getAdapter().getView(1, null, tree), 1, 1);
		shadowOf(reply).receiveResult(opened, Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
		assertEquals("光缆中断-已熔接", ((EditText) reply.findViewById(R.id.recover_reason_et)).getText().toString());
		((EditText) reply.findViewById(R.id.maintain_confirm_contact_staff_et)).setText("李强");
		((EditText) reply.findViewById(R.id.maintain_confirm_contact_staff_phone_et)).setText("13900000002");
		((CheckBox) reply.findViewById(R.id.noUse)).setChecked(true);
		reply.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		waitFor(() -> "10F".equals(order("9002").get("OrderState")));
		// The stored id belongs to the child picked in the tree, not to its parent node.
		assertEquals("311", order("9002").get("recoverReasonId"));
	}

	/** Opens the public-network list and picks a row, as the fault list does. */
	PnetWorkformQueryBzActivity pnetList(int row) throws Exception {
		// Built from the menu's Intent, just as the other lists are.
		PnetWorkformQueryBzActivity list = Robolectric.buildActivity(PnetWorkformQueryBzActivity.class,
				openMenu(main(), PnetWorkformQueryBzActivity.class.getName())).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.listViewWorkOrder);
		waitFor(() -> listView.getAdapter().getCount() == 4);
		// Measuring and laying out with a fixed, tall size gives the ListView room to create a row
		// view for each of the four entries before pickRow acts on one.
		listView.measure(0, 0);
		listView.layout(0, 0, 480, 4000);
		pickRow(list, row);
		return list;
	}

	@Test
	public void publicNetworkOrderIsSignedPausedAndReported() throws Exception {
		// rows come newest first: 9022 (signed already), then 9021
		PnetWorkformQueryBzActivity list = pnetList(1);
		list.findViewById(R.id.linearLayoutAcceptOrder).performClick();
		Intent i = nextStarted();
		// The accept Intent carries the id of the picked row, which confirms that row index 1 is
		// 9021.
		assertEquals("9021", i.getStringExtra("WorkOrderID"));
		Activity sign = Robolectric.buildActivity(PnetSignOrderBzActivity.class, i).setup().get();
		sign.findViewById(R.id.confirm).performClick();
		// An empty issue text is refused with a toast before any dialog appears.
		assertEquals(sign.getString(R.string.sign_order_issue_null), ShadowToast.getTextOfLatestToast());
		((EditText) sign.findViewById(R.id.sign_order_issue_et)).setText("已到现场");
		sign.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		waitFor(() -> "2".equals(order("9021").get("WorkOrderState")));

		// The list stays open and keeps its picked row, so the pause and report actions also act
		// on 9021 without picking it again.
		list.findViewById(R.id.linearLayoutApplyPause).performClick();
		Activity pause = Robolectric.buildActivity(PnetApplyPauseBzActivity.class, nextStarted()).setup().get();
		((EditText) pause.findViewById(R.id.task_start_time_view)).setText("2026-12-15 08:00");
		((EditText) pause.findViewById(R.id.task_end_time_view)).setText("2026-12-16 08:00");
		((EditText) pause.findViewById(R.id.apply_pause_reason_content_et)).setText("等待客户机房开门");
		pause.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		// IsPause turns to "1" once the pause request is stored.
		waitFor(() -> "1".equals(order("9021").get("IsPause")));

		list.findViewById(R.id.linearLayoutReportOrder).performClick();
		Activity report = Robolectric.buildActivity(PnetReportOrderBzActivity.class, nextStarted()).setup().get();
		((EditText) report.findViewById(R.id.report_content_et)).setText("电路已恢复");
		report.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		waitFor(() -> "10F".equals(order("9021").get("OrderState")));
		// Reporting also adds a track entry for the action, checked here alongside the state.
		assertNotNull(server.store().find("bzTracks", "OperAction", "报竣"));
	}

	@Test
	public void publicNetworkReplyClosesTheOrder() throws Exception {
		PnetWorkformQueryBzActivity list = pnetList(0);
		list.findViewById(R.id.linearLayoutReplyOrder).performClick();
		Intent i = nextStarted();
		// Row 0 is 9022, the order that is already signed.
		assertEquals("9022", i.getStringExtra("WorkOrderID"));
		Activity reply = Robolectric.buildActivity(PnetReplyOrderBzActivity.class, i).setup().get();
		((EditText) reply.findViewById(R.id.maintenance_staff_et)).setText("");
		reply.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		// The empty maintainer is only reported after the confirmation dialog's positive button,
		// not on the first click.
		assertTrue(dialogShows("维护人不能空"));

		((EditText) reply.findViewById(R.id.maintenance_staff_et)).setText("张三");
		// This layout has no provider spinner, so the lookup returns null.
		assertNull(reply.findViewById(R.id.equip_provider_sp));
		((Spinner) reply.findViewById(R.id.fault_kind_sp)).setSelection(9);
		// Spinner selection callbacks are posted to the main looper, so it is run until idle to
		// let the new fault kind take effect before confirming.
		shadowOf(Looper.getMainLooper()).idle();
		reply.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		waitFor(() -> "10F".equals(order("9022").get("OrderState")));
		Map<String, Object> stored = server.store().list("bzPnetReplies").get(0);
		// String.valueOf makes the check pass whether the store holds this id as a number or as
		// text.
		assertEquals("10001", String.valueOf(stored.get("deal_staff")));
		assertEquals("600010", stored.get("fault_kind"));
		// No sub reason is sent with this fault kind, so the field is absent or null.
		assertNull(stored.get("sub_reason"));
	}

	@Test
	public void addMaterialNeedsACountAndHandsTheMaterialBack() throws Exception {
		Activity add = Robolectric.buildActivity(AddMaterialBzActivity.class,
				openMenu(main(), AddMaterialBzActivity.class.getName())).setup().get();
		Spinner materials = (Spinner) add.findViewById(R.id.material_name);
		// Three materials must be loaded before the checks run.
		waitFor(() -> materials.getAdapter() != null && materials.getAdapter().getCount() == 3);

		add.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		// A missing count is reported after the confirmation dialog, not before it.
		assertTrue(dialogShows("请输入材料数量!"));

		((EditText) add.findViewById(R.id.number_et)).setText("3");
		add.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		// The chosen material is handed back as the activity result rather than stored.
		Intent result = shadowOf(add).getResultIntent();
		assertEquals("M01", result.getStringExtra("MaterialId"));
		// Unit is built as the count, two spaces and the unit name, so a count of 3 yields the
		// string asserted here.
		assertEquals("3  米", result.getStringExtra("Unit"));
	}

	@Test
	public void resourceWriteBackNeedsTheAccessFieldsAndStoresTheChosenResources() throws Exception {
		Activity fill = Robolectric.buildActivity(ResourceWriteBackActivity.class,
				openMenu(main(), ResourceWriteBackActivity.class.getName())).setup().get();
		Spinner lines = (Spinner) fill.findViewById(R.id.spinner1);
		// Two main lines must be loaded before the form is checked.
		waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 2);

		fill.findViewById(R.id.confirm).performClick();
		// Confirming with the access fields empty is refused with a dialog.
		assertTrue(dialogShows("信息未填写完整"));

		((EditText) fill.findViewById(R.id.edit_text1)).setText("OLT-01");
		((EditText) fill.findViewById(R.id.edit_text2)).setText("1/0/3");
		((EditText) fill.findViewById(R.id.edit_text3)).setText("VLAN 100");
		fill.findViewById(R.id.confirm).performClick();
		waitFor(() -> server.store().list("bzResourceFills").size() == 1);
		// The line serial comes from the spinner's default entry, and the device code from the
		// first text field.
		assertEquals("L101", server.store().list("bzResourceFills").get(0).get("MainLineSreialNum"));
		assertEquals("OLT-01", server.store().list("bzResourceFills").get(0).get("AccessToDeviceCode"));
	}

	@Test
	public void materialBackFillRefusesAnEmptyListAndListsTheMaterialPicked() throws Exception {
		Activity fill = Robolectric.buildActivity(MaterialInformationBackFillActivity.class,
				openMenu(main(), MaterialInformationBackFillActivity.class.getName())).setup().get();
		fill.findViewById(R.id.confirm).performClick();
		// An empty material list is refused with a dialog.
		assertTrue(dialogShows("请选择材料"));
		fill.findViewById(R.id.add_material_button).performClick();
		// The add button starts the material screen for a result; that screen is then run for real
		// with the Intent it received.
		Intent pick = shadowOf(fill).getNextStartedActivityForResult().intent;
		Activity add = start(AddMaterialKtActivity.class, pick);
		Spinner names = (Spinner) add.findViewById(R.id.material_name);
		waitFor(() -> names.getAdapter() != null);
		((EditText) add.findViewById(R.id.number_et)).setText("20");
		add.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		// Feeding the picker's result back makes the material appear as the first row of the list.
		shadowOf(fill).receiveResult(pick, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		ListView materials = (ListView) fill.findViewById(R.id.materialListView);
		assertTrue(texts(materials.getAdapter().getView(0, null, materials)).contains("皮线光缆"));
		fill.findViewById(R.id.confirm).performClick();
		// With one material listed, confirming moves on to the reply confirmation dialog instead
		// of refusing.
		assertTrue(dialogShows(fill.getString(R.string.confirm_to_reply_order)));
	}

	@Test
	public void replyTakesTheOverTimeReasonPickedInItsTree() throws Exception {
		WorkOrderQueryFaultBzActivity list = faultList(main(), 2);
		pickRow(list, 1);
		list.findViewById(R.id.linearLayoutReplyOrder).performClick();
		Activity reply = start(ReplyOrderFaultBzActivity.class, nextStarted());
		reply.findViewById(R.id.timeoutBtn).performClick();
		Intent opened = shadowOf(reply).getNextStartedActivityForResult().intent;
		// The over-time button opens its own reason tree rather than the recover-reason tree.
		Activity reasons = start(TreeViewReasonActivity.class, opened);
		ListView tree = (ListView) reasons.findViewById(R.id.tree_view);
		waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 2);
		// Position 1 is clicked without any expanding first, so a top-level entry already serves
		// as the result here.
		tree.performItemClick(tree.getAdapter().getView(1, null, tree), 1, 1);
		shadowOf(reply).receiveResult(opened, Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
		assertEquals("线路抢修超时", ((EditText) reply.findViewById(R.id.timeoutNameEdt)).getText().toString());
	}

	@Test
	public void faultReplyTakesTheScannedCodeAndAddedMaterialThenClosesTheOrder() throws Exception {
		Intent i = openMenu(main(), FaultWorkOrderReplyActivity.class.getName());
		Activity reply = Robolectric.buildActivity(FaultWorkOrderReplyActivity.class, i).setup().get();
		// The order code is shown as soon as the screen starts, with no wait, so it comes from the
		// Intent's extras.
		assertEquals("GZ20261202002", ((TextView) reply.findViewById(R.id.workorder_code_tv)).getText().toString());

		reply.findViewById(R.id.scan_btn).performClick();
		Intent scan = nextStarted();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner is answered with a hand-built result carrying the "result" extra, which the
		// screen copies into the serial field.
		shadowOf(reply).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "SN20261202"));
		assertEquals("SN20261202", ((EditText) reply.findViewById(R.id.sn_et)).getText().toString());

		reply.findViewById(R.id.confirm).performClick();
		// With the resource fields empty, confirm is refused with a dialog even though a serial is
		// set.
		assertTrue(dialogShows("资源信息未填写"));

		// These seven fields must all be filled in before the reply is accepted.
		int[] fields = { R.id.edit_text1, R.id.edit_text2, R.id.edit_text3, R.id.up_edittext1, R.id.up_edittext2,
				R.id.up_edittext3, R.id.up_edittext4 };
		for (int field : fields) {
			((EditText) reply.findViewById(field)).setText("R" + field % 100);
		}
		reply.findViewById(R.id.add_material_button).performClick();
		// The material result carries the id, name, unit and count as separate extras, in the form
		// the screen expects from its picker.
		shadowOf(reply).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("MaterialId", "M01")
				.putExtra("MaterialName", "皮线光缆").putExtra("UnitId", "U01").putExtra("UnitName", "米").putExtra("Mcount", "20"));
		reply.findViewById(R.id.recover_reason_btn).performClick();
		shadowOf(reply).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra("RecoverReasonId", "R02").putExtra("RecoverReasonName", "更换皮线"));
		((EditText) reply.findViewById(R.id.maintain_confirm_contact_staff_et)).setText("李强");
		((EditText) reply.findViewById(R.id.maintain_confirm_contact_staff_phone_et)).setText("13900000002");
		reply.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		waitFor(() -> "10F".equals(order("9002").get("OrderState")));
		// MaterialList is stored as tagged text, so the check looks for the element that holds the
		// material id.
		assertTrue(String.valueOf(order("9002").get("MaterialList")).contains("<MaterialId>M01</MaterialId>"));
		List<Map<String, Object>> tracks = server.store().findAll("bzTracks", "WorkOrderID", "9002");
		// The newest track entry for the order carries a staff name that was not typed on this
		// form.
		assertEquals("zhangsan", tracks.get(tracks.size() - 1).get("OperStaffName"));
	}
}
