/*
 * Shows the app list screen: sets the layout, replaces the action bar with a custom title view,
 * and adds a ListViewFragment to the container.
 */
package com.welvitor.app.app_download.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.welvitor.app.app_download.ui.fragment.ListViewFragment;
import com.welvitor.app.ui.BaseFragmentActivity;
import com.welvitor.app.util.ActionBarHolder;
import com.welvitor.app_hn.R;

/**
 * 应用下载列表界面，内容由ListViewFragment显示
 */
public class AppListActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_download_list);
		setupActionBar();

		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would place a second list in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.app_download_container, new ListViewFragment())
					.commit();
		}
	}

	// 标题栏：左边返回，右边刷新按钮由ListViewFragment设置
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		View customView = getLayoutInflater().inflate(R.layout.action_bar_title, null);
		// The view is inflated with no parent, so it needs explicit layout parameters.
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Showing only the custom view hides the default title and home icon.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) customView.findViewById(android.R.id.title)).setText("应用列表");
		customView.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ActionBarHolder.setActionBar(actionBar);
	}
}
