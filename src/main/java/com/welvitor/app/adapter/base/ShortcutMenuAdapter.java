/*
 * Lists shortcut menus, each row showing a catalog name above a menu name. The list comes from the
 * constructor or setShortcuts and is read by position in getView; getShortcuts hands back that
 * same list object.
 */
package com.welvitor.app.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.app.bean.base.ShortcutMenuEx;
import com.welvitor.app_hn.R;

import java.util.Collections;
import java.util.List;

public class ShortcutMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<ShortcutMenuEx> shortcuts;

	public ShortcutMenuAdapter(Context context, List<ShortcutMenuEx> shortcuts) {
		 this.context = context;
		 this.shortcuts = shortcuts;
		 this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return shortcuts.size();
	}

	@Override
	public Object getItem(int position) {
		return shortcuts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ShortcutViewHolder {
		ImageView icon;
		TextView catalogNameView;
		TextView menuNameView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ShortcutMenuEx menu = shortcuts.get(position);
		 ShortcutViewHolder holder;
		    
		 // A passed-in row is reused only when its id matches R.id.shortcut2_list_lv; any other
		 // convertView, or none, leads to a freshly inflated row with a new holder.
		 if (convertView != null && convertView.getId() == R.id.shortcut2_list_lv) {
			 holder = (ShortcutViewHolder)convertView.getTag();
		 }else {
			 holder = new ShortcutViewHolder();
			 convertView = inflater.inflate(R.layout.shortcut2_item, null);			 
			 //左边图标
			 holder.icon = (ImageView)convertView.findViewById(R.id.shortcut2_item_icon);
			 holder.catalogNameView = (TextView)convertView.findViewById(R.id.shortcut2_item_title1);
			 holder.menuNameView = (TextView)convertView.findViewById(R.id.shortcut2_item_title2);
		 }
		    
		 holder.catalogNameView.setText(menu.getCatalogName());
		 holder.menuNameView.setText(menu.getMenuName());
		 
		 // Re-tagging on both paths keeps the holder attached to the row returned.
		 convertView.setTag(holder);
		 return convertView;
	}

	public List<ShortcutMenuEx> getShortcuts() {
		return shortcuts;
	}

	public void setShortcuts(List<ShortcutMenuEx> shortcuts) {		
		if(shortcuts == null)
		{
			// A null argument becomes the shared immutable empty list, so getCount returns 0 and
			// adding through getShortcuts would throw UnsupportedOperationException.
			shortcuts = Collections.emptyList();
		}
		this.shortcuts = shortcuts;
	}

}
