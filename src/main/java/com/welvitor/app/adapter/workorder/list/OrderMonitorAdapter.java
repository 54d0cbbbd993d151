/*
 * Lists work order counts by monitoring category, with each row showing an Mname label and an
 * Mcount number from a string map. The name is coloured by the Mtype code, and tapping a row
 * starts the Bz monitor order query screen for that category. Rows reuse the kt_order_monitor_item
 * layout through a holder stored in each view's tag. addItems and clearItems edit the backing list
 * and notify the list view so it redraws.
 */
package com.welvitor.app.adapter.workorder.list;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvitor.app.AppContext;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.ui.workform.revision.monitor.BzMonitorOrderQueryActivity;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 工单监控列表，按类型显示工单数量
 */
public class OrderMonitorAdapter extends BaseAdapter {
	
	/**
	 * Points at the holder created by the latest inflation only; recycled rows do not update it.
	 */
	OrderMonitorHolder lastHolder;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private Context context;// 运行上下文
	private AppContext appContext; // 全局Context
	private Session session;// 用户Session
	private AQuery query;// AQuery库操作帮助类
	private Resources resources;// Resources
	private LayoutInflater inflater; // 视图容器
	
	/**
	 * initItems becomes the backing list itself, not a copy, so later additions and clears show up
	 * in the caller's list; with null the adapter keeps its own empty list.
	 */
	public OrderMonitorAdapter(Context context, AppContext app,
			List<Map<String, String>> initItems) {
		this.context = context;
		this.appContext = app;
		this.session = this.appContext.getSession();
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 初始化视图容器
		if (initItems != null) {
			items = initItems;
		}
		init();
	}

	private void init() {
		query = new AQuery(context);
		resources = context.getResources();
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
		OrderMonitorHolder holder;
		// Inflation and the findViewById lookups happen only for new rows; a recycled convertView
		// already carries its holder in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kt_order_monitor_item, null);
			holder = new OrderMonitorHolder();
			lastHolder = holder;
			convertView.setTag(holder);
			holder.nameView = (TextView) convertView.findViewById(R.id.mname);
			
			holder.countView = (TextView) convertView.findViewById(R.id.mcount);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.linearLayout);	
		} else {
			holder = (OrderMonitorHolder) convertView.getTag();
		}
		
		Map<String, String> item = items.get(position);
		final String name = item.get("Mname");
		final String count = item.get("Mcount");
		final String orderType = item.get("Mtype");
		// For example, Mtype closeTimeoutCounts_FT makes the name blue, timeoutCounts_FT makes it
		// red, and every other value or a missing key makes it black, so each bind resets the
		// colour left by a recycled row.
		if ("closeTimeoutCounts_FT".equals(orderType)) {
			holder.nameView.setTextColor(context.getResources().getColor(R.color.blue));
		} else if ("timeoutCounts_FT".equals(orderType)) {
			holder.nameView.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
		}
		holder.nameView.setText(name);
		holder.countView.setText(count);
		
		// The listener is replaced on every bind so the started screen receives this item's name
		// as title and its Mtype as orderType.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				Intent intent = new Intent(v.getContext(),
						BzMonitorOrderQueryActivity.class);
				extras.putString("title",name);
				extras.putString("orderType", orderType);
        		intent.putExtras(extras);
				v.getContext().startActivity(intent);
			}
		});
        
		
		return convertView;
	}

	/**
	 * Appends the new maps after the current ones and asks the list view to rebuild its rows.
	 */
	public synchronized void addItems(List<Map<String, String>> itemList) {
		items.addAll(itemList);
		notifyDataSetChanged();
	}

	/**
	 * Clears the shared list and refreshes, leaving zero rows.
	 */
	public synchronized void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}
	
	public class OrderMonitorHolder {
		TextView nameView;
		LinearLayout layout;// 整体布局
		TextView countView;// 工单数
	}
}
