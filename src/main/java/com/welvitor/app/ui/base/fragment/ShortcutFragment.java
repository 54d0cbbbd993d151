/*
 * Shows the staff's menus grouped by catalog in an expandable list and opens a menu when one of
 * its child rows is tapped. In onCreate the session supplies the staff and job ids. ensureList
 * then loads the catalogs and, for each one, its menus, and builds the adapter from these two
 * parallel lists. onCreateView wraps the list view made by the superclass inside this fragment's
 * own layout.
 */
package com.welvitor.app.ui.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.welvitor.app.AppContext;
import com.welvitor.app.adapter.base.ShortcutExpandableAdapter;
import com.welvitor.app.bean.base.AppMenu;
import com.welvitor.app.bean.base.AppMenuCatalog;
import com.welvitor.app.bean.base.AppMenuConfig;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.MenuHelper;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷面板碎片类
 */
public class ShortcutFragment extends ExpandableListFragment {

	private static final String TAG = ShortcutFragment.class.getSimpleName();

	private Activity activity;
	private AppContext appContext;
	private Session session;

	// 存储组数据列表对应的扩展适配器
	private List<AppMenuCatalog> catalogs = new ArrayList<AppMenuCatalog>();
	// 存储子视图数据列表对应的扩展适配器
	private List<List<AppMenu>> menusByCatalog = new ArrayList<List<AppMenu>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "call onCreate() method");
		super.onCreate(savedInstanceState);

		this.activity = this.getActivity();
		// The application object is cast to AppContext to reach the session that ensureList reads
		// ids from.
		this.appContext = (AppContext) this.activity.getApplication();
		this.session = this.appContext.getSession();

		// Runs once per onCreate and sets the inherited adapter before any view is created.
		this.ensureList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.shortcut_fragment, container, false);
		// The superclass's view is appended as the last child of the inflated LinearLayout.
		view.addView(super.onCreateView(inflater, container, savedInstanceState));

		return view;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		Log.d(TAG, "Call onChildClick() method on groupPos :" + groupPosition
				+ ", childPos: " + childPosition);

		// groupPosition indexes menusByCatalog because ensureList adds one menu list per catalog,
		// in catalog order. childPosition then picks the menu within that list.
		List<AppMenu> menus = this.menusByCatalog.get(groupPosition);
		Long menuId = menus.get(childPosition).getMenuId();
		AppMenuConfig menu = AppContext.appDatabase.getMenuConfig(menuId);
		MenuHelper.openMenu(this.activity, new Bundle(), menu);

		// Returning true marks the click as handled.
		return true;
	}

	private void ensureList() {
		Log.d(TAG, "Call initData() call");
		Long staffId = this.session.getStaffInfo().getStaffId();
		Long jobId = this.session.getCurrentJob().getJobId();

		List<AppMenuCatalog> catalogs = AppContext.appDatabase.getMenuCatalogs(
				staffId, jobId);
		// Appends to the field list, so group order is the order returned by getMenuCatalogs.
		this.catalogs.addAll(catalogs);

		for (int i = 0; i < catalogs.size(); i++) {
			Long menuCatalogId = catalogs.get(i).getMenuCatalogId();
			List<AppMenu> menuList = AppContext.appDatabase
					.getMenus(menuCatalogId, staffId, jobId);
			this.menusByCatalog.add(menuList);
		}

		this.adapter = new ShortcutExpandableAdapter(this.activity,
				this.catalogs, this.menusByCatalog);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View view,
			int groupPosition, long id) {
		Log.d(TAG, "Call onGroupClick() method");
		return super.onGroupClick(parent, view, groupPosition, id);
	}

}
