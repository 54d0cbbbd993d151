package com.welvitor.app.bz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvitor.app.ui.workform.revision.bz.CallBookTimeBzActivity;
import com.welvitor.app.ui.workform.revision.bz.CancelOrderBzActivity;
import com.welvitor.app.ui.workform.revision.bz.PnetApplyPauseBzActivity;
import com.welvitor.app.ui.workform.revision.bz.PnetReportOrderBzActivity;
import com.welvitor.app.ui.workform.revision.bz.PnetSignOrderBzActivity;
import com.welvitor.app.ui.workform.revision.bz.PnetWorkformQueryBzActivity;
import com.welvitor.app.ui.workform.revision.bz.ReplyOrderFaultBzActivity;
import com.welvitor.app.ui.workform.revision.bz.WorkOrderHangUpBzActivity;
import com.welvitor.app.ui.workform.revision.bz.WorkOrderQueryFaultBzActivity;
import com.welvitor.app_hn.R;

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
		pickRow(list, 1);
		list.findViewById(R.id.linearLayoutCancelOrder).performClick();
		Intent i = nextStarted();
		CancelOrderBzActivity cancel = Robolectric.buildActivity(CancelOrderBzActivity.class, i).setup().get();
		Spinner reasons = (Spinner) cancel.findViewById(R.id.cancel_reason_type_sp);
		waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 2);

		cancel.findViewById(R.id.confirm).performClick();
		assertEquals(cancel.getString(R.string.cancelorder_reason_null), ShadowToast.getTextOfLatestToast());

		((EditText) cancel.findViewById(R.id.cancel_reason_et)).setText("用户已自行恢复");
		cancel.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		waitFor(() -> "10C".equals(order("9002").get("OrderState")));
		assertEquals("C01", order("9002").get("CancelReasonId"));
	}

	@Test
	public void hangUpAsksForTheLockChoiceAndHangsTheOrderUp() throws Exception {
		Intent i = openMenu(main(), WorkOrderHangUpBzActivity.class.getName());
		i.putExtra("detailParam", "OrderID:8002,WorkOrderID:9002").putExtra("NewAccessType", "Y");
		Activity hangUp = Robolectric.buildActivity(WorkOrderHangUpBzActivity.class, i).setup().get();
		Spinner reasons = (Spinner) hangUp.findViewById(R.id.hangUpReason_sp);
		waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 2);

		hangUp.findViewById(R.id.confirm).performClick();
		assertTrue(dialogShows("是否加锁 必须选择一项！"));

		((RadioButton) hangUp.findViewById(R.id.rb_yes)).setChecked(true);
		((EditText) hangUp.findViewById(R.id.decription_edt)).setText("用户出差");
		hangUp.findViewById(R.id.confirm).performClick();
		waitFor(() -> "1".equals(order("9002").get("WorkOrderHang")));
		assertEquals("H01", order("9002").get("PauseReasonId"));
		assertEquals("0", order("9002").get("IfLock"));
	}

	@Test
	public void bookTimeNeedsADateThenBooksTheChosenSlot() throws Exception {
		Intent i = openMenu(main(), CallBookTimeBzActivity.class.getName());
		i.putExtra("detailParam", "OrderID:8002,WorkOrderID:9002,WorkOrderCode:GZ20261202002")
				.putExtra("AccNbr", "073188880002").putExtra("ContactPhone", "13900000002");
		Activity book = Robolectric.buildActivity(CallBookTimeBzActivity.class, i).setup().get();
		Spinner reasons = (Spinner) book.findViewById(R.id.sp_appoint_reason);
		waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 2);

		book.findViewById(R.id.btn_work_time_query).performClick();
		assertTrue(dialogShows("请先选择预约日期"));

		((EditText) book.findViewById(R.id.appoint_date_et)).setText("2026-12-20");
		book.findViewById(R.id.btn_work_time_query).performClick();
		Spinner slots = (Spinner) book.findViewById(R.id.sp_appoint_time_area);
		waitFor(() -> slots.getAdapter() != null && slots.getAdapter().getCount() == 2);
		((EditText) book.findViewById(R.id.appoint_reason_describe_et)).setText("用户下午在家");
		book.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		waitFor(() -> "2026-12-20 09:00".equals(order("9002").get("BokTime")));
		assertEquals("A01", order("9002").get("AssignReason"));
	}

	@Test
	public void replyFromTheListNeedsARecoverReasonThenClosesTheOrder() throws Exception {
		WorkOrderQueryFaultBzActivity list = faultList(main(), 2);
		pickRow(list, 1);
		list.findViewById(R.id.linearLayoutReplyOrder).performClick();
		Intent i = nextStarted();
		ReplyOrderFaultBzActivity reply = Robolectric.buildActivity(ReplyOrderFaultBzActivity.class, i).setup().get();
		waitFor(() -> !server.store().list("bzMaterials").isEmpty() && ShadowDialog.getLatestDialog() != null);

		reply.findViewById(R.id.confirm).performClick();
		assertTrue(dialogShows(reply.getString(R.string.reply_order_recoverreason_null)));

		// the recover-reason tree answers as it does when a reason is picked
		reply.findViewById(R.id.recover_reason_btn).performClick();
		Intent tree = nextStarted();
		shadowOf(reply).receiveResult(tree, Activity.RESULT_OK,
				new Intent().putExtra("RecoverReasonId", "R01").putExtra("RecoverReasonName", "更换光猫"));
		((EditText) reply.findViewById(R.id.maintain_confirm_contact_staff_et)).setText("李强");
		((EditText) reply.findViewById(R.id.maintain_confirm_contact_staff_phone_et)).setText("13900000002");
		((CheckBox) reply.findViewById(R.id.noUse)).setChecked(true);
		reply.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		waitFor(() -> "10F".equals(order("9002").get("OrderState")));
		assertEquals("R01", order("9002").get("recoverReasonId"));
	}

	/** Opens the public-network list and picks a row, as the fault list does. */
	PnetWorkformQueryBzActivity pnetList(int row) throws Exception {
		PnetWorkformQueryBzActivity list = Robolectric.buildActivity(PnetWorkformQueryBzActivity.class,
				openMenu(main(), PnetWorkformQueryBzActivity.class.getName())).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.listViewWorkOrder);
		waitFor(() -> listView.getAdapter().getCount() == 4);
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
		assertEquals("9021", i.getStringExtra("WorkOrderID"));
		Activity sign = Robolectric.buildActivity(PnetSignOrderBzActivity.class, i).setup().get();
		sign.findViewById(R.id.confirm).performClick();
		assertEquals(sign.getString(R.string.sign_order_issue_null), ShadowToast.getTextOfLatestToast());
		((EditText) sign.findViewById(R.id.sign_order_issue_et)).setText("已到现场");
		sign.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		waitFor(() -> "2".equals(order("9021").get("WorkOrderState")));

		list.findViewById(R.id.linearLayoutApplyPause).performClick();
		Activity pause = Robolectric.buildActivity(PnetApplyPauseBzActivity.class, nextStarted()).setup().get();
		((EditText) pause.findViewById(R.id.task_start_time_view)).setText("2026-12-15 08:00");
		((EditText) pause.findViewById(R.id.task_end_time_view)).setText("2026-12-16 08:00");
		((EditText) pause.findViewById(R.id.apply_pause_reason_content_et)).setText("等待客户机房开门");
		pause.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		waitFor(() -> "1".equals(order("9021").get("IsPause")));

		list.findViewById(R.id.linearLayoutReportOrder).performClick();
		Activity report = Robolectric.buildActivity(PnetReportOrderBzActivity.class, nextStarted()).setup().get();
		((EditText) report.findViewById(R.id.report_content_et)).setText("电路已恢复");
		report.findViewById(R.id.confirm).performClick();
		clickInLatestDialog(R.id.positiveButton);
		waitFor(() -> "10F".equals(order("9021").get("OrderState")));
		assertNotNull(server.store().find("bzTracks", "OperAction", "报竣"));
	}
}
