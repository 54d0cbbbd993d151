/*
 * Adapts a list of string maps into rows that show six values: device code, name, port, address,
 * customer code and customer name, read from the matching capitalized keys such as "CustCode". The
 * caller's list backs the rows, or an empty list if null is passed. getView inflates a row once
 * and keeps its text views in a holder stored as the view tag, so recycled rows only need their
 * text reset. addItems appends maps and refreshes the list.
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

public class LinkQueryAdapter extends BaseAdapter {

	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private AppContext appContext;
	private Session session;
	private Context context;
	private LayoutInflater inflater;
	private Handler handler;
	private GestureDetector gestureDetector;

	LinkQueryHolder lastHolder;
	private Resources resources;

	public LinkQueryAdapter(Context context, AppContext appContext,
			List<Map<String, String>> list, Handler handler,
			GestureDetector gestureDetector) {
		super();
		this.context = context;
		this.appContext = appContext;
		// appContext must not be null, because getSession is called on it here.
		this.session = this.appContext.getSession();
		this.handler = handler;
		this.gestureDetector = gestureDetector;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (list != null) {
			// Shared by reference, so addItems also grows the caller's list.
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

	/**
	 * Ids equal positions; appending leaves the ids of existing rows unchanged.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LinkQueryHolder holder = null;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.res_link_query_item, null);

			holder = new LinkQueryHolder();
			// Refers to the holder from the most recent inflation, not the most recently bound
			// row.
			lastHolder = holder;

			convertView.setTag(holder);

			holder.deviceCodeTv = (TextView) convertView.findViewById(R.id.deviceCode_tv); 
			holder.deviceNameTv = (TextView) convertView.findViewById(R.id.deviceName_tv);
			holder.devicePortTv = (TextView) convertView.findViewById(R.id.devicePort_tv);
			holder.addrTv = (TextView) convertView.findViewById(R.id.addr_tv);
			holder.custCodeTv = (TextView) convertView.findViewById(R.id.custCode_tv);
			holder.custNameTv = (TextView) convertView.findViewById(R.id.custName_tv);

		} else {
			// Only this method creates the row views, so the tag is always a LinkQueryHolder.
			holder = (LinkQueryHolder)convertView.getTag();
		}

		// The element is used without a null check, so every list element must be a map.
		Map<String, String> item = items.get(position);
		String deviceCode = item.get("DeviceCode");
		String deviceName = item.get("DeviceName");
		String devicePort = item.get("DevicePort");
		String addr = item.get("Addr");
		String custCode = item.get("CustCode");
		String custName = item.get("CustName");

		// All six views are set on every call, so a recycled row shows no values from its previous
		// position; null values show as empty text.
		holder.deviceCodeTv.setText(deviceCode);
		holder.deviceNameTv.setText(deviceName);
		holder.devicePortTv.setText(devicePort);
		holder.addrTv.setText(addr);
		holder.custCodeTv.setText(custCode);
		holder.custNameTv.setText(custName);

		return convertView;
	}


	/**
	 * Appends to the shared list and notifies the list view to rebind rows; passing null throws
	 * from addAll.
	 */
	public synchronized void addItems(List<Map<String, String>> list) {
		this.items.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Keeps the six text views of one row across recycling.
	 */
	public class LinkQueryHolder {
		TextView deviceCodeTv;
		TextView deviceNameTv;
		TextView devicePortTv;
		TextView addrTv;
		TextView custCodeTv;
		TextView custNameTv;

	}


}
