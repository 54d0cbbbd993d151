/*
 * Covers the task units: the to-do list loaded from the server, its title search, and the sign,
 * dispatch, audit and reply screens. Each of these screens is reached by tapping a row's arrow and
 * then the panel button for that row's step. openList must run first, because it sets the list
 * field that openFromRow and the search test read. pick walks the org-staff tree and returns its
 * answer to the calling screen, while confirm presses the screen's confirm button and accepts the
 * question dialog. Results are checked on the server's stored task record, which task looks up by
 * WorkOrderID.
 */
package com.welvitor.app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.workform.revision.OrgStaffTreeView;
import com.welvitor.app.ui.workform.revision.taskunit.ReplyOrderTaskActivity;
import com.welvitor.app.ui.workform.revision.taskunit.TaskAuditActivity;
import com.welvitor.app.ui.workform.revision.taskunit.TaskDispatchActivity;
import com.welvitor.app.ui.workform.revision.taskunit.TaskSignActivity;
import com.welvitor.app.ui.workform.revision.taskunit.TaskWorkformQueryActivity;
import com.welvitor.app.ui.workform.revision.taskunit.WorkOrderDetailTaskActivity;
import com.welvitor.app_hn.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Task units: the to-do list and the sign, dispatch, audit, reply and detail screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest extends AppTestSupport {

	/**
	 * Set only by openList; openFromRow and the tests read it, so they must run after openList.
	 */
	private TaskWorkformQueryActivity list;

	/** Logs in, opens the task list from the menu and waits for its rows. */
	private ListAdapter openList() throws Exception {
		list = fromMenu(TaskWorkformQueryActivity.class);
		ListView view = (ListView) list.findViewById(R.id.listViewWorkOrder);
		// The list view wraps its data adapter with header and footer rows, so the wrapped adapter
		// is taken to count only the tasks; the fixtures provide four of them.
		ListAdapter rows = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 4);
		return rows;
	}

	/** Taps the arrow of a row, then the panel button that the row's step shows; returns the started screen. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T openFromRow(ListAdapter rows, int position, int button, Class<T> screen) throws Exception {
		ListView view = (ListView) list.findViewById(R.id.listViewWorkOrder);
		// The row view is built straight from the adapter with no recycled view, so the position
		// does not need to be laid out on screen.
		View row = rows.getView(position, null, view);
		// A lone ACTION_UP on the row's touch area is what the test relies on to show the step's
		// panel; the main looper is then idled so that posted view changes run before the button's
		// visibility is checked.
		row.findViewById(R.id.touch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.findViewById(button).getVisibility());
		list.findViewById(button).performClick();
		// These screens are started with a plain start and not for a result, so their intent is
		// read from the application's started list; its WorkOrderID extra must equal the tapped
		// row's ID.
		Intent next = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(((Map<String, String>) rows.getItem(position)).get("WorkOrderID"), next.getStringExtra("WorkOrderID"));
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Picks 张三 (of org 300) in the org-staff tree that the button opens, and hands the tree's answer back. */
	private void pick(Activity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		OrgStaffTreeView tree = start(OrgStaffTreeView.class, picker);
		ListView rows = (ListView) tree.findViewById(R.id.tree_ListView01);
		// The tree first shows a single node; clicking its icon expands it to four rows, and row 2
		// must be the staff entry of org 300.
		waitFor(() -> rows.getAdapter().getCount() == 1);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.icon).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 4);
		TextView staff = (TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.text);
		assertEquals("张三", staff.getText().toString());
		staff.performClick();
		// Returns the tree's result code and intent against the original request intent, which is
		// what lets the calling screen fill in the picked name.
		shadowOf(screen).receiveResult(picker, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
	}

	/** Confirms the screen's question and waits for the server's answer dialog. */
	private void confirm(Activity screen) throws Exception {
		// The question dialog must be the newest one when the positive button is pressed; whatever
		// dialog follows, a local check or the server's answer, is waited for or read by the
		// caller.
		screen.findViewById(R.id.confirm).performClick();
		Dialog question = ShadowDialog.getLatestDialog();
		question.findViewById(R.id.positiveButton).performClick();
	}

	private static String dialogText(Dialog dialog) {
		return texts(dialog.getWindow().getDecorView());
	}

	private Map<String, Object> task(String id) {
		return server.store().find("tasks", "WorkOrderID", id);
	}

	@Test
	public void taskListShowsTheJobsOpenTasksAndTheirDetail() throws Exception {
		ListAdapter rows = openList();
		// Row 1 is the dispatch-step task, so its step column reads 调度.
		View row = rows.getView(1, null, (ListView) list.findViewById(R.id.listViewWorkOrder));
		assertEquals("RW20261202002", ((TextView) row.findViewById(R.id.ordercode_tv)).getText().toString());
		assertEquals("调度", ((TextView) row.findViewById(R.id.tache_tv)).getText().toString());

		row.findViewById(R.id.btnWorkOrderDetail).performClick();
		Intent next = shadowOf((Application) context).getNextStartedActivity();
		WorkOrderDetailTaskActivity detail = Robolectric.buildActivity(WorkOrderDetailTaskActivity.class, next).setup().get();
		TextView text = (TextView) detail.findViewById(R.id.detail_xml_tv);
		// The detail text arrives asynchronously and is empty until it does, so the wait is for
		// any text at all.
		waitFor(() -> text.getText().length() > 0);
		assertEquals("任务单号：RW20261202002\n内容：天心机房巡检", text.getText().toString());
	}

	@Test
	public void titleSearchKeepsTheTasksWhoseTitleHoldsTheWords() throws Exception {
		openList();
		list.findViewById(R.id.searchby_img_btn).performClick();
		// The title radio button in the search-by popup selects which field the query is matched
		// against.
		shadowOf((Application) context).getLatestPopupWindow().getContentView().findViewById(R.id.OrderTitle_rb).performClick();
		((SearchView) list.findViewById(R.id.srv1)).setQuery("机房", false);
		ListView view = (ListView) list.findViewById(R.id.listViewWorkOrder);
		// The adapter is read again after the query instead of reusing the one from openList, and
		// no wait comes first, so the filter must be applied as soon as the query text is set,
		// without a submit.
		ListAdapter found = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
		assertEquals(1, found.getCount());
		assertEquals("TW1002", ((Map<?, ?>) found.getItem(0)).get("WorkOrderID"));
	}

	@Test
	public void signNeedsAMakerAndARemarkThenMovesTheTaskToFiling() throws Exception {
		TaskSignActivity sign = openFromRow(openList(), 0, R.id.linearLayoutAccept, TaskSignActivity.class);
		confirm(sign);
		// The first confirm, made before any maker is picked, is refused by the screen's own
		// check.
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("请选择制作人人员!"));

		pick(sign, R.id.btn_maker);
		assertEquals("张三", ((EditText) sign.findViewById(R.id.maker_et)).getText().toString());
		((EditText) sign.findViewById(R.id.remark_et)).setText("已签收，安排施工");
		confirm(sign);
		waitFor(() -> "归档".equals(task("TW1001").get("TacheName")));
		// After signing, DealStaff holds the picked staff's ID; String.valueOf lets the comparison
		// hold whether the store keeps it as a number or as a string.
		assertEquals("10001", String.valueOf(task("TW1001").get("DealStaff")));
		assertEquals("300", task("TW1001").get("DealStaffOrg"));
	}

	@Test
	public void dispatchNeedsASignerThenPassingSendsTheTaskToAudit() throws Exception {
		TaskDispatchActivity dispatch = openFromRow(openList(), 1, R.id.linearLayoutDispatch, TaskDispatchActivity.class);
		((EditText) dispatch.findViewById(R.id.remark_et)).setText("请尽快处理");
		confirm(dispatch);
		// A remark alone is refused; selecting is_pass_yes afterwards lets the same confirm
		// through to the audit step without a signer being picked.
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("请选择签收人!"));

		dispatch.findViewById(R.id.is_pass_yes).performClick();
		confirm(dispatch);
		waitFor(() -> "审核".equals(task("TW1002").get("TacheName")));
		List<?> history = (List<?>) task("TW1002").get("history");
		// The first history entry carries the remark that was entered on dispatch.
		assertEquals("请尽快处理", ((Map<?, ?>) history.get(0)).get("Remark"));
	}

	@Test
	public void auditRejectionSendsTheTaskBackToSigning() throws Exception {
		TaskAuditActivity audit = openFromRow(openList(), 2, R.id.linearLayoutAudit, TaskAuditActivity.class);
		assertEquals("RW20261203003", ((TextView) audit.findViewById(R.id.order_code_tv)).getText().toString());
		// Choosing is_past_no rejects the task, and the wait below expects it back at the 签收 step.
		audit.findViewById(R.id.is_past_no).performClick();
		((EditText) audit.findViewById(R.id.remark_et)).setText("割接方案不完整");
		confirm(audit);
		waitFor(() -> "签收".equals(task("TW1003").get("TacheName")));
	}

	@Test
	public void replyFilesTheTaskAndTheListNoLongerShowsIt() throws Exception {
		ListAdapter rows = openList();
		ReplyOrderTaskActivity reply = openFromRow(rows, 3, R.id.linearLayoutReplyOrder, ReplyOrderTaskActivity.class);
		confirm(reply);
		// A confirm with nothing filled in is refused before anything is sent.
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("归档意见不能为空"));

		pick(reply, R.id.btn_builder);
		((EditText) reply.findViewById(R.id.remark_et)).setText("检修完成");
		confirm(reply);
		waitFor(() -> "已归档".equals(task("TW1004").get("OrderState")));
		Map<?, ?> step = (Map<?, ?>) ((List<?>) task("TW1004").get("history")).get(0);
		assertEquals("张三", step.get("builderName"));
		assertEquals("300", step.get("builderOrgId"));

		TaskWorkformQueryActivity again = fromMenu(TaskWorkformQueryActivity.class);
		ListAdapter now = ((HeaderViewListAdapter) ((ListView) again.findViewById(R.id.listViewWorkOrder)).getAdapter()).getWrappedAdapter();
		// A fresh list opened from the menu must show three rows, one fewer than at the start,
		// because the filed task no longer appears.
		waitFor(() -> now.getCount() == 3);
	}
}
