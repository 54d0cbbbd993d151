/*
 * Base for fragment-hosting Sherlock activities, with the same setup as the plain activity base
 * but none of its helpers. onCreate applies the SkinManager theme, tints the status bar, locks
 * portrait, caches the application, an AQuery and the resources, and registers with AppManager;
 * onDestroy removes it again. The HOME key is consumed.
 */
package com.welvitor.app.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.androidquery.AQuery;
import com.welvitor.app.AppContext;
import com.welvitor.app.AppManager;
import com.welvitor.app.util.StatusBarUtil;
import com.welvitor.app.common.SkinManager;
import com.welvitor.app_hn.R;

import org.codehaus.jackson.map.ObjectMapper;

public class BaseFragmentActivity extends SherlockFragmentActivity {


	public static int themeResId = R.style.Theme_EBiz;
	/**
	 * Its own mapper with no configuration, so it keeps Jackson's default of failing on unknown
	 * properties.
	 */
	protected static ObjectMapper mapper = new ObjectMapper();
    protected AppContext app;
    protected AQuery query;

	private static final String logTag = BaseFragmentActivity.class.getName();
	private Resources res;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	protected void onCreate(Bundle savedInstanceState) {

		// setTheme runs after super.onCreate here, so the theme applies only to views inflated
		// after this method returns.
		super.onCreate(savedInstanceState);

		StatusBarUtil.setStatusBarColor(this,R.color.colorPrimary);
		int themeId = new SkinManager(this).getCurrentTheme();
		this.setTheme(themeId);
		Log.e(logTag, "Call themes：" + themeId);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		app = (AppContext) this.getApplication();
		query = new AQuery(this);
		res = this.getResources();
		AppManager.getInstance().pushActivity(this);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances pushActivity in onCreate.
		AppManager.getInstance().finishActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
