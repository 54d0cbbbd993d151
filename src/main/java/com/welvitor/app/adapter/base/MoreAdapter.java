/*
 * Lists the entries of a "more" menu, each with an icon, a title and a subtitle taken from
 * MyAdapterExItem. Resources are fetched once in the constructor and used to force the title
 * colour on every bind.
 */
package com.welvitor.app.adapter.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.app.bean.base.MyAdapterExItem;
import com.welvitor.app_hn.R;

import java.util.List;

public class MoreAdapter extends BaseAdapter {

	private Context context;

	private List<MyAdapterExItem> items;

	private LayoutInflater inflater;
	
	/**
	 * Cached from the context at construction so getView need not look it up for each row.
	 */
	private Resources resources;

	public MoreAdapter(Context context, List<MyAdapterExItem> items) {
		this.context = context;
		this.items = items;
		this.resources = this.context.getResources();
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
		final MyAdapterExItem item = this.items.get(position);

		MoreViewHolder holder;
		
		// The same reuse rule applies: only a view whose id is more_list_lv is recycled; otherwise
		// the row is inflated anew with a new holder.
		if (convertView == null || convertView.getId() != R.id.more_list_lv) {
			holder = new MoreViewHolder();

			convertView = inflater.inflate(R.layout.more_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.more_item_icon);
			holder.title = (TextView) convertView.findViewById(R.id.more_item_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.more_item_subtitle);
		} else {
			holder = (MoreViewHolder) convertView.getTag();
		}

		holder.icon.setImageResource(item.getDrawableId());
		holder.title.setText(item.getTextStr());
		// Set on each bind, so a recycled row always shows a black title whatever colour it had
		// before.
		holder.title.setTextColor(resources.getColor(R.color.black));
		holder.subtitle.setText(item.getSubtextStr());
		convertView.setTag(holder);
		
		return convertView;
	}

	
	class MoreViewHolder {
		ImageView icon;
		TextView title;
		TextView subtitle;
	}
}
