/*
 * Hosts five tab pages under a radio group. Each page fragment is created the first time its tab
 * is picked and is afterwards only hidden and shown, so pages keep their state across tab
 * switches. currentTab and the fragments array track which page is visible. Fragment tags tie them
 * back together after the activity is recreated. The push client is also started here for the
 * signed-in staff.
 */
package com.welvitor.app.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.welvitor.app.common.SessionManager;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.ui.BaseFragmentActivity;
import com.welvitor.app.ui.base.fragment.AppListFragment;
import com.welvitor.app.ui.base.fragment.HomeFragment;
import com.welvitor.app.ui.base.fragment.MoreFragment;
import com.welvitor.app.ui.base.fragment.Shortcut2Fragment;
import com.welvitor.app.ui.base.fragment.ShortcutFragment;
import com.welvitor.app_hn.R;

import pushclient.PnClient;

/**
 * 主界面：首页、应用、快捷菜单、我的快捷、更多
 */
public class MainActivity extends BaseFragmentActivity {

	/** 消息推送客户端，退出应用时由AppManager停止 */
	public static PnClient pnClient;

	private static final int[] TAB_IDS = { R.id.main_tab_home, R.id.main_tab_apps,
			R.id.main_tab_shortcut, R.id.main_tab_shortcut2, R.id.main_tab_more };

	private final Fragment[] fragments = new Fragment[TAB_IDS.length];
	/**
	 * -1 means no page is shown yet, so the first showTab hides nothing.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabs);
		getSupportActionBar().setTitle(R.string.app_name);

		// After recreation the fragment manager has already re-added the pages. Finding them by
		// tag refills the array so showTab does not add duplicates, and hiding them all lets the
		// tab check below show just one.
		if (savedInstanceState != null) {
			FragmentTransaction restoreFt = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < TAB_IDS.length; i++) {
				fragments[i] = getSupportFragmentManager().findFragmentByTag("main_tab_" + i);
				if (fragments[i] != null) {
					restoreFt.hide(fragments[i]);
				}
			}
			restoreFt.commit();
		}

		if (pnClient == null) {
			pnClient = new PnClient();
		}
		// Started on every onCreate, including after recreation, with the staff id taken from the
		// session.
		pnClient.start(getApplicationContext(), String.valueOf(SessionManager.getInstance().getStaffId()));

		RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
		// check fires the listener, which calls showTab(0), so the home page is the first one
		// added.
		tabs.check(TAB_IDS[0]);
	}

	private Fragment createFragment(int index) {
		switch (index) {
		case 0:
			return new HomeFragment();
		case 1:
			return new AppListFragment();
		case 2:
			return new ShortcutFragment();
		case 3:
			return new Shortcut2Fragment();
		default:
			return new MoreFragment();
		}
	}

	private void showTab(int index) {
		if (index == currentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			ft.hide(fragments[currentTab]);
		}
		if (fragments[index] == null) {
			fragments[index] = createFragment(index);
			// The tag must match the "main_tab_" lookup in onCreate for restoration to find this
			// page.
			ft.add(R.id.main_content, fragments[index], "main_tab_" + index);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		currentTab = index;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ToastHelper.handleBackKey(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
