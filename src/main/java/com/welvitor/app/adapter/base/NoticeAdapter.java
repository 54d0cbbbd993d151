/*
 * Feeds a list view with notices, one row showing each notice's title, content and time. The
 * constructor keeps the caller's list, or its own empty list when given null; addNotices prepends
 * to that same list and redraws, and getView reads it by position.
 */
package com.welvitor.app.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.app.bean.base.AppNotice;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Once the constructor replaces it, the adapter and its caller share one list object, so
	 * addNotices also changes the caller's list.
	 */
	private List<AppNotice> notices = new ArrayList<AppNotice>();

	public NoticeAdapter(Context context, List<AppNotice> notices) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (notices != null) {
			this.notices = notices;
		}
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class NoticeViewHolder {
		TextView titleView;
		TextView contentView;
		TextView timeView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notification_item_for_home_page, null);
			holder = new NoticeViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (NoticeViewHolder) convertView.getTag();
		}

		// Each text view is looked up afresh on every call, so the holder only keeps the latest
		// references.
		holder.titleView = (TextView) convertView.findViewById(R.id.notifi_title_tv);
		holder.titleView.setText(notices.get(position).getTitle());
		holder.contentView = (TextView) convertView.findViewById(R.id.notifi_content_tv);
		holder.contentView.setText(notices.get(position).getContent());
		holder.timeView = (TextView) convertView.findViewById(R.id.notifi_time_tv);
		holder.timeView.setText(notices.get(position).getNoticeTime());

		return convertView;
	}

	/**
	 * 向列表添加数据
	 * */
	public synchronized void addNotices(List<AppNotice> newList) {
		// Inserting at index 0 puts new notices above the old ones in their given order: holding
		// [A, B] and adding [C, D] gives [C, D, A, B].
		this.notices.addAll(0, newList);
		this.notifyDataSetChanged();
	}

}
