/*
 * Base for Sherlock preference screens. onCreate sets the SkinManager theme before super.onCreate,
 * locks portrait, caches the application and an AQuery, and registers with AppManager; onDestroy
 * removes it again. The HOME key is consumed, and unlike the other two bases the status bar is not
 * tinted.
 */
package com.welvitor.app.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.androidquery.AQuery;
import com.welvitor.app.AppContext;
import com.welvitor.app.AppManager;
import com.welvitor.app.common.SkinManager;

import org.codehaus.jackson.map.ObjectMapper;

public class BasePreferenceActivity extends SherlockPreferenceActivity
{

	protected AppContext		app;
	protected AQuery			query;
	/**
	 * Separate mapper with no configuration, so it keeps Jackson's default of failing on unknown
	 * properties.
	 */
	protected static ObjectMapper	mapper	= new ObjectMapper();

	/**
	 * Built from BaseActivity's class name, so this class logs under the same tag as BaseActivity.
	 */
	private static final String logTag = BaseActivity.class.getName();


	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(logTag, "Call onCreate method ");
		int themeId = new SkinManager(this).getCurrentTheme();
		Log.e(logTag, "Call themes：" + themeId);
		this.setTheme(themeId);
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		app = (AppContext) this.getApplication();
		query = new AQuery(this);
		AppManager.getInstance().pushActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_HOME)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes this activity from AppManager, balancing pushActivity in onCreate.
		AppManager.getInstance().finishActivity(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

}
