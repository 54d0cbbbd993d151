// Small stand-in for the SlidingMenu library (not served by any registry): a FrameLayout that holds the content
// (its other children) and a menu view laid over it at the left edge; b() is the library's toggle under the name
// the caller uses: it shows the menu when hidden and hides it when shown.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private View menu;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View menu) {
		if (this.menu != null) {
			removeView(this.menu);
		}
		this.menu = menu;
		menu.setVisibility(View.GONE);
		addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	/**
	 * 切换菜单的显示与隐藏
	 */
	public void b() {
		if (menu == null) {
			return;
		}
		// The library slides the content away to reveal the menu; this stub only overlays the
		// menu, with no animation.
		if (menu.getVisibility() == View.VISIBLE) {
			menu.setVisibility(View.GONE);
		} else {
			menu.setVisibility(View.VISIBLE);
			menu.bringToFront();
		}
	}
}
