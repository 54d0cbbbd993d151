/*
 * Shows rows of code, serial and address text taken from the keys "code", "serial" and "address"
 * of each map. The list starts empty, and addItems is the only way to fill it, after which the
 * list is told to redraw. Row views are recycled through a holder stored in each view's tag.
 */
package com.welvitor.app.ui.workform.revision.res.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 线路光点列表适配器
 */
public class LineLightpointAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter, unlike the sibling adapters that adopt the caller's list; it starts
	 * with zero rows.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private Context context;
	private LayoutInflater inflater;

	LineLightpointHolder lastHolder;

	/**
	 * Only the context is needed; the layout inflater comes from it.
	 */
	public LineLightpointAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LineLightpointHolder holder = null;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.res_line_lightpoint_item, null);

			holder = new LineLightpointHolder();
			lastHolder = holder;

			convertView.setTag(holder);

			holder.codeTv = (TextView) convertView.findViewById(R.id.codeText); 
			holder.serialTv = (TextView) convertView.findViewById(R.id.serialText);
			holder.addressTv = (TextView) convertView.findViewById(R.id.addressText);

		} else {
			holder = (LineLightpointHolder)convertView.getTag();
		}

		// Each element must be a non-null map; a missing key gives null, which appears as empty
		// text.
		Map<String, String> item = items.get(position);
		
		String code = item.get("code");
		String serial = item.get("serial");
		String address = item.get("address");
		
		holder.codeTv.setText(code);
		holder.serialTv.setText(serial);
		holder.addressTv.setText(address);

		return convertView;
	}

	/**
	 * 对外提供添加资源方法
	 * @param list
	 */
	public synchronized void addItems(List<Map<String, String>> list) {
		// The maps are copied by reference into this adapter's own list, so the caller's list is
		// left unchanged; null throws.
		this.items.addAll(list);
		this.notifyDataSetChanged();
	}

	public class LineLightpointHolder {
		TextView codeTv;
		TextView serialTv;
		TextView addressTv;

	}

}
