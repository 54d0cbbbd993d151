/*
 * Exercises the org, job and staff pickers under Robolectric, each opened from a menu intent and
 * filled with the server's rows. Pickers start one another for a result. The tests therefore
 * capture the intent a parent started, build the child from it, and drive the child's confirm
 * dialog. They then feed the child's result back to the parent with receiveResult. Each parent is
 * expected to copy that result into its own and finish, which is how a choice made deeper down
 * reaches the screen that opened the first picker.
 */
package com.welvitor.app.choose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;

import com.welvitor.app.ui.workform.revision.bz.ChooseAuthNewStaffActivity;
import com.welvitor.app.ui.workform.revision.bz.ChooseAuthOrgActivity;
import com.welvitor.app.ui.workform.revision.bz.ChooseAuthOrgJobStaffActivity;
import com.welvitor.app.ui.workform.revision.bz.ChooseJobActivity;
import com.welvitor.app.ui.workform.revision.bz.ChooseNewStaffActivity;
import com.welvitor.app.ui.workform.revision.bz.ChooseOrgActivity;
import com.welvitor.app.ui.workform.revision.bz.ChooseOrgJobStaffActivity;
import com.welvitor.app.ui.workform.revision.bz.ChooseOrgTabHostActivity;
import com.welvitor.app_hn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The org, job and staff pickers, opened from the menu and from each other as the code does. */
@RunWith(RobolectricTestRunner.class)
public class ChooserTest extends ChooserTestSupport {

	@Test
	public void orgPickerWalksDownALevelAndReturnsThatLevelThroughItsParent() throws Exception {
		// The top level lists three orgs. Row 1 has no children, so clicking it only shows a
		// toast, while row 0 starts a child picker for a result.
		ChooseOrgActivity top = fromMenu(ChooseOrgActivity.class);
		ListView orgs = (ListView) top.findViewById(R.id.org_listview);
		waitForRows(orgs, 3);
		assertEquals("长沙市网络运维中心", text(row(orgs, 0), R.id.org_name_tv));

		clickRow(orgs, 1);
		assertEquals(top.getString(R.string.no_child_org), ShadowToast.getTextOfLatestToast());
		clickRow(orgs, 0);
		// The started intent is peeked, not consumed, so started() can still build the child from
		// it and receiveResult can later match it.
		Intent opened = shadowOf(top).peekNextStartedActivityForResult().intent;
		ChooseOrgActivity child = started(ChooseOrgActivity.class);
		ListView children = (ListView) child.findViewById(R.id.org_listview);
		waitForRows(children, 2);
		assertEquals("长沙芙蓉装维班", text(row(children, 1), R.id.org_name_tv));

		// Confirming on the child, with no row touched, still returns that level's orgId of 300,
		// after a dialog asks whether to submit.
		child.findViewById(R.id.confirm).performClick();
		assertTrue(dialogText().contains("确定要提交?"));
		confirmDialog();
		Intent picked = shadowOf(child).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
		assertEquals(300L, picked.getLongExtra("orgId", 0));

		// The parent must pass the child's orgId through unchanged, set it as its own result, and
		// finish.
		shadowOf(top).receiveResult(opened, Activity.RESULT_OK, picked);
		assertEquals(300L, shadowOf(top).getResultIntent().getLongExtra("orgId", 0));
		assertTrue(top.isFinishing());
	}

	@Test
	public void staffButtonOfAnOrgRowListsThatOrgsStaff() throws Exception {
		ChooseOrgActivity top = fromMenu(ChooseOrgActivity.class);
		ListView orgs = (ListView) top.findViewById(R.id.org_listview);
		waitForRows(orgs, 3);
		// The staff button on an org row opens the staff list for that org instead of moving down
		// into its children.
		row(orgs, 0).findViewById(R.id.staff_btn).performClick();
		ChooseNewStaffActivity staff = started(ChooseNewStaffActivity.class);
		ListView list = (ListView) staff.findViewById(R.id.new_staff_listview);
		waitForRows(list, 3);
		assertEquals("钱八", text(row(list, 1), R.id.new_staff_name_tv));
	}

	@Test
	public void jobPickerListsTheAreasJobsAndAJobsStaffComeBackThroughIt() throws Exception {
		ChooseJobActivity jobs = fromMenu(ChooseJobActivity.class);
		ListView list = (ListView) jobs.findViewById(R.id.job_listview);
		waitForRows(list, 3);
		assertEquals("线路维护岗", text(row(list, 1), R.id.job_name_tv));

		// The staff button on job row 0 starts the staff picker for a result. Confirming without
		// checking anyone returns an empty objIds array with objType 3.
		row(list, 0).findViewById(R.id.staff_btn).performClick();
		Intent opened = shadowOf(jobs).peekNextStartedActivityForResult().intent;
		ChooseNewStaffActivity staff = started(ChooseNewStaffActivity.class);
		ListView staffList = (ListView) staff.findViewById(R.id.new_staff_listview);
		waitForRows(staffList, 2);
		assertEquals("孙七", text(row(staffList, 1), R.id.new_staff_name_tv));
		staff.findViewById(R.id.confirm).performClick();
		confirmDialog();
		Intent picked = shadowOf(staff).getResultIntent();
		assertArrayEquals(new long[0], picked.getLongArrayExtra("objIds"));
		assertEquals(3, picked.getIntExtra("objType", -1));

		// The job picker forwards the staff result with RESULT_OK and finishes.
		shadowOf(jobs).receiveResult(opened, Activity.RESULT_OK, picked);
		assertEquals(Activity.RESULT_OK, shadowOf(jobs).getResultCode());
		assertTrue(jobs.isFinishing());
	}

	@Test
	public void authorizedPickersListOnlyAuthorizedOrgsAndTheRowsStaff() throws Exception {
		ChooseAuthOrgActivity orgs = fromMenu(ChooseAuthOrgActivity.class);
		ListView list = (ListView) orgs.findViewById(R.id.org_listview);
		waitForRows(list, 2);
		assertEquals("长沙市政企支撑中心", text(row(list, 1), R.id.org_name_tv));

		// Row 0 of the authorized list passes orgId 300 to the staff picker, which must list
		// exactly the two staff checked below.
		row(list, 0).findViewById(R.id.staff_btn).performClick();
		ChooseAuthNewStaffActivity staff = started(ChooseAuthNewStaffActivity.class);
		assertEquals(300L, staff.getIntent().getLongExtra("orgId", 0));
		ListView staffList = (ListView) staff.findViewById(R.id.new_staff_listview);
		waitForRows(staffList, 2);
		assertEquals("张三", text(row(staffList, 0), R.id.new_staff_name_tv));
		assertEquals("周九", text(row(staffList, 1), R.id.new_staff_name_tv));

		// Cancel reports result code 10086 rather than a standard Activity result code.
		orgs.findViewById(R.id.cancel).performClick();
		assertEquals(10086, shadowOf(orgs).getResultCode());
	}

	@Test
	public void orgJobStaffStepOpensTheRootLevelAndHandsItsChoiceOn() throws Exception {
		ChooseOrgJobStaffActivity step = fromMenu(ChooseOrgJobStaffActivity.class);
		// Starting this step immediately opens the root org picker for a result, with isRoot set
		// in the intent.
		Intent opened = shadowOf(step).peekNextStartedActivityForResult().intent;
		assertTrue(opened.getBooleanExtra("isRoot", false));
		ChooseOrgActivity root = started(ChooseOrgActivity.class);
		waitForRows((ListView) root.findViewById(R.id.org_listview), 3);
		root.findViewById(R.id.confirm).performClick();
		confirmDialog();

		// Only the extras of the root's result are handed back, rebuilt into a new intent, and the
		// step must still accept them and finish with RESULT_OK.
		Bundle picked = shadowOf(root).getResultIntent().getExtras();
		shadowOf(step).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtras(picked));
		assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
		assertTrue(step.isFinishing());

		ChooseOrgJobStaffActivity again = fromMenu(ChooseOrgJobStaffActivity.class);
		// A result code of 10086 with no data makes the step finish without reporting RESULT_OK.
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), 10086, null);
		assertTrue(again.isFinishing());
		assertFalse(shadowOf(again).getResultCode() == Activity.RESULT_OK);
	}

	@Test
	public void tabbedOrgPickerShowsTheCurrentOrgsAndTheAuthorizedOrgsTheMenuAsksFor() throws Exception {
		// Tab tab1 holds the current-org picker and tab2 the authorized picker. Each tab's content
		// intent is built into its activity by hand.
		TabHost host = fromMenu(ChooseOrgTabHostActivity.class).getTabHost();
		TabHost.TabSpec currentTab = shadowOf(host).getSpecByTag("tab1");
		assertEquals(context.getString(R.string.current_organization), shadowOf(currentTab).getIndicatorLabel());
		ChooseOrgActivity current = start(ChooseOrgActivity.class, shadowOf(currentTab).getContentAsIntent());
		waitForRows((ListView) current.findViewById(R.id.org_listview), 3);

		Intent second = shadowOf(shadowOf(host).getSpecByTag("tab2")).getContentAsIntent();
		// The second tab's intent carries the type string queryAddDispatchForEBiz, and the
		// authorized picker built from it lists two orgs.
		assertEquals("queryAddDispatchForEBiz", second.getStringExtra("type"));
		ChooseAuthOrgActivity authorized = start(ChooseAuthOrgActivity.class, second);
		waitForRows((ListView) authorized.findViewById(R.id.org_listview), 2);
	}

	@Test
	public void designateStepOpensTheAuthorizedStaffPickerAndHandsItsChoiceOn() throws Exception {
		ChooseAuthOrgJobStaffActivity step = fromMenu(ChooseAuthOrgJobStaffActivity.class);
		// This step opens the authorized staff picker directly as its root, instead of an org
		// picker.
		Intent opened = shadowOf(step).peekNextStartedActivityForResult().intent;
		assertTrue(opened.getBooleanExtra("isRoot", false));
		ChooseAuthNewStaffActivity staff = started(ChooseAuthNewStaffActivity.class);
		ListView list = (ListView) staff.findViewById(R.id.new_staff_listview);
		waitForRows(list, 2);
		assertEquals("孙七", text(row(list, 1), R.id.new_staff_name_tv));
		((CheckBox) row(list, 1).findViewById(R.id.new_staff_checkbox)).setChecked(true);
		staff.findViewById(R.id.confirm).performClick();
		confirmDialog();
		shadowOf(step).receiveResult(opened, Activity.RESULT_OK, shadowOf(staff).getResultIntent());
		assertEquals(3, shadowOf(step).getResultIntent().getIntExtra("objType", -1));
		assertArrayEquals(new long[] { 10005 }, shadowOf(step).getResultIntent().getLongArrayExtra("objIds"));
		assertTrue(step.isFinishing());
	}
}
