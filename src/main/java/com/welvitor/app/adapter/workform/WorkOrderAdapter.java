/*
 * Lists work orders with code, title, tache name, state and two dates, plus a detail button on
 * each row. No constructor takes data: the adapter starts with an empty list that callers fill
 * through the list returned by getOrders, after which they must notify the adapter. The inflater
 * is created from the parent's context the first time a row is inflated.
 */
package com.welvitor.app.adapter.workform;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welvitor.app.bean.workform.revision.WorkOrder;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderAdapter extends BaseAdapter {

	private LayoutInflater inflater; // 得到一个LayoutInfalter对象用来导入布局

	/**
	 * Starts empty and is filled only through the list that getOrders returns.
	 */
	private List<WorkOrder> orders = new ArrayList<WorkOrder>();

	public class WorkOrderViewHolder {
		Button detailButton;
		TextView orderCode;
		TextView orderTitle;
		TextView tacheName;
		TextView stateName;
		TextView bespDate;
		TextView preBespDate;
		boolean selected = false;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WorkOrderViewHolder holder;

		if (convertView == null) {
			// The inflater is taken from the parent on first inflation, so the adapter needs no
			// context at construction.
			inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(
					R.layout.workform_personal_item, null);
			holder = new WorkOrderViewHolder();

			// Tagging the holder before its fields are found works because the tag holds the same
			// object that the lookups below fill in.
			convertView.setTag(holder);
			holder.orderCode = (TextView) convertView
					.findViewById(R.id.textViewOrderCode);
			holder.orderTitle = (TextView) convertView
					.findViewById(R.id.textViewOrderTitle);
			holder.tacheName = (TextView) convertView
					.findViewById(R.id.textViewTacheName);
			holder.stateName = (TextView) convertView
					.findViewById(R.id.textViewWorkOrderStateName);
			holder.bespDate = (TextView) convertView
					.findViewById(R.id.textViewBespDate);
			holder.preBespDate = (TextView) convertView
					.findViewById(R.id.textViewPreBespDate);
			holder.detailButton = (Button) convertView
					.findViewById(R.id.btnWorkOrderDetail);
		} else {
			holder = (WorkOrderViewHolder) convertView.getTag();
		}

		holder.orderCode.setText(orders.get(position).getOrderCode());
		holder.orderTitle.setText(orders.get(position).getOrderTitle());
		holder.tacheName.setText(orders.get(position).getTacheName());
		holder.stateName.setText(orders.get(position).getWorkOrderStateName());
		holder.bespDate.setText(orders.get(position).getBespDate());
		holder.preBespDate.setText(orders.get(position).getPreBespDate());
		// A new listener replaces the old one on each bind, so a recycled row's button refers to
		// its current position, which the anonymous class captures from the final parameter. The
		// listener packs the order at that position into a Bundle under the key workOrder.
		holder.detailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("workOrder", orders.get(position));
			}
		});

		return convertView;
	}

	/**
	 * Returns the live list; callers that add or remove orders through it must call
	 * notifyDataSetChanged themselves.
	 */
	public List<WorkOrder> getOrders() {
		return orders;
	}
}
