/*
 * Builds Android SimpleAdapter instances from two input shapes: parallel label and key arrays
 * looked up in one map, or a list of row maps cut down to chosen columns. Each method builds new
 * row maps in a new list before creating the adapter.
 */
package com.welvitor.app.adapter.list;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListAdapterFactory {
	
	/**
	 * Makes one row per entry of from: the row's "key" is keys[i] and its "value" is
	 * params.get(from[i]), bound to the first two ids. keys must be at least as long as from, and
	 * a key absent from params gives a null value.
	 */
	public ListAdapter createMapAdapter(Activity activity, int resid, int[] ids, String[] from, String[] keys, HashMap params) {
		
		List<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
		
		int count = from.length;
		
		for (int i = 0; i < count; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("key", keys[i]);
			item.put("value", params.get(from[i]));
			maps.add(item);
		}
		
		return new SimpleAdapter(
				activity,
				maps,
				resid,
				new String[] { "key", "value" },
				ids
		);
		
	}
	
	/**
	 * Copies only the headers columns of each data row, bound to ids in the same order. A row is
	 * skipped only when headers is empty, because a column whose value is null still makes the row
	 * non-empty.
	 */
	public ListAdapter createListAdapter(Activity activity, int resId,  int[] ids, List<String> headers, List<HashMap<String, String>> data) {
		
		List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
		
		int count = data.size();
		int size = headers.size();
		String header;
		for (int i= 0; i < count; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			for (int j = 0; j < size; j++) {
				header = headers.get(j);
				item.put(header, data.get(i).get(header));
			}
			if (!item.isEmpty()) {
				maps.add(item);
			}
		}
		
		return new SimpleAdapter(
				activity,
				maps,
				resId,
				headers.toArray(new String[0]),
				ids
		);
		
	}
	
	
	

}
