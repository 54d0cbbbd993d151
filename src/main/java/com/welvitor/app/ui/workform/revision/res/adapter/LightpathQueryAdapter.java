/*
 * Binds a list of string maps to rows with two text views, filled from the keys "DeviceCode" and
 * "DeviceName". The caller's list backs the rows, or an empty list if null is passed. A holder set
 * as the view tag lets recycled rows skip view lookups, and addItems appends maps and asks the
 * list to redraw.
 */
package com.welvitor.app.ui.workform.revision.res.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LightpathQueryAdapter extends BaseAdapter {

	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private AppContext appContext;
	private Session session;
	private Context context;
	private LayoutInflater inflater;
	private Handler handler;
	private GestureDetector gestureDetector;

	LightpathQueryHolder lastHolder;
	private Resources resources;

	public LightpathQueryAdapter(Context context, AppContext appContext,
			List<Map<String, String>> list, Handler handler,
			GestureDetector gestureDetector) {
		super();
		this.context = context;
		this.appContext = appContext;
		this.session = this.appContext.getSession();
		this.handler = handler;
		this.gestureDetector = gestureDetector;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is shared, not copied, so appends here also show up in the caller's list.
		if (list != null) {
			this.items = list;
		}
		initResources();
	}

	private void initResources() {
		this.resources = context.getResources();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LightpathQueryHolder holder = null;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.res_lightpath_query_item, null);

			holder = new LightpathQueryHolder();
			// Only newly inflated rows update this, so it holds the most recently created holder.
			lastHolder = holder;

			convertView.setTag(holder);

			holder.deviceCodeTv = (TextView) convertView.findViewById(R.id.deviceCode_tv); 
			holder.deviceNameTv = (TextView) convertView.findViewById(R.id.deviceName_tv);

		} else {
			// The tag was set by this method when the view was inflated, so the cast holds.
			holder = (LightpathQueryHolder)convertView.getTag();
		}

		// A null element would fail here, as it is used without a check; a missing key gives null,
		// which shows as empty text.
		Map<String, String> item = items.get(position);
		String deviceCode = item.get("DeviceCode");
		String deviceName = item.get("DeviceName");
		 
		holder.deviceCodeTv.setText(deviceCode);
		holder.deviceNameTv.setText(deviceName);

		return convertView;
	}

	
	/**
	 * Adds to the end of the shared list and notifies observers so visible rows are rebound;
	 * passing null throws.
	 */
	public synchronized void addItems(List<Map<String, String>> list) {
		this.items.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Keeps the two text views of a row across recycling.
	 */
	public class LightpathQueryHolder {
		TextView deviceCodeTv;
		TextView deviceNameTv;

	}


}
