/*
 * Binds private-query work orders to list rows, filling seven text fields and an alert icon from
 * each string map. A tap on a row opens the dynamic order detail screen. That screen receives a
 * listParams string built from the work order id and order type, together with a fixed detail URL.
 * Rows are recycled through a holder kept in the view tag. addItems and clearItems edit the list
 * and refresh the list view.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.ui.workform.revision.dynamicform.DynamicDetailOrderActivity;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 工单监控私有查询
 */
public class WorkOrderPrivateQueryAdapter extends BaseAdapter {
	/**
	 * Holder of the last row created by inflation; binding a recycled row leaves it unchanged.
	 */
	WorkOrderPrivateQueryHolder lastHolder;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private Context context;// 运行上下文
	private AppContext appContext; // 全局Context
	private Resources resources;// Resources
	private LayoutInflater inflater; // 视图容器

	/**
	 * The list passed in is kept by reference, so addItems and clearItems act on the caller's
	 * list; null falls back to the adapter's empty list.
	 */
	public WorkOrderPrivateQueryAdapter(Context context, AppContext app,
			List<Map<String, String>> initItems) {
		this.context = context;
		this.appContext = app;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 初始化视图容器
		if (initItems != null) {
			items = initItems;
		}
		init();
	}

	private void init() {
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
		WorkOrderPrivateQueryHolder holder;
		// Only a new row is inflated from monitor_workform_private_query_bz_item and has its views
		// looked up; a recycled row reuses the holder saved in its tag, so the tag must hold this
		// holder type.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.monitor_workform_private_query_bz_item, null);
			holder = new WorkOrderPrivateQueryHolder();
			lastHolder = holder;
			convertView.setTag(holder);
			holder.orderCodeView = (TextView) convertView
					.findViewById(R.id.workorder_code_tv);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
			holder.serviceNbrView = (TextView) convertView
					.findViewById(R.id.workorder_service_nbr_tv);
			holder.protypeView = (TextView) convertView
					.findViewById(R.id.workorder_protype_tv);
			holder.addressView = (TextView) convertView
					.findViewById(R.id.workorder_contact_address_tv);
			holder.phenomView = (TextView) convertView
					.findViewById(R.id.workorder_fault_phenom_tv);
			holder.acceptTimeView = (TextView) convertView
					.findViewById(R.id.workorder_accept_time_tv);

			holder.touchButton = (Button) convertView
					.findViewById(R.id.touch);
			// The touch button's tag is set once, at inflation, and binding does not change it.
			holder.touchButton.setTag("1");

			holder.alertIcon = (ImageView) convertView
					.findViewById(R.id.ivAlert);
			holder.detailButton = (Button) convertView
					.findViewById(R.id.btDetail);

			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.linearLayout);
		} else {
			holder = (WorkOrderPrivateQueryHolder) convertView.getTag();
		}

		// All fields are read from the item map by key, and a missing key yields null, which the
		// text views show as empty.
		Map<String, String> item = items.get(position);
		final String workOrderId = item.get("WorkOrderID");
		final String orderCode=item.get("WorkOrderCode");
		final String name = item.get("CustLinkPerson");
		final String custLinkTel = item.get("CustLinkPhone");// 联系方式
		// OrderType is captured here because the row click sends it as the tacheCode part of
		// listParams.
		final String orderType = item.get("OrderType");// 工单类型
		final String serviceNbr = item.get("AccNbr");
		final String protype = item.get("ProfType");// 业务类型
		final String address = item.get("Address");
		final String phenom = item.get("FaultPhenomenaComment");
		final String acceptTime = item.get("FirstDealTime");

		// 告警状态图标
		final String alertState = item.get("AlertState");
		// Three alert codes pick the icon: 10N sets the normal drawable, 10A prealert and 10V
		// overalert, while null or any other code leaves the icon's background unchanged.
		if (alertState != null && alertState.equals("10N")) {
			holder.alertIcon.setBackgroundResource(R.drawable.normal);
		} else if (alertState != null && alertState.equals("10A")) {
			holder.alertIcon.setBackgroundResource(R.drawable.prealert);
		} else if (alertState != null && alertState.equals("10V")) {
			holder.alertIcon.setBackgroundResource(R.drawable.overalert);
		}

		// Each text view is set on every bind, so a recycled row shows only this item's values.
		holder.orderCodeView.setText(orderCode);
		holder.nameView.setText(name);
		holder.serviceNbrView.setText(serviceNbr);
		holder.protypeView.setText(protype);
		holder.addressView.setText(address);
		holder.phenomView.setText(phenom);
		holder.acceptTimeView.setText(acceptTime);

		holder.detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The row listener is attached again on each bind so the detail screen opens for the item
		// now at this position.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				Intent intent = new Intent(v.getContext(),
						DynamicDetailOrderActivity.class);
				// For example, WorkOrderID 123 with OrderType T1 gives
				// WorkOrderID:123,tacheCode:T1; a missing value is concatenated as the text null.
				extras.putString("listParams", "WorkOrderID:" + workOrderId
						+ "," + "tacheCode:" + orderType);
				// Fixed path that the detail screen receives along with listParams.
				extras.putString("detailUrl", "/workorder/dynamicdetail/query");
				intent.putExtras(extras);
				v.getContext().startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Adds the maps at the end of the shared list, then notifies the list view to rebind.
	 */
	public synchronized void addItems(List<Map<String, String>> itemList) {
		items.addAll(itemList);
		notifyDataSetChanged();
	}

	/**
	 * Removes all items and refreshes, so the list shows nothing until addItems is called.
	 */
	public synchronized void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Caches one row's child views so binding avoids repeated lookups.
	 */
	public class WorkOrderPrivateQueryHolder {
		TextView orderCodeView;//工单编码
		TextView nameView;// 用户姓名
		TextView serviceNbrView;// 业务号码
		TextView protypeView;// 业务类型
		TextView addressView;// 用户地址
		TextView phenomView;// 故障现象
		TextView acceptTimeView;// 受理时间
		Button detailButton;// 详情按钮
		ImageView alertIcon;
		Button touchButton;
		LinearLayout layout;// 整体布局
	}
}
