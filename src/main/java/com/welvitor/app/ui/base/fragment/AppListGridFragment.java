/*
 * Shows the menus of one catalog as a grid. newInstance stores the catalog id in the arguments,
 * onCreate reads it back, and onCreateView loads from the local database the menus for that
 * catalog and the session's staff and current job. Placeholder entries fill out the last row, and
 * clicks on real entries open the menu's configuration through MenuHelper.
 */
package com.welvitor.app.ui.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.welvitor.app.AppContext;
import com.welvitor.app.adapter.base.AppMenuAdapter;
import com.welvitor.app.bean.base.AppMenu;
import com.welvitor.app.bean.base.AppMenuConfig;
import com.welvitor.app.common.MenuHelper;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表中一个菜单分类的页面，以网格显示该分类下的菜单
 */
public class AppListGridFragment extends BaseFragment {

	private static final String TAG = AppListGridFragment.class.getSimpleName();

	private static final String MENU_CATALOG_ID = "menuCatalogId";

	// 占位菜单的名称，见AppMenuAdapter
	private static final String SPACE_HOLD = "spaceHold";

	private Activity activity;

	private Long menuCatalogId;

	private GridView gridView;

	private AppMenuAdapter adapter;

	/**
	 * 创建指定菜单分类的页面
	 * 
	 * @param menuCatalogId
	 *            菜单分类ID
	 */
	public static AppListGridFragment newInstance(Long menuCatalogId) {
		AppListGridFragment fragment = new AppListGridFragment();
		Bundle args = new Bundle();
		// putLong takes a primitive, so a null menuCatalogId throws here.
		args.putLong(MENU_CATALOG_ID, menuCatalogId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "call onCreate() method");
		super.onCreate(savedInstanceState);

		this.activity = this.getActivity();
		this.menuCatalogId = this.getArguments().getLong(MENU_CATALOG_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "call onCreateView() method, menuCatalogId: " + this.menuCatalogId);
		View view = inflater.inflate(R.layout.app_list_grid_fragment, container, false);
		this.gridView = (GridView) view.findViewById(R.id.app_list_grid);

		// 当前员工、岗位下该分类的菜单
		Long staffId = SessionManager.getInstance().getStaffId();
		Long jobId = SessionManager.getInstance().getCurrentJobId();
		// Copied into a new list so that the padding below adds only to this copy.
		List<AppMenu> menus = new ArrayList<AppMenu>(AppContext.appDatabase.getMenus(
				this.menuCatalogId, staffId, jobId));

		// 最后一行图标不足时用占位菜单补齐
		int columns = this.gridView.getNumColumns();
		// A column count of zero or less skips padding, which also keeps the modulo from dividing
		// by zero. Example: 7 menus in 4 columns get one placeholder, making 8.
		if (columns > 0) {
			while (menus.size() % columns != 0) {
				AppMenu spaceHold = new AppMenu();
				spaceHold.setMenuName(SPACE_HOLD);
				menus.add(spaceHold);
			}
		}

		this.adapter = new AppMenuAdapter(this.activity, menus, AppContext.imageCache);
		this.gridView.setAdapter(this.adapter);
		this.gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppMenu appMenu = (AppMenu) AppListGridFragment.this.adapter.getItem(position);
				// Placeholders carry only a name, so clicks on them are ignored before any
				// database lookup.
				if (SPACE_HOLD.equals(appMenu.getMenuName())) {
					return;
				}
				// The configuration is looked up by menu id at click time, not when the grid is
				// built.
				AppMenuConfig menu = AppContext.appDatabase.getMenuConfig(appMenu.getMenuId());
				MenuHelper.openMenu(AppListGridFragment.this.activity, new Bundle(), menu);
			}
		});

		return view;
	}
}
