/*
 * Opens the control screens either from a fault-list row's side panel or from the menu of that
 * list's dynamic order detail. Each screen fills in its fields and confirms through a dialog, and
 * the test then checks the server's store. Every screen first loads its reasons into a spinner.
 * Confirm opens a dialog whose positive button submits; a validation failure shows up as a new
 * dialog or a toast. A successful submission appends an entry to the store's controlOperations log
 * and updates the order under the list's key, which operation() waits for and returns. The detail
 * screen is kept in a field so that later steps in the same test reuse it.
 */
package com.welvitor.app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvitor.app.choose.ChooserTestSupport;
import com.welvitor.app.ui.workform.revision.bz.WorkOrderQueryFaultBzActivity;
import com.welvitor.app.ui.workform.revision.dynamicform.DynamicDetailOrderActivity;
import com.welvitor.app.ui.workform.revision.kt.WorkOrderQueryKtActivity;
import com.welvitor.app.ui.workform.revision.OrgStaffTreeView;
import com.welvitor.app.ui.workform.revision.publiccontrol.AppointActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.BusiQualityVerifyActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.ChangeAppointApplyActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.ChangeAppointOrderActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.DispatchActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.FaultDiagnoseActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.HangupActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.HangupApplyActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.ReportOrderActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.SolutionActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.ToSendActivity;
import com.welvitor.app_hn.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The public-control screens: each shows the reasons of its step from the stand-in and checks its own
 * fields; the five that order lists open, from a list's row, and the six that the fault order's dynamic
 * detail opens by its buttons: the operation is recorded on that order.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlTest extends ChooserTestSupport {

	/**
	 * Serves as both the date and the start time that the screens accept as later than now. The
	 * hang-up test contrasts it with a past time that is refused.
	 */
	private static final String FUTURE = "2030-01-01 10:00:00";

	/**
	 * Every control screen is expected to load exactly two reasons. first is the label of the
	 * first reason, which shows which step's reasons the screen asked for.
	 */
	private void waitForReasons(Activity screen, int spinner, String first) throws Exception {
		final Spinner reasons = (Spinner) screen.findViewById(spinner);
		// The adapter is set only once the reasons arrive, so counting earlier would hit null.
		waitFor(() -> reasons.getAdapter() != null);
		assertEquals(2, reasons.getAdapter().getCount());
		assertEquals(first, reasons.getAdapter().getItem(0));
	}

	/** Confirms the screen's dialog and waits for the stand-in's refusal. */
	private void confirmAndExpectRefusal(Activity screen, String message) throws Exception {
		// Confirm only opens a dialog, and the positive button submits. The refusal then arrives
		// as a toast whose text must contain message; if it does not, the assertion prints the
		// whole toast.
		screen.findViewById(R.id.confirm).performClick();
		confirmDialog();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(message));
	}

	/** Picks a staff member in the org-staff tree that the screen opened, and hands the choice back. */
	private void pickStaffInTree(Activity caller, String name) throws Exception {
		// The pending result request is read before the tree is built, because its intent is
		// needed to route the result back to caller at the end.
		Intent opened = shadowOf(caller).peekNextStartedActivityForResult().intent;
		OrgStaffTreeView tree = started(OrgStaffTreeView.class);
		ListView rows = (ListView) tree.findViewById(R.id.tree_ListView01);
		waitForRows(rows, 1);
		// Tapping the root's icon expands it from one row to four. The name is then matched
		// against the text of every visible row.
		row(rows, 0).findViewById(R.id.icon).performClick();
		waitForRows(rows, 4);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			TextView text = (TextView) row(rows, i).findViewById(R.id.text);
			if (name.equals(text.getText().toString())) {
				// Clicking the text, not the row, is what picks. A name that matches no row leaves
				// the result unset, and the RESULT_OK check fails.
				text.performClick();
			}
		}
		assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
		// receiveResult replays the tree's result into caller as if the started screen had
		// returned it.
		shadowOf(caller).receiveResult(opened, Activity.RESULT_OK, shadowOf(tree).getResultIntent());
	}

	@Test
	public void orgStaffTreeExpandsAnOrgAndRefusesWhatTheCallerCannotTake() throws Exception {
		// Row 1's side-panel transfer button opens the transfer screen, which prefills the
		// cooperating-org field.
		faultListRow(1).findViewById(R.id.zhuanpailayout).performClick();
		ToSendActivity toSend = started(ToSendActivity.class);
		waitForReasons(toSend, R.id.accept_order_staff_spinner, "非本班组维护范围");
		assertEquals("长沙市网络运维中心", ((EditText) toSend.findViewById(R.id.cooper_org_et)).getText().toString());

		toSend.findViewById(R.id.choose_target_org_btn).performClick();
		Intent opened = shadowOf(toSend).peekNextStartedActivityForResult().intent;
		OrgStaffTreeView tree = started(OrgStaffTreeView.class);
		// The tree is opened with IsAuth set, and the refusals below show it checking each clicked
		// entry against what the caller may take.
		assertTrue(tree.getIntent().getBooleanExtra("IsAuth", false));
		ListView rows = (ListView) tree.findViewById(R.id.tree_ListView01);
		waitForRows(rows, 1);
		row(rows, 0).findViewById(R.id.icon).performClick();
		waitForRows(rows, 4);
		assertEquals("长沙市网络运维中心", text(row(rows, 0), R.id.text));
		assertEquals("长沙市客户服务中心", text(row(rows, 1), R.id.text));

		// Row 1 is an org the caller has no permission for, and row 3 is refused as not a person.
		// Each refusal shows a dialog and keeps the tree open. Row 2 is accepted: it finishes the
		// tree and carries party and org ids in the result.
		row(rows, 1).findViewById(R.id.text).performClick();
		assertTrue(dialogText().contains("没有配置转派到[长沙市客户服务中心]的权限"));
		row(rows, 3).findViewById(R.id.text).performClick();
		assertTrue(dialogText().contains("只能选择人员"));
		row(rows, 2).findViewById(R.id.text).performClick();
		assertTrue(tree.isFinishing());
		Intent picked = shadowOf(tree).getResultIntent();
		assertEquals("10001", picked.getStringExtra("partyId"));
		assertEquals("300", picked.getStringExtra("partyOrgId"));

		shadowOf(toSend).receiveResult(opened, Activity.RESULT_OK, picked);
		// Once the result is handed back, the field shows the picked person's name in place of the
		// org.
		assertEquals("张三", ((EditText) toSend.findViewById(R.id.cooper_org_et)).getText().toString());
		// A second tap on the root icon collapses the tree back to its single row.
		row(rows, 0).findViewById(R.id.icon).performClick();
		assertEquals(1, rows.getAdapter().getCount());
	}

	@Test
	public void changeAppointApplyNeedsADate() throws Exception {
		faultListRow(1).findViewById(R.id.linearLayoutWorkOrderChangeAppoint).performClick();
		ChangeAppointApplyActivity apply = started(ChangeAppointApplyActivity.class);
		waitForReasons(apply, R.id.sp_change_appoint_reason, "用户要求改约");
		((EditText) apply.findViewById(R.id.appoint_date_et)).setText("");
		apply.findViewById(R.id.confirm).performClick();
		confirmDialog();
		assertTrue(dialogText().contains("请选择改约时间!"));
	}

	@Test
	public void reportNeedsItsContent() throws Exception {
		faultListRow(1).findViewById(R.id.linearLayoutFeedBack).performClick();
		ReportOrderActivity report = started(ReportOrderActivity.class);
		// With empty content the screen refuses at once with a toast, before any dialog.
		report.findViewById(R.id.confirm).performClick();
		assertEquals(report.getString(R.string.report_order_content_null), ShadowToast.getTextOfLatestToast());
	}

	/** The fault-order list from the menu, with a row picked for its side panel by the row's arrow. */
	private WorkOrderQueryFaultBzActivity faultListRow(int row) throws Exception {
		WorkOrderQueryFaultBzActivity list = fromMenu(WorkOrderQueryFaultBzActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listViewWorkOrder);
		waitForRows(rows, 4);
		// Measuring and laying out the list gives it real child views, so getChildAt works. The
		// header count is added because child indices include the headers.
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 4000);
		View arrow = rows.getChildAt(row + rows.getHeaderViewsCount()).findViewById(R.id.touch);
		// A down then an up on the arrow makes a tap, which opens the row's side panel. Idling the
		// main looper runs the posted work so the panel's buttons are ready.
		arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** Waits for the stand-in's record of the operation on the order; returns the order from its area's orders. */
	private Map<String, Object> operation(String orders, String workOrderId, String name) throws Exception {
		// Waits until the newest log entry names the operation, then checks that it was recorded
		// for workOrderId. The returned map is the order found in orders by its WorkOrderID.
		List<Map<String, Object>> log = server.store().list("controlOperations");
		waitFor(() -> !log.isEmpty() && name.equals(log.get(log.size() - 1).get("operation")));
		assertEquals(workOrderId, log.get(log.size() - 1).get("WorkOrderID"));
		return server.store().find(orders, "WorkOrderID", workOrderId);
	}

	/**
	 * The menu buttons in the detail's dialog, in the order fromDetail's 1-based index counts
	 * them: button 1 is BUTTONS[0].
	 */
	private static final int[] BUTTONS = { R.id.linearLayoutButtonOne, R.id.linearLayoutButtonTwo,
			R.id.linearLayoutButtonThree, R.id.linearLayoutButtonFour, R.id.linearLayoutButtonFive,
			R.id.linearLayoutButtonSix };

	/**
	 * Set on the first fromDetail call in a test and reused after that, so later calls only reopen
	 * the menu. JUnit builds a new instance for each test method, so it starts null in every test.
	 */
	private DynamicDetailOrderActivity detail;

	/**
	 * The fault-order list's row detail (the dynamic detail of step ucloud_bz, as the row's detail button opens it),
	 * then the screen that the detail's menu button with the given index (1-based) opens.
	 */
	private <T extends Activity> T fromDetail(int row, int button, Class<T> screen) throws Exception {
		if (detail == null) {
			WorkOrderQueryFaultBzActivity list = fromMenu(WorkOrderQueryFaultBzActivity.class);
			ListView rows = (ListView) list.findViewById(R.id.listViewWorkOrder);
			// The row view comes from the wrapped adapter, whose positions skip the header, so row
			// 1 is the second order.
			waitForRows(rows, 4);
			((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(row, null, rows)
					.findViewById(R.id.btDetail).performClick();
			detail = started(DynamicDetailOrderActivity.class);
			ViewGroup sections = (ViewGroup) detail.findViewById(R.id.order_detail_object_layout);
			// Two object sections in the detail mark that the order has loaded; only then is the
			// menu used.
			waitFor(() -> sections.getChildCount() == 2);
		}
		detail.getActionBar().getCustomView().findViewById(R.id.menu_btn).performClick();
		// button minus one indexes BUTTONS, so fromDetail(1, 5, ...) presses the fifth layout.
		ShadowDialog.getLatestDialog().findViewById(BUTTONS[button - 1]).performClick();
		return started(screen);
	}

	@Test
	public void controlScreensFromTheFaultOrderDetailActOnTheOrder() throws Exception {
		// Row 1 of the fault list is order 9002, and every step of this test acts on it.
		DispatchActivity dispatch = fromDetail(1, 1, DispatchActivity.class);
		assertEquals("9002", dispatch.getIntent().getStringExtra("WorkOrderID"));
		waitForReasons(dispatch, R.id.sp_dispatch_appoint_reason, "需要协助处理");
		dispatch.findViewById(R.id.confirm).performClick();
		confirmDialog();
		// Submitting before a person is picked is refused with a dialog.
		assertTrue(dialogText().contains("请选择人员!"));
		dispatch.findViewById(R.id.choose_cooperator_btn).performClick();
		pickStaffInTree(dispatch, "张三");
		dispatch.findViewById(R.id.confirm).performClick();
		confirmDialog();
		// The added assistant is read from the first entry of the order's Assistants list.
		assertEquals("张三", ((Map<?, ?>) ((List<?>) operation("bzOrders", "9002", "加派").get("Assistants")).get(0)).get("AddPartyName"));

		AppointActivity appoint = fromDetail(1, 2, AppointActivity.class);
		waitForReasons(appoint, R.id.sp_appoint_reason, "按区域指派");
		appoint.findViewById(R.id.choose_cooperator_btn).performClick();
		pickStaffInTree(appoint, "张三");
		appoint.findViewById(R.id.confirm).performClick();
		confirmDialog();
		Map<String, Object> order = operation("bzOrders", "9002", "指派");
		assertEquals("已指派", order.get("ControlState"));
		// String.valueOf lets the check pass whether the store holds the party id as a number or
		// as a string.
		assertEquals("10001", String.valueOf(order.get("DispPartyId")));

		ChangeAppointOrderActivity change = fromDetail(1, 3, ChangeAppointOrderActivity.class);
		waitForReasons(change, R.id.sp_change_appoint_reason, "用户要求改约");
		((EditText) change.findViewById(R.id.appoint_date_et)).setText(FUTURE);
		change.findViewById(R.id.confirm).performClick();
		confirmDialog();
		assertEquals(FUTURE, operation("bzOrders", "9002", "改约").get("AppointTime"));

		// Button 4 is skipped here because the hang-up test uses it.
		HangupApplyActivity apply = fromDetail(1, 5, HangupApplyActivity.class);
		waitForReasons(apply, R.id.accept_order_staff_spinner, "用户不在家");
		apply.findViewById(R.id.confirm).performClick();
		confirmDialog();
		// The start time is checked first and the end time next, and each missing one gets its own
		// dialog.
		assertTrue(dialogText().contains("请选择挂起时间!"));
		((EditText) apply.findViewById(R.id.task_start_time_view)).setText(FUTURE);
		apply.findViewById(R.id.confirm).performClick();
		confirmDialog();
		assertTrue(dialogText().contains("请选择解挂时间!"));
		((EditText) apply.findViewById(R.id.task_end_time_view)).setText("2030-01-02 10:00:00");
		apply.findViewById(R.id.confirm).performClick();
		confirmDialog();
		order = operation("bzOrders", "9002", "挂起申请");
		assertEquals("挂起申请中", order.get("ControlState"));
		assertEquals("2030-01-02 10:00:00", order.get("UnPauseTime"));
	}

	@Test
	public void hangUpThenUnhangFromTheFaultOrderDetail() throws Exception {
		// Row 0, order 9001, is not hung yet, so the un-hang screen is refused first. This call
		// also opens the detail that the later calls reuse.
		SolutionActivity early = fromDetail(0, 6, SolutionActivity.class);
		waitForReasons(early, R.id.accept_order_staff_spinner, "用户已在家");
		confirmAndExpectRefusal(early, "工单未挂起，不能解挂");

		HangupActivity hangup = fromDetail(0, 4, HangupActivity.class);
		waitForReasons(hangup, R.id.accept_order_staff_spinner, "用户不在家");
		((EditText) hangup.findViewById(R.id.task_start_time_view)).setText("2020-01-01 10:00:00");
		hangup.findViewById(R.id.confirm).performClick();
		confirmDialog();
		// A past start time is refused with a dialog before anything is submitted.
		assertTrue(dialogText().contains("解挂时间要大于当前时间!"));
		((EditText) hangup.findViewById(R.id.task_start_time_view)).setText(FUTURE);
		hangup.findViewById(R.id.confirm).performClick();
		confirmDialog();
		// Hang-up is checked on the order's own fields. The same map is polled until WorkOrderHang
		// becomes 1, and it is read again after un-hanging.
		Map<String, Object> order = server.store().find("bzOrders", "WorkOrderID", "9001");
		waitFor(() -> "1".equals(order.get("WorkOrderHang")));
		assertEquals("H01", order.get("PauseReasonId"));
		assertEquals(FUTURE, order.get("PauseTime"));
		assertEquals("挂起", order.get("ControlState"));

		SolutionActivity solution = fromDetail(0, 6, SolutionActivity.class);
		waitForReasons(solution, R.id.accept_order_staff_spinner, "用户已在家");
		solution.findViewById(R.id.confirm).performClick();
		confirmDialog();
		assertEquals("处理中", operation("bzOrders", "9001", "解挂").get("ControlState"));
		assertEquals("0", order.get("WorkOrderHang"));
	}

	@Test
	public void toSendFromTheFaultListTransfersTheOrder() throws Exception {
		faultListRow(1).findViewById(R.id.zhuanpailayout).performClick();
		ToSendActivity toSend = started(ToSendActivity.class);
		waitForReasons(toSend, R.id.accept_order_staff_spinner, "非本班组维护范围");
		((Spinner) toSend.findViewById(R.id.accept_order_staff_spinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) toSend.findViewById(R.id.return_order_comment)).setText("需线路班处理");
		toSend.findViewById(R.id.confirm).performClick();
		confirmDialog();
		Map<String, Object> order = operation("bzOrders", "9002", "转派");
		assertEquals("已转派", order.get("ControlState"));
		assertEquals("T02", order.get("TransReasonId"));
	}

	@Test
	public void changeAppointApplyFromTheFaultListRecordsTheNewDate() throws Exception {
		faultListRow(1).findViewById(R.id.linearLayoutWorkOrderChangeAppoint).performClick();
		ChangeAppointApplyActivity apply = started(ChangeAppointApplyActivity.class);
		waitForReasons(apply, R.id.sp_change_appoint_reason, "用户要求改约");
		EditText date = (EditText) apply.findViewById(R.id.appoint_date_et);
		// The date field arrives prefilled from the order before the test replaces it.
		assertEquals("2026-12-14 14:00:00", date.getText().toString());
		date.setText(FUTURE);
		apply.findViewById(R.id.confirm).performClick();
		confirmDialog();
		Map<String, Object> order = operation("bzOrders", "9002", "改约申请");
		assertEquals(FUTURE, order.get("ChangeApplyDate"));
		assertEquals("改约申请中", order.get("ControlState"));
	}

	@Test
	public void reportFromTheFaultListAddsTheContentToTheOrder() throws Exception {
		faultListRow(1).findViewById(R.id.linearLayoutFeedBack).performClick();
		ReportOrderActivity report = started(ReportOrderActivity.class);
		// The report screen shows the code of the order picked in the list.
		assertEquals("GZ20261202002", ((TextView) report.findViewById(R.id.workorder_code_content_tv)).getText().toString());
		((EditText) report.findViewById(R.id.report_content_et)).setText("入户线已更换");
		report.findViewById(R.id.confirm).performClick();
		confirmDialog();
		// Reports is a list on the order, and its string form shows the single content submitted.
		assertEquals("[入户线已更换]", String.valueOf(operation("bzOrders", "9002", "申报").get("Reports")));
	}

	@Test
	public void faultDiagnoseFromTheListMenuShowsTheLinesResult() throws Exception {
		// Row 0's panel has the combined-test button, whose dialog offers fault location. The
		// diagnosis result is shown as text and logged with the line's access number.
		faultListRow(0).findViewById(R.id.btn_zhcs_fun).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.faultLocation).performClick();
		FaultDiagnoseActivity diagnose = started(FaultDiagnoseActivity.class);
		TextView result = (TextView) diagnose.findViewById(R.id.result_tv);
		waitFor(() -> result.getText().length() > 0);
		assertEquals("光猫在线\n光功率-18.5dBm", result.getText().toString());
		assertEquals("073188880001", operation("bzOrders", "9001", "障碍诊断").get("AccNbr"));
	}

	@Test
	public void qualityVerifyFromTheInstallationListShowsTheLinesResult() throws Exception {
		WorkOrderQueryKtActivity list = fromMenu(WorkOrderQueryKtActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listViewWorkOrder);
		waitFor(() -> rows.getAdapter().getCount() > 2);
		((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(0, null, null).findViewById(R.id.touch)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The view comes from the wrapped adapter with no parent and gets only an up event. The
		// panel button is then looked up on the list screen itself.
		shadowOf(Looper.getMainLooper()).idle();
		list.findViewById(R.id.btn_zhcs_fun).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.businessQualityVerify).performClick();
		// Quality verification asks for confirmation before it opens its screen.
		assertTrue(dialogText().contains("是否进行业务质量验证"));
		confirmDialog();
		BusiQualityVerifyActivity verify = started(BusiQualityVerifyActivity.class);
		TextView result = (TextView) verify.findViewById(R.id.result_tv);
		waitFor(() -> result.getText().length() > 0);
		assertEquals("宽带速率未达标\n实测35M", result.getText().toString());
		assertEquals("07318800101", operation("ktOrders", "7001", "业务质量验证").get("AccNbr"));
	}
}
