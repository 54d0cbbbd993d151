/*
 * Shows the preferences screen under the user's saved skin theme and moves the preference ListView
 * into a custom layout. It also keeps one "keep username" checkbox in step with a flag stored in a
 * separate private preferences file. onCreate applies the theme and inflates the preference XML,
 * then setupContent rebuilds the view tree and wires the checkbox. loadKeepUsername sets the
 * checkbox's starting state, and saveKeepUsername writes it back on every click.
 */
package com.welvitor.app.ui.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvitor.app.common.SkinManager;
import com.welvitor.app.ui.BasePreferenceActivity;
import com.welvitor.app_hn.R;

/**
 * Android APK设置主页面类
 * 
 */
public class SettingsActivity extends BasePreferenceActivity {

	private Resources resources;

	private SharedPreferences prefs;

	private CheckBoxPreference keepUsernamePref;

	public static int defaultTheme = R.style.Theme_EBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and before any view is inflated, or the skin
		// would not apply to this screen's views.
		SkinManager sm = new SkinManager(this);
		int themeId = sm.getCurrentTheme();
		setTheme(themeId);
		
		Log.e("SettingsActivity", "Call themes：" + themeId);
		super.onCreate(savedInstanceState);
		resources = getResources();
		addPreferencesFromResource(R.xml.preferences);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setupContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化并设置页面所有控件内容
	 */
	private void setupContent() {
		setTitle(R.string.settings);
		ListView preferenceListView = getListView();
		preferenceListView.setBackgroundColor(Color.TRANSPARENT);
		preferenceListView.setCacheColorHint(Color.TRANSPARENT);// 默认背景黑色
		// A View can have only one parent, so the list is removed from its default container
		// before it is added under setting_content; adding it first would throw.
		ViewGroup listViewParent = (ViewGroup) preferenceListView.getParent();
		listViewParent.removeView(preferenceListView);

		LayoutInflater inflater = getLayoutInflater();
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.settings, null);
		ViewGroup customLayoutBody = (ViewGroup) root
				.findViewById(R.id.setting_content);
		customLayoutBody.addView(preferenceListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		setContentView(root);

		keepUsernamePref = (CheckBoxPreference) findPreference("prefKeepUsername");
		// The checkbox's shown state comes from the named preferences file, not from what the
		// preference framework stored for prefKeepUsername, so the two are brought in line each
		// time the screen is created.
		boolean isChecked = loadKeepUsername();
		keepUsernamePref.setChecked(isChecked);
		if (isChecked) {
			keepUsernamePref.setSummary(resources
					.getString(R.string.already_keep_username));
		} else {
			keepUsernamePref.setSummary(resources
					.getString(R.string.blank_string));
		}
		// 点击赋值
		keepUsernamePref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						boolean result = true;

						// A CheckBoxPreference toggles itself before the click listener runs, so
						// isChecked already holds the new value that gets saved.
						if (keepUsernamePref.isChecked()) {
							saveKeepUsername(true);
							keepUsernamePref
									.setSummary(resources
											.getString(R.string.already_keep_username));
						} else {
							saveKeepUsername(false);
							keepUsernamePref
									.setSummary(resources
											.getString(R.string.blank_string));
						}

						// Returning true reports the click as handled.
						return result;
					}
				});

		// 设置 actionbar title
		getSupportActionBar().setTitle(R.string.settings);
	}

	/**
	 * 记住用户姓名
	 * 
	 * @param isKeep
	 */
	private void saveKeepUsername(boolean isKeep) {
		// Written to the preferences_key file rather than the default preferences, which is where
		// loadKeepUsername reads it back.
		SharedPreferences userInfoPrefrences = getSharedPreferences(
				resources.getString(R.string.preferences_key),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfoPrefrences.edit();
		editor.putBoolean(resources.getString(R.string.preferences_keep_username), isKeep);
		// commit writes synchronously on the UI thread; its success result is ignored.
		editor.commit();
	}

	private boolean loadKeepUsername() {
		SharedPreferences userInfoPrefrences = getSharedPreferences(resources.getString(R.string.preferences_key), 
				Context.MODE_PRIVATE);
		// Defaults to false when the flag was never saved.
		return userInfoPrefrences.getBoolean(resources.getString(R.string.preferences_keep_username), false);
	}

}
