/*
 * Shared helpers for the picker and control tests, working on list rows, dialogs and started
 * screens. Rows are built straight from a list's adapter, so no layout pass is needed. A row click
 * goes through the list's item-click path with the adapter's own id. started() pairs with
 * nextStarted(): a test acts on one screen, then builds the screen that action launched.
 */
package com.welvitor.app.choose;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app_hn.R;

import org.robolectric.shadows.ShadowDialog;

/** Steps the picker and control tests share: rows, dialogs and started screens. */
public abstract class ChooserTestSupport extends AppTestSupport {

	/** The screen that the given one started last, set up with the intent it was started with. */
	protected <T extends Activity> T started(Class<T> screen) {
		return start(screen, nextStarted());
	}

	/** Waits until the list holds the given number of rows. */
	protected void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
	}

	protected static View row(ListView list, int position) {
		// A null convertView asks the adapter for a new row rather than a recycled one, so text
		// read after a click comes from the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	protected static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** All texts of the latest dialog, one after another. */
	protected static String dialogText() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Presses the positive button of the latest dialog. */
	protected static void confirmDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.positiveButton).performClick();
	}
}
