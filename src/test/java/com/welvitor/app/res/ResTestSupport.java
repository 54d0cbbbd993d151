package com.welvitor.app.res;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.base.MainActivity;
import com.welvitor.app.ui.workform.revision.res.activity.*;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.robolectric.Robolectric;

/** Helpers of the resource tests: start a screen from the menu or its caller, read its lists. */
public abstract class ResTestSupport extends AppTestSupport {

	/** Logs in, opens the main screen and the menu item of the screen, and starts that screen. */
	protected <T extends Activity> T fromMenu(Class<T> screen) throws Exception {
		Intent next = loginThroughScreen("zhangsan", "123456");
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		return start(screen, openMenu(main, screen.getName()));
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected Intent next() {
		return shadowOf((Application) context).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Texts of the views under a layout. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** The data rows of a list (header and footer rows left out). */
	@SuppressWarnings("unchecked")
	static Map<String, String> row(ListView list, int i) {
		return (Map<String, String>) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Types into the list's search header and presses its search button. */
	static void search(Activity a, String text) {
		((com.actionbarsherlock.widget.SearchView) a.findViewById(R.id.srv1)).setQuery(text, false);
		a.findViewById(R.id.search_btn).performClick();
	}

	/** Clicks the view of the layout whose text is the given one. */
	static void clickText(ViewGroup layout, String text) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				child.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

}
