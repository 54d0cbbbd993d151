package com.welvitor.app.choose;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.base.MainActivity;
import com.welvitor.app_hn.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Steps the picker and control tests share: the main screen after the login, rows, dialogs and started screens. */
public abstract class ChooserTestSupport extends AppTestSupport {

	protected Activity main;

	/** Logs in as zhangsan and opens the menu item of the given screen; returns the screen, set up. */
	protected <T extends Activity> T fromMenu(Class<T> screen) throws Exception {
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class, loginThroughScreen("zhangsan", "123456")).setup().get();
		}
		return Robolectric.buildActivity(screen, openMenu(main, screen.getName())).setup().get();
	}

	/** The screen that the given one started last, set up with the intent it was started with. */
	protected <T extends Activity> T started(Class<T> screen) {
		Intent next = shadowOf((Application) context).getNextStartedActivity();
		if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("not started: " + screen.getName() + ", but " + next);
		}
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Waits until the list holds the given number of rows. */
	protected void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
	}

	protected static View row(ListView list, int position) {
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
		StringBuilder out = new StringBuilder();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Presses the positive button of the latest dialog. */
	protected static void confirmDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.positiveButton).performClick();
	}
}
