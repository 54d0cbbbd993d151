/*
 * Turns a list of string maps into rows that each show four values: device code, device name,
 * device port and address, read from the keys "DeviceCode", "DeviceName", "DevicePort" and "Addr".
 * The caller's list, or an empty one if null is passed, backs the rows. getView reuses recycled
 * views through a holder stored as the view tag, and addItems appends more maps and triggers a
 * redraw.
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

public class LightQueryAdapter extends BaseAdapter {

	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private AppContext appContext;
	private Session session;
	private Context context;
	private LayoutInflater inflater;
	private Handler handler;
	private GestureDetector gestureDetector;

	LightQueryHolder lastHolder;
	private Resources resources;

	public LightQueryAdapter(Context context, AppContext appContext,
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
		// The list is kept by reference, not copied, so appends through addItems also change the
		// caller's list.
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

		LightQueryHolder holder = null;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.res_light_query_item, null);

			holder = new LightQueryHolder();
			// Points to the holder from the latest inflation; recycled rows leave it unchanged.
			lastHolder = holder;

			convertView.setTag(holder);

			holder.deviceCodeTv = (TextView) convertView.findViewById(R.id.deviceCode_tv); 
			holder.deviceNameTv = (TextView) convertView.findViewById(R.id.deviceName_tv);
			holder.devicePortTv = (TextView) convertView.findViewById(R.id.devicePort_tv);
			holder.addrTv = (TextView) convertView.findViewById(R.id.addr_tv);

		} else {
			// Recycled views come from this method, so the tag is always a LightQueryHolder.
			holder = (LightQueryHolder)convertView.getTag();
		}

		// Each list element must be a non-null map; a missing key gives null, which shows as empty
		// text.
		Map<String, String> item = items.get(position);
		String deviceCode = item.get("DeviceCode");
		String deviceName = item.get("DeviceName");
		String devicePort = item.get("DevicePort");
		String addr = item.get("Addr");
		
		holder.deviceCodeTv.setText(deviceCode);
		holder.deviceNameTv.setText(deviceName);
		holder.devicePortTv.setText(devicePort);
		holder.addrTv.setText(addr);

		return convertView;
	}

	
	/**
	 * Appends to the shared backing list and notifies the list view to rebind; a null list throws
	 * from addAll.
	 */
	public synchronized void addItems(List<Map<String, String>> list) {
		this.items.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Keeps the four text views of one row so rebinding skips findViewById.
	 */
	public class LightQueryHolder {
		TextView deviceCodeTv;
		TextView deviceNameTv;
		TextView devicePortTv;
		TextView addrTv;

	}


}
