/*
 * Displays material items read-only, each row showing the icon, name and count from
 * MyAdapterMatertialItem. The holder is kept in the row's tag and reused only when the id check in
 * getView passes.
 */
package com.welvitor.app.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.app.bean.base.MyAdapterMatertialItem;
import com.welvitor.app_hn.R;

import java.util.List;

public class MaterialListAdapter extends BaseAdapter {

	private Context context;

	private List<MyAdapterMatertialItem> items;

	private LayoutInflater inflater;

	public MaterialListAdapter(Context context, List<MyAdapterMatertialItem> items) {
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyAdapterMatertialItem item = this.items.get(position);

		MaterialItemViewHolder holder;
		
		// A recycled view is reused only if its id equals more_list_lv; any other view, and a null
		// one, leads to a fresh material_item inflation with a new holder.
		if (convertView == null || convertView.getId() != R.id.more_list_lv) {
			holder = new MaterialItemViewHolder();

			convertView = inflater.inflate(R.layout.material_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.micon);
			holder.name = (TextView) convertView.findViewById(R.id.mname);
			holder.count = (TextView) convertView.findViewById(R.id.mcount);
		} else {
			holder = (MaterialItemViewHolder) convertView.getTag();
		}

		holder.icon.setImageResource(item.getDrawableId());
		holder.name.setText(item.getName());
		holder.count.setText(item.getCount());
		// The holder is stored after binding so that the reuse path can fetch it from the tag when
		// the view comes back.
		convertView.setTag(holder);

		return convertView;
	}

	
	class MaterialItemViewHolder {
		ImageView icon;
		TextView name;
		TextView count;
	}
}
