/*
 * Runs the public-customer order screens from the list through to their actions and checks both
 * the UI and the records in `server`'s `pubOrders` store. The list is opened from the menu, and an
 * order is picked either by clicking its row (which opens the detail) or through its arrow button
 * (which shows a side panel of actions). Each started intent is taken from the shadow application
 * and used to build the next screen. Confirmations use a custom dialog, so `positive` presses its
 * button and `latestMessage` reads the validation text of the next dialog. Spinner checks need
 * `layOut`, because spinners report their selections only after a layout pass.
 */
package com.welvitor.app.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.ui.workform.revision.pubcust.PelFeedbackBzActivity;
import com.welvitor.app.ui.workform.revision.pubcust.PelHangupApplyActivity;
import com.welvitor.app.ui.workform.revision.pubcust.PelReplyOrderBzActivity;
import com.welvitor.app.ui.workform.revision.pubcust.PelWorkformQueryActivity;
import com.welvitor.app.ui.workform.revision.pubcust.WorkOrderDetailPubActivity;
import com.welvitor.app_hn.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Public-customer orders: the list, the detail, and the reply, feedback and hang-up screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class PubCustTest extends AppTestSupport {

	/**
	 * Waits for five adapter rows. The first row is not an order, which is why `rowAction` adds
	 * one to the order index.
	 */
	private PelWorkformQueryActivity openList() throws Exception {
		PelWorkformQueryActivity list = fromMenu(PelWorkformQueryActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listViewWorkOrder);
		waitFor(() -> lv.getAdapter().getCount() == 5);
		return list;
	}

	/** Picks a row through its arrow button, then presses an action of the side panel. */
	private Intent rowAction(PelWorkformQueryActivity list, int row, int action) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.listViewWorkOrder);
		View item = lv.getAdapter().getView(row + 1, null, lv);
		long t = SystemClock.uptimeMillis();
		// The arrow is found by its tag "1", and its touch handler acts on ACTION_UP. The event
		// times come from `uptimeMillis` so they fall on the current clock.
		item.findViewWithTag("1").dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs the work the touch posted, so the side panel is ready before one of its actions is
		// clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The actions are looked up on the activity, because the side panel is part of the list
		// screen and not of the row.
		list.findViewById(action).performClick();
		return shadowOf((Application) context).getNextStartedActivity();
	}

	/** Lays the screen out as a device does, so that spinners report their selections. */
	private static void layOut(Activity a) {
		View decor = a.getWindow().getDecorView();
		// Each of the three passes measures at a fixed 480×800, lays out and idles the looper, so
		// work posted by one pass is laid out by the next.
		for (int k = 0; k < 3; k++) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Returns the dialog it pressed, so a caller can later wait for a newer dialog than this one.
	 */
	private static Dialog positive() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.positiveButton).performClick();
		return d;
	}

	private static String latestMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	private Map<String, Object> order(String id) {
		return server.store().find("pubOrders", "WorkOrderID", id);
	}

	@Test
	public void listShowsTheJobsOrdersAndFiltersThemLocally() throws Exception {
		PelWorkformQueryActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.listViewWorkOrder);
		// Three orders are loaded, and the counter text reflects that.
		assertEquals("当前(3/3) 更多", text(list, R.id.tv_msg));
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("湘江银行芙蓉支行", ((TextView) row.findViewById(R.id.tvName)).getText().toString());

		// Calls the listener directly, so the filter runs on the loaded rows without a new
		// request.
		list.onQueryTextChange("GK20261203");
		lv = (ListView) list.findViewById(R.id.listViewWorkOrder);
		assertEquals(3, lv.getAdapter().getCount());
		row = lv.getAdapter().getView(1, null, lv);
		assertEquals("星城物流公司", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
		// The call action on the first filtered order starts a `tel:` intent with that order's
		// phone number.
		assertEquals("tel:13907310303", rowAction(list, 0, R.id.linearLayoutCallPhone).getDataString());
	}

	@Test
	public void rowOpensTheDetailWhoseMenuOpensFeedback() throws Exception {
		PelWorkformQueryActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.listViewWorkOrder);
		// Adapter position 2 is the second order, because position 0 is not an order.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.linearLayout).performClick();
		Intent i = shadowOf((Application) context).getNextStartedActivity();
		WorkOrderDetailPubActivity detail = Robolectric.buildActivity(WorkOrderDetailPubActivity.class, i).setup().get();
		// The detail loads after setup, so the order code is empty until its request completes.
		waitFor(() -> text(detail, R.id.ordercode_tv).length() > 0);
		assertEquals("GK20261202002", text(detail, R.id.ordercode_tv));
		assertEquals("路由器掉电", text(detail, R.id.fault_des_tv));

		detail.getSupportActionBar().getCustomView().findViewById(R.id.menu_btn).performClick();
		// The menu button shows a dialog whose entries start the action screens.
		ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutReportOrder).performClick();
		Intent f = shadowOf((Application) context).getNextStartedActivity();
		PelFeedbackBzActivity feedback = Robolectric.buildActivity(PelFeedbackBzActivity.class, f).setup().get();
		feedback.findViewById(R.id.is_feed_yes).performClick();
		feedback.findViewById(R.id.confirm).performClick();
		// This positive press answers the confirmation, and only then is the empty-feedback check
		// shown in a new dialog.
		positive();
		assertEquals("反馈信息不能为空", latestMessage());

		((EditText) feedback.findViewById(R.id.feedback_et)).setText("已联系客户，明早上门");
		feedback.findViewById(R.id.confirm).performClick();
		positive();
		// The feedback is stored on the order, so the test waits for the record and not for the
		// UI.
		waitFor(() -> order("7102").get("Feedbacks") != null);
		List<?> feedbacks = (List<?>) order("7102").get("Feedbacks");
		assertEquals("已联系客户，明早上门", ((Map<?, ?>) feedbacks.get(0)).get("FeedbackContent"));

		// Clearing the shadow dialogs makes the menu opened next the latest dialog, not the
		// feedback dialogs left from above.
		ShadowDialog.reset();
		detail.getSupportActionBar().getCustomView().findViewById(R.id.menu_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutReplyOrder).performClick();
		Intent r = shadowOf((Application) context).getNextStartedActivity();
		// The reply screen gets the order's province code as an extra.
		assertEquals("540", r.getStringExtra("FaultProvince"));
		PelReplyOrderBzActivity reply = Robolectric.buildActivity(PelReplyOrderBzActivity.class, r).setup().get();
		reply.findViewById(R.id.is_left_yes).performClick();
		layOut(reply);
		// Once laid out, the province spinner shows the entry that matches the passed code.
		assertEquals("广东省", ((android.widget.Spinner) reply.findViewById(R.id.fault_province_sp)).getSelectedItem());
	}

	@Test
	public void replyFromThePanelChecksItsFieldsAndRepliesTheOrder() throws Exception {
		PelWorkformQueryActivity list = openList();
		Intent i = rowAction(list, 0, R.id.linearLayoutReplyOrder);
		// The first order carries a different province code from the one opened through the
		// detail.
		assertEquals("748", i.getStringExtra("FaultProvince"));
		PelReplyOrderBzActivity reply = Robolectric.buildActivity(PelReplyOrderBzActivity.class, i).setup().get();
		reply.findViewById(R.id.confirm).performClick();
		positive();
		// With nothing filled in, the first check the screen reports is the test method.
		assertEquals("请填写测试方法!", latestMessage());

		reply.findViewById(R.id.is_left_yes).performClick();
		layOut(reply);
		((EditText) reply.findViewById(R.id.recover_time_et)).setText("2026-12-01 11:00:00");
		((EditText) reply.findViewById(R.id.deal_result_et)).setText("更换尾纤");
		((EditText) reply.findViewById(R.id.fault_desc_et)).setText("尾纤弯折");
		((EditText) reply.findViewById(R.id.test_method_et)).setText("环回测试");
		((EditText) reply.findViewById(R.id.test_result_et)).setText("正常");
		reply.findViewById(R.id.confirm).performClick();
		// The confirmation dialog is kept, so the wait below can tell the result dialog apart from
		// it.
		Dialog confirm = positive();
		waitFor(() -> "已回单".equals(order("7101").get("WorkOrderStateName")));
		// The result dialog appears after the reply is saved, and it is recognised as a newer
		// dialog that has a positive button.
		waitFor(() -> ShadowDialog.getLatestDialog() != confirm
				&& ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
		Map<?, ?> stored = (Map<?, ?>) order("7101").get("Reply");
		assertEquals("环回测试", stored.get("TestMethod"));
		// The screen sends a responsor with the reply in addition to the fields typed in.
		assertEquals("A01", stored.get("Responsor"));
		positive();
		// Pressing the result dialog's button ends the screen with `ToggleState.ENABLED`'s int
		// value as its result code.
		assertEquals(BaseConstants.ToggleState.ENABLED.intValue(), shadowOf(reply).getResultCode());
	}

	@Test
	public void hangupApplyPausesTheOrderAndIsRefusedTwice() throws Exception {
		PelWorkformQueryActivity list = openList();
		// Order index 1 is the order with ID 7102.
		Intent i = rowAction(list, 1, R.id.linearLayoutApplyPause);
		PelHangupApplyActivity apply = Robolectric.buildActivity(PelHangupApplyActivity.class, i).setup().get();
		apply.findViewById(R.id.confirm).performClick();
		positive();
		assertEquals("请选择挂起时间!", latestMessage());

		((EditText) apply.findViewById(R.id.begin_time_et)).setText("2099-01-01 08:00:00");
		((EditText) apply.findViewById(R.id.end_time_et)).setText("2099-01-02 08:00:00");
		((EditText) apply.findViewById(R.id.hangup_reason_et)).setText("客户出差");
		apply.findViewById(R.id.confirm).performClick();
		positive();
		// A successful request marks the stored order as paused with the string "1".
		waitFor(() -> "1".equals(order("7102").get("IsPause")));
		assertEquals("客户出差", order("7102").get("PauseReason"));

		// Applying a second time for the same order is refused and shown as a toast, not as a
		// dialog.
		apply.findViewById(R.id.confirm).performClick();
		positive();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("工单已挂起"));
	}
}
