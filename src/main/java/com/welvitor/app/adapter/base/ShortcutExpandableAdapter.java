/*
 * Drives an expandable list in which each menu catalog is a group and its shortcut menus are the
 * children, each row showing only a name. The two lists are parallel: the group at position i
 * takes its children from entry i of the nested list, so that list needs at least as many entries
 * as there are catalogs. Either list may be null, in which case an empty one is used. Rows are
 * rebuilt or reused depending on a view id check in getGroupView and getChildView, and the holder
 * is stored back in the tag each time.
 */
package com.welvitor.app.adapter.base;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.app.bean.base.AppMenu;
import com.welvitor.app.bean.base.AppMenuCatalog;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;

public class ShortcutExpandableAdapter extends BaseExpandableListAdapter {
	private static final String logTag = ShortcutExpandableAdapter.class.getSimpleName();
	
	private LayoutInflater inflater;
	private Context context;
	private List<AppMenuCatalog> menuCatalogs = new ArrayList<AppMenuCatalog>();
	/**
	 * Outer index is the group position, inner index the child position within that group.
	 */
	private List<List<AppMenu>> shortcutMenus = new ArrayList<List<AppMenu>>();

	public ShortcutExpandableAdapter(Context context, 
			List<AppMenuCatalog> menuCatalogs,
			List<List<AppMenu>> shortcutMenus) {
		this.context = context;
		if (menuCatalogs != null) {
			this.menuCatalogs = menuCatalogs;
		}
		if (shortcutMenus != null) {
			this.shortcutMenus = shortcutMenus;
		}
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.d(logTag, "mMenuCatalogList size: " + this.menuCatalogs.size());
		Log.d(logTag, "mShortcutMenuList size: " + this.shortcutMenus.size());
	}

	@Override
	public int getGroupCount() {
		return menuCatalogs.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws IndexOutOfBoundsException if there are fewer entry lists than catalogs.
		int size = shortcutMenus.get(groupPosition).size();
		Log.d(logTag, "Group: " + groupPosition + "'s size: " + size);
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the catalog name string rather than the AppMenuCatalog object; getChild likewise
		// returns the menu name.
		return menuCatalogs.get(groupPosition).getCatalogName();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return shortcutMenus.get(groupPosition).get(childPosition).getMenuName();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	private static class GroupViewHolder {
		ImageView icon;
		TextView nameView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, 
			View convertView, ViewGroup parent) {
		Log.d(logTag, "Call getGroupView() method");
		
		//获取menuCatalogs列表的第groupPosition个AppMenuCatalog对象
		AppMenuCatalog menuCatalog = menuCatalogs.get(groupPosition);
		//convertView不可复用时重新加载布局，并获取其中的两个子控件
		GroupViewHolder holder = null;
		// A new row and holder are made unless convertView exists and its id equals 0xFF0003; only
		// then is the holder read back from the tag.
		if (convertView == null || convertView.getId() != 0xFF0003) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.shortcut_group_item, null);
			//左边图标
			holder.icon = (ImageView)convertView.findViewById(R.id.shortcut_group_row_icon_iv);
			holder.nameView = (TextView)convertView.findViewById(R.id.shortcut_group_row_name_tv);
		}else {
			//converView可复用，则从setTag得到的值获取
			holder = (GroupViewHolder)convertView.getTag();
		}
		
		holder.nameView.setText(menuCatalog.getCatalogName());
		// Setting the tag on both paths keeps the holder attached to the row whichever branch
		// built it.
		convertView.setTag(holder);
		return convertView;
	}

	private static class ChildViewHolder {
		ImageView icon;
		TextView nameView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, 
			boolean isLastChild, View convertView, ViewGroup parent) {
		Log.d(logTag, "Call getChildView() method");
		AppMenu shortcutMenu = shortcutMenus.get(groupPosition).get(childPosition);
		
		ChildViewHolder holder = null;
		// Same reuse rule as for group rows: only a convertView whose id is 0xFF0003 is reused.
		if (convertView == null || convertView.getId() != 0xFF0003) {			 
			holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.shortcut_child_item, null);
		//左边图标
			holder.icon = (ImageView)convertView.findViewById(R.id.shortcut_child_row_icon_iv);
			holder.nameView = (TextView)convertView.findViewById(R.id.shortcut_child_row_name_tv);
		}else {
			holder = (ChildViewHolder)convertView.getTag();
		}
		holder.nameView.setText(shortcutMenu.getMenuName());
		convertView.setTag(holder);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
