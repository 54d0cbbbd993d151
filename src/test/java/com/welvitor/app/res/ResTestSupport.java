/*
 * Shared helpers for the resource tests, layered on AppTestSupport. row and rows read a ListView's
 * data without its header and footer views. search fills the ActionBarSherlock search header and
 * presses the search button. clickText clicks a child of a layout chosen by its text.
 */
package com.welvitor.app.res;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.workform.revision.res.activity.*;
import com.welvitor.app_hn.R;

import java.util.Map;

/** Helpers of the resource tests: start a screen from the menu or its caller, read its lists. */
public abstract class ResTestSupport extends AppTestSupport {

	/** The data rows of a list (header and footer rows left out). */
	@SuppressWarnings("unchecked")
	static Map<String, String> row(ListView list, int i) {
		// Positions count the headers first, so data row i sits at getHeaderViewsCount() + i. With
		// one header, row 0 is position 1.
		return (Map<String, String>) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	static int rows(ListView list) {
		// getCount includes header and footer views. With one header, one footer and two data rows
		// it returns 4, which gives 2.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Types into the list's search header and presses its search button. */
	static void search(Activity a, String text) {
		((com.actionbarsherlock.widget.SearchView) a.findViewById(R.id.srv1)).setQuery(text, false);
		// The query is set without submitting (false), so only the button click starts the search.
		a.findViewById(R.id.search_btn).performClick();
	}

	/** Clicks the view of the layout whose text is the given one. */
	static void clickText(ViewGroup layout, String text) {
		// Only direct children are checked, and the first TextView whose text matches exactly is
		// clicked.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				child.performClick();
				return;
			}
		}
		// Fails the test with the missing text when no child matches.
		throw new AssertionError("no " + text);
	}

}
