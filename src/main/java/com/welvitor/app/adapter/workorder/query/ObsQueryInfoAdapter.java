/*
 * Binds a list of string maps to list rows, one map per row, showing each map's LogTime,
 * OperateType and LogReason values in three text views. getView inflates a row only when no
 * recycled one is offered and caches its views in a ViewHolder kept as the row's tag. addItems and
 * clearItems edit the backing list and call notifyDataSetChanged so the view redraws.
 */
package com.welvitor.app.adapter.workorder.query;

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

public class ObsQueryInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private Context context;
	ViewHolder lastHolder;

	public ObsQueryInfoAdapter(Context context, List<Map<String, String>> items) {
		super();
		this.context = context;

		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null list leaves the empty default in place. Otherwise the caller's own list object is
		// kept, so addItems and clearItems change that same list.
		if (items == null) {
			return;
		}
		this.items = items;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.obs_queryinfo_item, null);

			holder = new ViewHolder();
			// Only rows built here update lastHolder, so it refers to the most recently inflated
			// row, not the most recently bound one.
			lastHolder = holder;
			convertView.setTag(holder);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.time_tv);

			holder.operateTypeTv = (TextView) convertView
					.findViewById(R.id.tvName);
			holder.logReasonTv = (TextView) convertView
					.findViewById(R.id.log_tv);

		} else {
			// A recycled row already carries its holder as its tag, so the findViewById lookups
			// are not repeated.
			holder = (ViewHolder) convertView.getTag();

		}

		// Every bind rewrites all three texts, because a recycled row may still show the values of
		// another position.
		final Map<String, String> item = this.items.get(position);

		holder.timeTv.setText(item.get("LogTime"));
		holder.operateTypeTv.setText(item.get("OperateType"));
		holder.logReasonTv.setText(item.get("LogReason"));
		

		return convertView;
	}

	public synchronized void addItems(List<Map<String, String>> items) {
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}

	public synchronized void clearItems() {
		this.items.clear();
		this.notifyDataSetChanged();
	}


	public class ViewHolder {

		TextView timeTv;
		TextView operateTypeTv;
		TextView logReasonTv;
	
	}



}
