package com.welvitor.app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvitor.app.choose.ChooserTestSupport;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The public-control screens as the menu opens them: with no order in the extras, each shows the
 * reasons of its step from the stand-in, checks its own fields, and the stand-in refuses the
 * operation for want of the order.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlTest extends ChooserTestSupport {

	private static final String FUTURE = "2030-01-01 10:00:00";

	private void waitForReasons(Activity screen, int spinner, String first) throws Exception {
		final Spinner reasons = (Spinner) screen.findViewById(spinner);
		waitFor(() -> reasons.getAdapter() != null);
		assertEquals(2, reasons.getAdapter().getCount());
		assertEquals(first, reasons.getAdapter().getItem(0));
	}

	/** Confirms the screen's dialog and waits for the stand-in's refusal. */
	private void confirmAndExpectRefusal(Activity screen, String message) throws Exception {
		screen.findViewById(R.id.confirm).performClick();
		confirmDialog();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(message));
	}

	/** Picks a staff member in the org-staff tree that the screen opened, and hands the choice back. */
	private void pickStaffInTree(Activity caller, String name) throws Exception {
		Intent opened = shadowOf(caller).peekNextStartedActivityForResult().intent;
		OrgStaffTreeView tree = started(OrgStaffTreeView.class);
		ListView rows = (ListView) tree.findViewById(R.id.tree_ListView01);
		waitForRows(rows, 1);
		row(rows, 0).findViewById(R.id.icon).performClick();
		waitForRows(rows, 4);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			TextView text = (TextView) row(rows, i).findViewById(R.id.text);
			if (name.equals(text.getText().toString())) {
				text.performClick();
			}
		}
		assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
		shadowOf(caller).receiveResult(opened, Activity.RESULT_OK, shadowOf(tree).getResultIntent());
	}

	@Test
	public void dispatchNeedsAStaffFromTheTreeAndIsRefusedWithoutAnOrder() throws Exception {
		DispatchActivity dispatch = fromMenu(DispatchActivity.class);
		waitForReasons(dispatch, R.id.sp_dispatch_appoint_reason, "需要协助处理");
		dispatch.findViewById(R.id.confirm).performClick();
		confirmDialog();
		assertTrue(dialogText().contains("请选择人员!"));

		dispatch.findViewById(R.id.choose_cooperator_btn).performClick();
		pickStaffInTree(dispatch, "张三");
		assertEquals("张三", ((EditText) dispatch.findViewById(R.id.co_operator_et)).getText().toString());
		confirmAndExpectRefusal(dispatch, "缺少工单编号");
	}

	@Test
	public void orgStaffTreeExpandsAnOrgAndRefusesWhatTheCallerCannotTake() throws Exception {
		ToSendActivity toSend = fromMenu(ToSendActivity.class);
		waitForReasons(toSend, R.id.accept_order_staff_spinner, "非本班组维护范围");
		assertEquals("长沙市网络运维中心", ((EditText) toSend.findViewById(R.id.cooper_org_et)).getText().toString());

		toSend.findViewById(R.id.choose_target_org_btn).performClick();
		Intent opened = shadowOf(toSend).peekNextStartedActivityForResult().intent;
		OrgStaffTreeView tree = started(OrgStaffTreeView.class);
		assertTrue(tree.getIntent().getBooleanExtra("IsAuth", false));
		ListView rows = (ListView) tree.findViewById(R.id.tree_ListView01);
		waitForRows(rows, 1);
		row(rows, 0).findViewById(R.id.icon).performClick();
		waitForRows(rows, 4);
		assertEquals("长沙市网络运维中心", text(row(rows, 0), R.id.text));
		assertEquals("长沙市客户服务中心", text(row(rows, 1), R.id.text));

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
		assertEquals("张三", ((EditText) toSend.findViewById(R.id.cooper_org_et)).getText().toString());
		row(rows, 0).findViewById(R.id.icon).performClick();
		assertEquals(1, rows.getAdapter().getCount());
		confirmAndExpectRefusal(toSend, "缺少工单编号");
	}

	@Test
	public void appointNeedsAStaffAndIsRefusedWithoutAnOrder() throws Exception {
		AppointActivity appoint = fromMenu(AppointActivity.class);
		waitForReasons(appoint, R.id.sp_appoint_reason, "按区域指派");
		appoint.findViewById(R.id.confirm).performClick();
		confirmDialog();
		assertTrue(dialogText().contains("请选择人员!"));
		appoint.findViewById(R.id.choose_cooperator_btn).performClick();
		pickStaffInTree(appoint, "张三");
		confirmAndExpectRefusal(appoint, "缺少工单编号");
	}

	@Test
	public void changeAppointmentScreensNeedADate() throws Exception {
		ChangeAppointApplyActivity apply = fromMenu(ChangeAppointApplyActivity.class);
		waitForReasons(apply, R.id.sp_change_appoint_reason, "用户要求改约");
		apply.findViewById(R.id.confirm).performClick();
		confirmDialog();
		assertTrue(dialogText().contains("请选择改约时间!"));
		((EditText) apply.findViewById(R.id.appoint_date_et)).setText(FUTURE);
		confirmAndExpectRefusal(apply, "缺少工单编号");

		ShadowToast.reset();
		ChangeAppointOrderActivity change = fromMenu(ChangeAppointOrderActivity.class);
		waitForReasons(change, R.id.sp_change_appoint_reason, "用户要求改约");
		((EditText) change.findViewById(R.id.appoint_date_et)).setText(FUTURE);
		confirmAndExpectRefusal(change, "缺少工单编号");
	}

	@Test
	public void hangupNeedsAnUnhangTimeAfterNow() throws Exception {
		HangupActivity hangup = fromMenu(HangupActivity.class);
		waitForReasons(hangup, R.id.accept_order_staff_spinner, "用户不在家");
		((EditText) hangup.findViewById(R.id.task_start_time_view)).setText("2020-01-01 10:00:00");
		hangup.findViewById(R.id.confirm).performClick();
		confirmDialog();
		assertTrue(dialogText().contains("解挂时间要大于当前时间!"));
		((EditText) hangup.findViewById(R.id.task_start_time_view)).setText(FUTURE);
		confirmAndExpectRefusal(hangup, "缺少工单编号");
	}

	@Test
	public void hangupApplyNeedsBothTimes() throws Exception {
		HangupApplyActivity apply = fromMenu(HangupApplyActivity.class);
		waitForReasons(apply, R.id.accept_order_staff_spinner, "用户不在家");
		apply.findViewById(R.id.confirm).performClick();
		confirmDialog();
		assertTrue(dialogText().contains("请选择挂起时间!"));
		((EditText) apply.findViewById(R.id.task_start_time_view)).setText(FUTURE);
		apply.findViewById(R.id.confirm).performClick();
		confirmDialog();
		assertTrue(dialogText().contains("请选择解挂时间!"));
		((EditText) apply.findViewById(R.id.task_end_time_view)).setText(FUTURE);
		confirmAndExpectRefusal(apply, "缺少工单编号");
	}

	@Test
	public void solutionShowsTheUnhangReasons() throws Exception {
		SolutionActivity solution = fromMenu(SolutionActivity.class);
		waitForReasons(solution, R.id.accept_order_staff_spinner, "用户已在家");
		confirmAndExpectRefusal(solution, "缺少工单编号");
	}

	@Test
	public void reportNeedsItsContent() throws Exception {
		ReportOrderActivity report = fromMenu(ReportOrderActivity.class);
		report.findViewById(R.id.confirm).performClick();
		assertEquals(report.getString(R.string.report_order_content_null), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		((EditText) report.findViewById(R.id.report_content_et)).setText("光缆已熔接，待用户确认");
		confirmAndExpectRefusal(report, "缺少工单编号");
	}

	@Test
	public void diagnoseAndQualityCheckNeedTheAccessNumber() throws Exception {
		FaultDiagnoseActivity diagnose = fromMenu(FaultDiagnoseActivity.class);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("缺少接入号"));
		assertEquals("", ((TextView) diagnose.findViewById(R.id.result_tv)).getText().toString());

		ShadowToast.reset();
		BusiQualityVerifyActivity verify = fromMenu(BusiQualityVerifyActivity.class);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("缺少接入号"));
		assertEquals("", ((TextView) verify.findViewById(R.id.reference_vl)).getText().toString());
	}
}
