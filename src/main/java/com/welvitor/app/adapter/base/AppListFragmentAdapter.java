/*
 * Supplies one ViewPager page per menu catalog, paired with a page indicator through
 * IconPagerAdapter. getItem builds an AppListGridFragment from the catalog's id, getPageTitle
 * reads the catalog name, and getCount follows the list size. updateCatalogs refills the list in
 * place and notifies the pager.
 */
package com.welvitor.app.adapter.base;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.viewpagerindicator.IconPagerAdapter;
import com.welvitor.app.bean.base.AppMenuCatalog;
import com.welvitor.app.ui.base.fragment.AppListGridFragment;

import java.util.ArrayList;
import java.util.List;

public class AppListFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	private List<AppMenuCatalog> catalogs = new ArrayList<AppMenuCatalog>();
	
	private FragmentManager fragmentManager;
	
	private Activity activity;

	public AppListFragmentAdapter(FragmentManager supportFragmentManager,
			Activity activity, List<AppMenuCatalog> catalogs) {
		super(supportFragmentManager);
		// The caller's list is kept, not copied, so updateCatalogs later clears and refills that
		// same list object.
		this.catalogs = catalogs;
		
		this.fragmentManager = supportFragmentManager;
		this.activity = activity;
	}

	/**
	 * FragmentPagerAdapter calls this only when no fragment exists yet for the position; the
	 * fragment receives just the catalog id, not the catalog object.
	 */
	@Override
	public Fragment getItem(int position) {
		// position可以看作数据所在catalogs中的索引
		AppMenuCatalog catalog = catalogs.get(position);
		Long catalogId = catalog.getMenuCatalogId();
		
		Log.d("AppListFragmentAdapter", "为"+catalog.getCatalogName()+"创建Fragment");

		// 调用AppListGridFragment.java 中的方法 ，参数为菜单目录ID
		return AppListGridFragment.newInstance(catalogId);
	}

	// 值显示在catalogs中的内容
	@Override
	public CharSequence getPageTitle(int position) {
		return catalogs.get(position).getCatalogName();
	}

	@Override
	public int getCount() {
		return catalogs.size();
	}

	/**
	 * Returns 0 for every page, so the indicator gets no icon resource.
	 */
	@Override
	public int getIconResId(int position) {
		return 0;
	}

	public void updateCatalogs(List<AppMenuCatalog> catalogs) {
		this.catalogs.clear();
		this.catalogs.addAll(catalogs);
		notifyDataSetChanged();
	}
	 
	@Override
	public Parcelable saveState() {
		return super.saveState();
	}
}
