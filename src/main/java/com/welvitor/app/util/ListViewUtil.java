/*
 * Sets a ListView's height to the sum of its rows so it can sit inside another scrolling container
 * without scrolling itself.
 */
package com.welvitor.app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {
	/**  
	 * 动态设置listview的高度  （针对LisView的高度会随着每一项child的布局数量不同而发生变化）
	 * @param listView  
	 */  
	public static void setListViewHeightBasedOnChildren(ListView listView) {   
		ListAdapter listAdapter = listView.getAdapter();   
		  
		if (listAdapter == null)   
		    return;   
		int totalHeight = 0;   
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {  
		    View listItem = listAdapter.getView(i, null, listView);   
		    // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
		    listItem.measure(0, 0);  
		    totalHeight += listItem.getMeasuredHeight();   
		}  
		  
		ViewGroup.LayoutParams params = listView.getLayoutParams();   
		// Adds one divider between each pair of rows. Example: three rows of 100 px with 2 px
		// dividers give 304 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));   
		listView.setLayoutParams(params);   
	}   
}
