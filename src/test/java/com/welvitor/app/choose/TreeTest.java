/*
 * Opens each reason tree and the multi-level picker from the menu, then reads row texts from views
 * built by the adapter. Expanding a parent grows the row count, and a second tap on the same
 * expander collapses it again. Clicking a title or leaf puts the chosen id and name into the
 * screen's result intent, which the tests read through Robolectric's shadow. The row counts and
 * texts checked are the ones the screens show for the data they load.
 */
package com.welvitor.app.choose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.welvitor.app.treelist.DescReasonActivity;
import com.welvitor.app.treelist.LargeFaultReasonTreeViewActivity;
import com.welvitor.app.treelist.TreeViewActivity;
import com.welvitor.app.treelist.multitree.MultiTreeActivity;
import com.welvitor.app.treelist.multitree.TreeListView;
import com.welvitor.app.ui.workform.revision.LargeReasonTreeView;
import com.welvitor.app_hn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reason trees and the multi-level picker, opened from the menu. */
@RunWith(RobolectricTestRunner.class)
public class TreeTest extends ChooserTestSupport {

	private static String title(ListView tree, int position) {
		return text(row(tree, position), R.id.tree_view_item_title);
	}

	@Test
	public void largeFaultTreeReturnsAParentPickedByItsTitle() throws Exception {
		LargeFaultReasonTreeViewActivity screen = fromMenu(LargeFaultReasonTreeViewActivity.class);
		ListView tree = (ListView) screen.findViewById(R.id.tree_view);
		waitForRows(tree, 3);
		// Expanding row 0 places the expected child title at position 2. Clicking the title view
		// itself, rather than the row, then returns the parent as the result.
		clickRow(tree, 0);
		assertEquals("传输设备掉电", title(tree, 2));
		row(tree, 0).findViewById(R.id.tree_view_item_title).performClick();
		assertEquals("41", shadowOf(screen).getResultIntent().getStringExtra("RecoverReasonId"));
		assertEquals("传输故障", shadowOf(screen).getResultIntent().getStringExtra("RecoverReasonName"));
	}

	@Test
	public void largeReasonTreeViewCollapsesTheDeeperRowsBelowAParent() throws Exception {
		LargeReasonTreeView screen = fromMenu(LargeReasonTreeView.class);
		ListView tree = (ListView) screen.findViewById(R.id.tree_ListView01);
		waitForRows(tree, 5);
		assertEquals("主干光缆中断", text(row(tree, 1), R.id.text));
		// Two taps on the same icon leave 3 rows out of the first 5, so the second tap collapses
		// what the first row had open. Row 1 then reads as the next top-level entry.
		row(tree, 0).findViewById(R.id.icon).performClick();
		row(tree, 0).findViewById(R.id.icon).performClick();
		assertEquals(3, tree.getAdapter().getCount());
		assertEquals("动力故障", text(row(tree, 1), R.id.text));
	}

	@Test
	public void builtInTreesReadTheirAssetsAndReturnTheLeaf() throws Exception {
		TreeViewActivity plain = fromMenu(TreeViewActivity.class);
		ListView tree = (ListView) plain.findViewById(R.id.tree_view);
		assertEquals(3, tree.getAdapter().getCount());
		clickRow(tree, 1);
		assertEquals("光猫故障", title(tree, 2));
		clickRow(tree, 2);
		assertEquals("5", shadowOf(plain).getResultIntent().getStringExtra("RecoverReasonId"));

		DescReasonActivity desc = fromMenu(DescReasonActivity.class);
		ListView descTree = (ListView) desc.findViewById(R.id.tree_view);
		clickRow(descTree, 0);
		clickRow(descTree, 2);
		assertEquals("用户操作不当", shadowOf(desc).getResultIntent().getStringExtra("DescReasonName"));
	}

	@Test
	public void multiTreeShowsTheLeadersOfTheStandIn() throws Exception {
		MultiTreeActivity screen = fromMenu(MultiTreeActivity.class);
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		// The cast below fails until the first child of the content's first child is a
		// TreeListView, so the test waits for that first.
		waitFor(() -> ((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof TreeListView);
		TreeListView tree = (TreeListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(3, tree.getAdapter().getCount());
		assertEquals("王五", text(row(tree, 1), R.id.itemvalue));
		// Checking the first row's box leaves 3 checked nodes, so the check carries down to the
		// nodes under it. A row click afterwards collapses the list to one row.
		row(tree, 0).findViewById(R.id.cb).performClick();
		assertEquals(3, tree.getCheckedNodes().size());
		clickRow(tree, 0);
		assertEquals(1, tree.getAdapter().getCount());
	}
}
