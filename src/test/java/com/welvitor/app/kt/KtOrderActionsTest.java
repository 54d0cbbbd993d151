/*
 * Exercises the screens that act on one installation order, each reached from the work list
 * through the order's detail and its button menu. openAction builds the list and the detail once
 * per test and reuses them, and each action screen is built from the intent the detail started for
 * a result. After a submit, a test waits either on the order's record in the server store
 * ("ktOrders") or on the toast of a failed request. Later steps rely on the state earlier steps
 * left behind, such as a booking before a change of appointment or an ended order refusing more
 * work.
 */
package com.welvitor.app.kt;

import static com.welvitor.app.kt.KtWorkListTest.confirm;
import static com.welvitor.app.kt.KtWorkListTest.dialogText;
import static com.welvitor.app.kt.KtWorkListTest.pickReason;
import static com.welvitor.app.kt.KtWorkListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.workform.revision.dynamicform.DynamicDetailOrderActivity;
import com.welvitor.app.ui.base.zxing.activity.CaptureActivity;
import com.welvitor.app.ui.workform.revision.kt.AcceptOrderKtActivity;
import com.welvitor.app.ui.workform.revision.kt.AddMaterialKtActivity;
import com.welvitor.app.ui.workform.revision.kt.ReplyOrderKtActivity2;
import com.welvitor.app.ui.workform.revision.kt.SecondReplyOrderKTActivity;
import com.welvitor.app.ui.workform.revision.kt.CallBookTimeActivity;
import com.welvitor.app.ui.workform.revision.kt.ChangeAppointOrderKtActivity;
import com.welvitor.app.ui.workform.revision.kt.DelayOrderKtActivity;
import com.welvitor.app.ui.workform.revision.kt.WaitAndDelayOrderKtActivity;
import com.welvitor.app.ui.workform.revision.kt.WaitOrderKtActivity;
import com.welvitor.app.ui.workform.revision.kt.WorkOrderHangUpActivity;
import com.welvitor.app.ui.workform.revision.kt.contorl.TuiDanActivity;
import com.welvitor.app.ui.workform.revision.kt.contorl.WorkOrderDetailKtActivity;
import com.welvitor.app.ui.workform.revision.kt.WorkOrderQueryKtActivity;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens that act on an installation order, opened from the order's detail (its button menu). */
@RunWith(RobolectricTestRunner.class)
public class KtOrderActionsTest extends AppTestSupport {

	/**
	 * These are the menu's buttons in the order used by the 1-based index of openAction, so index
	 * 1 is BUTTONS[0] and index 12 is the last entry.
	 */
	private static final int[] BUTTONS = { R.id.linearLayoutButtonOne, R.id.linearLayoutButtonTwo,
			R.id.linearLayoutButtonThree, R.id.linearLayoutButtonFour, R.id.linearLayoutButtonFive,
			R.id.linearLayoutButtonSix, R.id.linearLayoutButtonSeven, R.id.linearLayoutButtonEight,
			R.id.linearLayoutButtonNine, R.id.linearLayoutButtonTen, R.id.linearLayoutButtonEleven,
			R.id.linearLayoutButtonTwelve };

	/**
	 * Both fields are null at the start of each test because JUnit makes a fresh instance per
	 * test, and openAction fills them on first use.
	 */
	private WorkOrderQueryKtActivity list;
	private DynamicDetailOrderActivity detail;

	/** Work list, the row's detail button, then the detail's menu button with the given index (1-based). */
	private Intent openAction(int row, int button) throws Exception {
		// The detail is built only once per test, so only the first call's row counts; later calls
		// reuse that order's detail whatever row they pass.
		if (detail == null) {
			list = fromMenu(WorkOrderQueryKtActivity.class);
			waitFor(() -> rows(list).getCount() > 0);
			// Row 0 is order 7001 and row 1 is order 7002, as the checks on the store below show.
			rows(list).getView(row, null, null).findViewById(R.id.btDetail).performClick();
			Intent d = shadowOf((Application) context).getNextStartedActivity();
			detail = Robolectric.buildActivity(DynamicDetailOrderActivity.class, d).setup().get();
			// the order's sections are shown once its detail has come
			android.view.ViewGroup sections = (android.view.ViewGroup) detail.findViewById(R.id.order_detail_object_layout);
			waitFor(() -> sections.getChildCount() > 0);
			// Idling after the sections appear lets any work the detail still posts run before its
			// menu is used.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The menu button sits in the action bar's custom view; the menu is a dialog whose buttons
		// are then picked by index.
		detail.getActionBar().getCustomView().findViewById(R.id.menu_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(BUTTONS[button - 1]).performClick();
		// Only the intent is returned, and the caller builds the action activity from it, because
		// these screens are started for a result from the detail.
		return shadowOf(detail).getNextStartedActivityForResult().intent;
	}

	private Map<String, Object> order(String id) {
		// The record is read from the store on every call, so each check sees what the server has
		// written since.
		return server.store().find("ktOrders", "WorkOrderID", id);
	}

	@Test
	public void acceptTakesTheOrderOnceOnly() throws Exception {
		Intent i = openAction(0, 1);
		AcceptOrderKtActivity accept = Robolectric.buildActivity(AcceptOrderKtActivity.class, i).setup().get();
		assertEquals("KT20261201001", ((TextView) accept.findViewById(R.id.workorder_code_content_tv)).getText().toString());
		((EditText) accept.findViewById(R.id.accept_order_comment_et)).setText("马上出发");
		accept.findViewById(R.id.confirm).performClick();
		// The first click only opens the confirmation dialog; the request goes out when that
		// dialog is confirmed.
		confirm();
		waitFor(() -> "1".equals(order("7001").get("Accepted")));
		assertEquals("马上出发", order("7001").get("AcceptComment"));

		// Accepting the same order a second time must fail on the server, and the screen shows the
		// server's message as a toast.
		AcceptOrderKtActivity again = Robolectric.buildActivity(AcceptOrderKtActivity.class, openAction(0, 1)).setup().get();
		again.findViewById(R.id.confirm).performClick();
		confirm();
		waitFor(() -> "请求失败：工单已接单".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void waitThenSendBackEndsTheOrder() throws Exception {
		// Wait reason position 1 is stored as "W02", and the staff picked through the picker is
		// stored as ExecStaffId.
		WaitOrderKtActivity wait = Robolectric.buildActivity(WaitOrderKtActivity.class, openAction(1, 4)).setup().get();
		Spinner reasons = (Spinner) wait.findViewById(R.id.wait_reason_type);
		waitFor(() -> reasons.getAdapter() != null);
		reasons.setSelection(1);
		// Idling lets the spinner's selection callback run before the form is read.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) wait.findViewById(R.id.wait_reason_describe_et)).setText("光交箱无空闲端口");
		wait.findViewById(R.id.btn_wait).performClick();
		Intent staff = shadowOf(wait).getNextStartedActivityForResult().intent;
		// The picker's answer is handed back by hand: the id as a long extra and the name that
		// fills the staff field.
		shadowOf(wait).receiveResult(staff, Activity.RESULT_OK, new Intent().putExtra("id", 10002L).putExtra("name", "李四"));
		assertEquals("李四", ((EditText) wait.findViewById(R.id.wait_et)).getText().toString());
		wait.findViewById(R.id.confirm).performClick();
		confirm();
		waitFor(() -> "wait".equals(order("7002").get("ExtState")));
		assertEquals("W02", order("7002").get("ReasonCode"));
		// The stored id may be any Number type, so only its int value is compared.
		assertEquals(10002, ((Number) order("7002").get("ExecStaffId")).intValue());

		TuiDanActivity back = Robolectric.buildActivity(TuiDanActivity.class, openAction(1, 8)).setup().get();
		Spinner backReasons = (Spinner) back.findViewById(R.id.accept_order_staff_spinner);
		waitFor(() -> backReasons.getAdapter() != null);
		// There are two return reasons, and position 1 is stored as ReturnReasonCode "R02".
		assertEquals(2, backReasons.getAdapter().getCount());
		backReasons.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) back.findViewById(R.id.return_order_comment)).setText("地址不在本班组");
		back.findViewById(R.id.confirm).performClick();
		confirm();
		waitFor(() -> "10R".equals(order("7002").get("State")));
		assertEquals("R02", order("7002").get("ReturnReasonCode"));

		// A wait on the order after it has been sent back must fail, because the server refuses
		// work on an ended order.
		WaitOrderKtActivity late = Robolectric.buildActivity(WaitOrderKtActivity.class, openAction(1, 4)).setup().get();
		waitFor(() -> ((Spinner) late.findViewById(R.id.wait_reason_type)).getAdapter() != null);
		late.findViewById(R.id.confirm).performClick();
		confirm();
		waitFor(() -> "请求失败：工单已结束，不能再处理".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void delayAndTheWaitOrDelayChoiceRecordTheDelayReason() throws Exception {
		DelayOrderKtActivity delay = Robolectric.buildActivity(DelayOrderKtActivity.class, openAction(0, 5)).setup().get();
		Spinner reasons = (Spinner) delay.findViewById(R.id.delay_reason_type);
		waitFor(() -> reasons.getAdapter() != null);
		// Delay reason position 1 is stored as "D02", following the same pattern as the wait
		// reasons.
		reasons.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		delay.findViewById(R.id.confirm).performClick();
		confirm();
		waitFor(() -> "delay".equals(order("7001").get("ExtState")));
		assertEquals("D02", order("7001").get("ReasonCode"));

		// Here delay is chosen but no reason is picked, so the spinner's first entry is sent:
		// position 0 maps to "D01" together with its name.
		WaitAndDelayOrderKtActivity choice = Robolectric.buildActivity(WaitAndDelayOrderKtActivity.class, openAction(0, 6)).setup().get();
		Spinner waitReasons = (Spinner) choice.findViewById(R.id.wait_reason_type);
		waitFor(() -> waitReasons.getAdapter() != null);
		((RadioButton) choice.findViewById(R.id.is_delay)).setChecked(true);
		Spinner delayReasons = (Spinner) choice.findViewById(R.id.delay_reason_type);
		waitFor(() -> delayReasons.getAdapter() != null);
		choice.findViewById(R.id.confirm).performClick();
		// Choosing delay changes the confirmation text to the delay question before the request is
		// sent.
		assertEquals("确定要执行缓装操作吗?", dialogText());
		confirm();
		waitFor(() -> "D01".equals(order("7001").get("ReasonCode")));
		assertEquals("用户要求延期", order("7001").get("ReasonName"));
	}

	@Test
	public void hangUpMovesTheOrderOutOfTheWorkList() throws Exception {
		WorkOrderHangUpActivity hang = Robolectric.buildActivity(WorkOrderHangUpActivity.class, openAction(0, 7)).setup().get();
		// Without a reason the screen stops at a dialog and sends no request.
		hang.findViewById(R.id.confirm).performClick();
		assertEquals("请选择挂起原因！", dialogText());
		hang.findViewById(R.id.reasonBtn).performClick();
		Intent tree = shadowOf(hang).getNextStartedActivityForResult().intent;
		// pickReason returns the tree's result intent; the first reason under the first node is
		// stored as PauseReasonId "511".
		shadowOf(hang).receiveResult(tree, Activity.RESULT_OK, pickReason(tree));
		assertEquals("用户外出", text(hang, R.id.reasonNameEdt));
		((EditText) hang.findViewById(R.id.decription_edt)).setText("用户下周回来");
		// Hang-up sends its request on this click, with no confirmation dialog.
		hang.findViewById(R.id.confirm).performClick();
		waitFor(() -> "10S".equals(order("7001").get("WorkOrderHang")));
		assertEquals("511", order("7001").get("PauseReasonId"));

		// list is the work list that openAction built; refreshing it with the right button must
		// drop the hung order and leave only 7002.
		list.getActionBar().getCustomView().findViewById(R.id.right_btn).performClick();
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("7002", ((Map<?, ?>) rows(list).getItem(0)).get("WorkOrderID"));
	}

	@Test
	public void detailScreenShowsTheStoredOrder() throws Exception {
		// Button 12 opens the plain detail view, whose fields fill only after a request, so the
		// test waits until the code has text.
		WorkOrderDetailKtActivity d = Robolectric.buildActivity(WorkOrderDetailKtActivity.class, openAction(1, 12)).setup().get();
		TextView code = (TextView) d.findViewById(R.id.workorder_ordercode_tv);
		waitFor(() -> code.getText().length() > 0);
		assertEquals("SO7310002", code.getText().toString());
		assertEquals("固话移机", ((TextView) d.findViewById(R.id.workorder_service_name_tv)).getText().toString());
		assertEquals("陈静", ((TextView) d.findViewById(R.id.workorder_contact_name_tv)).getText().toString());
	}

	@Test
	public void changeAppointmentNeedsABookingFirst() throws Exception {
		// Changing the appointment of an order that was never booked must fail with the server's
		// message.
		changeAppointment("2026-12-22");
		waitFor(() -> "请求失败：工单尚未预约，不能改约".equals(ShadowToast.getTextOfLatestToast()));

		CallBookTimeActivity book = Robolectric.buildActivity(CallBookTimeActivity.class, openAction(0, 2)).setup().get();
		book.findViewById(R.id.confirm).performClick();
		// Booking checks its date before asking for confirmation, so this message appears straight
		// after the click.
		assertEquals("预约日期不能空", dialogText());
		((EditText) book.findViewById(R.id.appoint_date_et)).setText("2026-12-21 09:30:00");
		((EditText) book.findViewById(R.id.appoint_reason_remark_et)).setText("电话约定");
		book.findViewById(R.id.confirm).performClick();
		confirm();
		waitFor(() -> "1".equals(order("7001").get("BookState")));
		assertEquals("2026-12-21 09:30:00", order("7001").get("BokTime"));

		changeAppointment("2026-12-23");
		// The change picks no time slot, so the first of the two slots is sent, and the stored
		// time becomes that slot's range on the chosen day, unlike the single time the booking
		// stored.
		waitFor(() -> "2026-12-23 09:00-2026-12-23 12:00".equals(order("7001").get("BokTime")));
	}

	/**
	 * Fills and submits the change-appointment screen: the slot query needs the date first, the
	 * wait requires two slots, and none is selected. The caller checks the outcome.
	 */
	private ChangeAppointOrderKtActivity changeAppointment(String date) throws Exception {
		ChangeAppointOrderKtActivity change = Robolectric.buildActivity(ChangeAppointOrderKtActivity.class, openAction(0, 3)).setup().get();
		Spinner reasons = (Spinner) change.findViewById(R.id.sp_appoint_reason);
		waitFor(() -> reasons.getAdapter() != null);
		((EditText) change.findViewById(R.id.appoint_date_et)).setText(date);
		change.findViewById(R.id.btn_work_time_query).performClick();
		Spinner times = (Spinner) change.findViewById(R.id.sp_appoint_time_area);
		waitFor(() -> times.getAdapter() != null && times.getAdapter().getCount() == 2);
		((EditText) change.findViewById(R.id.appoint_reason_describe_et)).setText("用户改时间");
		change.findViewById(R.id.confirm).performClick();
		confirm();
		return change;
	}

	@Test
	public void secondReplyWithScannedCodeAndMaterialsFinishesTheOrder() throws Exception {
		// The reply screen shows the order's code from the intent, with no request needed, so it
		// can be read at once.
		SecondReplyOrderKTActivity reply = Robolectric.buildActivity(SecondReplyOrderKTActivity.class, openAction(0, 11)).setup().get();
		assertEquals("KT20261201001", ((TextView) reply.findViewById(R.id.workorder_code_tv)).getText().toString());
		// Validation runs in a fixed order, resource fields first and then materials, and each
		// click reports only the first failure.
		reply.findViewById(R.id.confirm).performClick();
		assertEquals("资源信息未填写完整", dialogText());
		((EditText) reply.findViewById(R.id.edit_text1)).setText("OLT-YL-01");
		((EditText) reply.findViewById(R.id.edit_text2)).setText("1/2/3");
		((EditText) reply.findViewById(R.id.edit_text3)).setText("VLAN 101");
		((EditText) reply.findViewById(R.id.up_edittext1)).setText("GJ-0001");
		reply.findViewById(R.id.confirm).performClick();
		assertEquals("请选择材料", dialogText());

		reply.findViewById(R.id.scan_btn).performClick();
		Intent scan = shadowOf(reply).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner's answer comes back as the "result" extra and fills the SN field.
		shadowOf(reply).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ZTEG12345678"));
		assertEquals("ZTEG12345678", ((EditText) reply.findViewById(R.id.sn_et)).getText().toString());

		// Positions 0 and 2 give M01 and M03; the stored list keeps the order in which they were
		// added, each with its count and unit.
		addMaterial(reply, 0, "20");
		addMaterial(reply, 2, "2");
		assertEquals(2, ((ListView) reply.findViewById(R.id.materialListView)).getAdapter().getCount());
		((EditText) reply.findViewById(R.id.process_result_et)).setText("更换光猫后业务正常");
		reply.findViewById(R.id.confirm).performClick();
		confirm();
		waitFor(() -> "10F".equals(order("7001").get("State")));
		assertEquals("ZTEG12345678", order("7001").get("SNCode"));
		assertEquals("<Material><MaterialId>M01</MaterialId><Mcount>20</Mcount><materialUnitName>米</materialUnitName>"
				+ "<materialUnitId>U01</materialUnitId></Material><Material><MaterialId>M03</MaterialId><Mcount>2</Mcount>"
				+ "<materialUnitName>个</materialUnitName><materialUnitId>U02</materialUnitId></Material>", order("7001").get("MaterialList"));
	}

	/**
	 * Adds one material through the picker: the name list loads asynchronously, the picker's
	 * confirm opens a dialog that must be accepted, and only then does the picker hold the result
	 * that is handed back to the reply screen.
	 */
	private void addMaterial(Activity reply, int position, String count) throws Exception {
		reply.findViewById(R.id.add_material_button).performClick();
		Intent pick = shadowOf(reply).getNextStartedActivityForResult().intent;
		AddMaterialKtActivity add = Robolectric.buildActivity(AddMaterialKtActivity.class, pick).setup().get();
		Spinner names = (Spinner) add.findViewById(R.id.material_name);
		waitFor(() -> names.getAdapter() != null);
		names.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) add.findViewById(R.id.number_et)).setText(count);
		add.findViewById(R.id.confirm).performClick();
		confirm();
		shadowOf(reply).receiveResult(pick, Activity.RESULT_OK, shadowOf(add).getResultIntent());
	}

	@Test
	public void replyFromTheDetailSendsTheUsedMaterials() throws Exception {
		ReplyOrderKtActivity2 reply = Robolectric.buildActivity(ReplyOrderKtActivity2.class, openAction(0, 10)).setup().get();
		ListView materials = (ListView) reply.findViewById(R.id.materialListView);
		// This reply screen starts with three materials already listed, which load asynchronously.
		waitFor(() -> materials.getAdapter().getCount() == 3);
		((EditText) reply.findViewById(R.id.process_result_et)).setText("宽带开通测速正常");
		reply.findViewById(R.id.confirm).performClick();
		// The counts are checked first, so the filled result text does not help while the listed
		// materials have no counts.
		assertEquals("耗材请填上对应的用量！", ShadowToast.getTextOfLatestToast());

		((EditText) materials.getAdapter().getView(0, null, materials).findViewById(R.id.mcount)).setText("35");
		((EditText) materials.getAdapter().getView(1, null, materials).findViewById(R.id.mcount)).setText("2");
		reply.findViewById(R.id.confirm).performClick();
		confirm();
		waitFor(() -> "10F".equals(order("7001").get("State")));
		assertEquals("宽带开通测速正常", order("7001").get("ResultHandle"));
		assertEquals("张三", order("7001").get("builderName"));
		// No staff was picked on this screen, yet builderId and builderName are stored.
		assertEquals("10001", order("7001").get("builderId"));
		// String.valueOf avoids depending on the stored type, and contains is used because each
		// entry is checked on its own within the list.
		String used = String.valueOf(order("7001").get("MaterialList"));
		assertTrue(used.contains("<MaterialId>M01</MaterialId><MaterialName>皮线光缆</MaterialName><Mcount>35</Mcount>"));
		assertTrue(used.contains("<MaterialId>M02</MaterialId><MaterialName>光纤冷接子</MaterialName><Mcount>2</Mcount>"));
	}
}
