/*
 * Shows query results for work orders, one string map per row, and links each row to detail,
 * tracking, urge and info-add screens. getView inflates a row only when none is recycled and
 * caches its views in a ViewHolder tag. On every bind it fills the texts and type icon and sets
 * fresh click listeners holding that row's ids. Each button builds a Bundle and starts an
 * activity, and the phone icon passes the row's map to the hosting WorkOrderQueryTpActivity.
 * addItems and clearItems change the shared backing list and call notifyDataSetChanged.
 */
package com.welvitor.app.adapter.workorder.query;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvitor.app.AppContext;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.workform.revision.assist.WorkOrderTrackActivity;
import com.welvitor.app.ui.workform.revision.dynamicform.DynamicCommonActivity;
import com.welvitor.app.ui.workform.revision.dynamicform.DynamicDetailOrderActivity;
import com.welvitor.app.ui.workform.revision.transparency.WorkOrderQueryTpActivity;
import com.welvitor.app_hn.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkOrderQueryTpAdapter extends BaseAdapter {



	private LayoutInflater inflater;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private Context context;
	private AppContext appContext;
	private Session session;
	private AQuery query;
	private Handler handler;
	private GestureDetector gestureDetector;
	ViewHolder lastHolder;
	private String keyword;
	private Resources resources;
	
	/**
	 * appContext must be non-null because its session is read at once.
	 */
	public WorkOrderQueryTpAdapter(Context context, AppContext appContext,
			List<Map<String, String>> items,Handler handler,GestureDetector gestureDetector,String keyword) {
		super();
		this.context = context;
		this.appContext = appContext;
		this.session = this.appContext.getSession();
		this.handler = handler;
		this.gestureDetector = gestureDetector;
		this.keyword = keyword;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null list keeps the empty default. A non-null list is used directly, so later edits
		// through this adapter change the caller's list.
		if (items != null) {
			this.items = items;
		}

		this.initDependencies();
	}

	public WorkOrderQueryTpAdapter(Context context, AppContext appContext,
			List<Map<String, String>> items,String keyword) {
		super();
		this.context = context;
		this.appContext = appContext;
		this.session = this.appContext.getSession();
		this.keyword = keyword;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (items != null) {
			this.items = items;
		}

		this.initDependencies();
	}

	/**
	 * Called last by both constructors, after context is set, since both values are built from it.
	 */
	private void initDependencies() {
		query = new AQuery(this.context);
		resources = this.context.getResources();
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
		// A null convertView means nothing can be recycled, so a new row is inflated and its views
		// are looked up once.
		if (convertView == null) {
			convertView = this.inflater
					.inflate(R.layout.xj_workform_query_tp_item, null);
			holder = new ViewHolder();
			this.lastHolder = holder;
			convertView.setTag(holder);
			holder.orderCodeTv = (TextView) convertView
					.findViewById(R.id.workorder_ordercode_tv);
			
			holder.orderStateTv = (TextView) convertView
					.findViewById(R.id.orderState_tv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tvName);
			holder.serviceNameTv = (TextView) convertView
					.findViewById(R.id.workorder_service_name_tv);
			holder.serviceNbrTv = (TextView) convertView
					.findViewById(R.id.workorder_service_nbr_tv);
			holder.rowLayout = (LinearLayout) convertView
					.findViewById(R.id.linearLayout);
			holder.addressTv = (TextView) convertView
					.findViewById(R.id.workorder_address_tv);
			holder.daodanTimeTv = (TextView) convertView
					.findViewById(R.id.workorder_order_daodantime_tv);
			holder.phoneIcon = (ImageView) convertView
					.findViewById(R.id.ivPhone);
			holder.alertIcon = (ImageView) convertView
					.findViewById(R.id.ivAlert);
			holder.actionIcon = (ImageView) convertView
					.findViewById(R.id.ivActionLabel);
			holder.detailButton = (Button) convertView
					.findViewById(R.id.btDetail);
			holder.relativeButton = (Button) convertView
					.findViewById(R.id.btRelativ);
			holder.touchButton = (Button)convertView.findViewById(R.id.touch);
			holder.flowChartButton = (Button)convertView.findViewById(R.id.flow_chart_btn);
			holder.urgeButton = (Button)convertView.findViewById(R.id.urge_btn);
			holder.infoAddButton = (Button)convertView.findViewById(R.id.info_add_btn);
			// The tag "1" is set only when the row is first inflated, never on recycled rows.
			holder.touchButton.setTag("1");
		} else {
			// A recycled row carries its holder as its tag. The code below rewrites every shown
			// value and listener so nothing from the earlier position remains.
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Map<String, String> item = this.items.get(position);
		
		final String highLightKeyword = keyword;
		
		final String workOrderId = item.get("WorkOrderID");// 工单ID
		final String orderId = item.get("OrderID");// 订单ID
		final String serviceName = item.get("ServiceName");// 业务名称
		final String orderState = item.get("OrderState");// 订单状态
		final String orderCode = item.get("OrderCode");// 订单号码
		final String workOrderCode = item.get("WorkOrderCode");// 工单号码
		final String accNbr = item.get("AccNbr");// 接入号码
		final String custName = item.get("CustName");// 用户名称
		final String qryType = item.get("qryType");// 是否申装 0表示申装 1表示维修
		final String contactPhone = item.get("ContactPhone");// 联系电话
		final String address = item.get("Address");// 地址
		final String startDate = item.get("CreateDate");// 创单时间
		final String alertState = item.get("AlertState");// 预警状态

		// OrderState is shown as received, with no mapping.
		holder.orderStateTv.setText(orderState);
		// 类型
		if ("0".equals(qryType)) {//申装
			// Only qryType "0" gets the install icon. Every other value, null included, falls to
			// the repair icon.
			holder.actionIcon.setBackgroundResource(R.drawable.install);
		} else {
			holder.actionIcon.setBackgroundResource(R.drawable.repair);
		}
		holder.orderCodeTv.setText(workOrderCode);
		holder.nameTv.setText(custName);
		holder.serviceNameTv.setText(serviceName);
		holder.serviceNbrTv.setText(accNbr);
		holder.addressTv.setText(address);
		holder.daodanTimeTv.setText(startDate);

		// 设置各种事件连接
		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
			}
		});
		// The listener captures this bind's ids, so it opens the order the row showed when it was
		// last bound.
		holder.detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent(v.getContext(),
						DynamicDetailOrderActivity.class);
				// Appending "" turns the staff id into text whatever its type.
				String staffId = SessionManager.getInstance().getStaffId()+"";
				// The tache code is fixed at "ucloud_kt". For example, OrderID O1, WorkOrderID W1,
				// staff 7 and AccNbr N give
				// "OrderID:O1,WorkOrderID:W1,tacheCode:ucloud_kt,staffId:7,busiNo:N".
				bundle.putString("listParams", "OrderID:" + orderId + ","
						+ "WorkOrderID:" + workOrderId + ","+"tacheCode:"
								+"ucloud_kt"+","+ "staffId:" + staffId + ","+"busiNo:"+accNbr);
				bundle.putString("detailUrl", "/workorder/dynamicdetail/query");
				// This map carries only contact phone, access number and alert state. The cast
				// holds because HashMap is Serializable.
				Map<String, Object> listParams = new HashMap<String, Object>();
				listParams.put("ContactMobile", contactPhone);
				listParams.put("busiNo", accNbr);
				listParams.put("AlertState", alertState);
				bundle.putSerializable("listParamsMap", (Serializable) listParams);
				intent.putExtras(bundle);
				v.getContext().startActivity(intent);
			}
		});
		holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Phone taps need the adapter's context to be a WorkOrderQueryTpActivity; the cast
				// fails otherwise.
				WorkOrderQueryTpActivity activity = ((WorkOrderQueryTpActivity) context);
				// These puts go into the row's own map, so showCallDialog receives the phone under
				// ContactPhone and the order code under Sonbr. The keys stay in the backing list
				// afterwards.
				item.put("ContactPhone", contactPhone);
				item.put("Sonbr", orderCode);
				activity.showCallDialog(item);
			}
		});
		
		//查看流程图
		holder.flowChartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();

				// Passes only the two ids, as string extras.
				Intent intent = new Intent(v.getContext(),WorkOrderTrackActivity.class);
				bundle.putString("WorkOrderID", workOrderId);
				bundle.putString("OrderID", orderId);
			
				intent.putExtras(bundle);
				v.getContext().startActivity(intent);
			}
		});
		//催办
		holder.urgeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent(v.getContext(),
						DynamicCommonActivity.class);
				Map<String, Object> listParams = new HashMap<String, Object>();
				// The map goes into the bundle before it is filled. The bundle holds the map
				// object itself, so the two ids added next are still in it when startActivity
				// sends the intent.
				bundle.putSerializable("listParamsMap", (Serializable) listParams);
				listParams.put("WorkOrderID", workOrderId);
				listParams.put("OrderID", orderId);
				// Urge and info-add open the same DynamicCommonActivity and differ only in
				// buttonCode and buttonName.
				bundle.putString("buttonCode", "urge_process");
				bundle.putString("buttonName", "催办");
				intent.putExtras(bundle);
				v.getContext().startActivity(intent);
				
			}
		});

		//信息追加
		holder.infoAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent(v.getContext(),
						DynamicCommonActivity.class);
				Map<String, Object> listParams = new HashMap<String, Object>();
				bundle.putString("buttonCode", "infoadd_process");
				bundle.putString("buttonName", "信息追加");
				// Here the map is filled before being put into the bundle. It ends with the same
				// two ids as in the urge case.
				listParams.put("WorkOrderID", workOrderId);
				listParams.put("OrderID", orderId);
				bundle.putSerializable("listParamsMap", (Serializable) listParams);
				intent.putExtras(bundle);
				v.getContext().startActivity(intent);
				
			}
		});

		return convertView;
	}

	/**
	 * Appends in list order and redraws. Because the method is synchronized on the adapter,
	 * addItems and clearItems never interleave with each other.
	 */
	public synchronized void addItems(List<Map<String, String>> items) {
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}

	public synchronized void clearItems() {
		this.items.clear();
		this.notifyDataSetChanged();
	}

	public synchronized void refresh(boolean refresh) {
		for (int i = 0; i < this.getCount(); i++) {
		}
	}

	/**
	 * Holds each row's views, found once at inflation, so later binds skip the lookups.
	 */
	public class ViewHolder {

		TextView orderStateTv;
		TextView orderCodeTv;
		TextView nameTv;
		TextView serviceNameTv;
		TextView serviceNbrTv;
		LinearLayout rowLayout;
		TextView addressTv;
		TextView daodanTimeTv;
		Button detailButton;
		Button relativeButton;
		Button flowChartButton;
		Button urgeButton;
		Button infoAddButton;
		ImageView alertIcon;
		ImageView phoneIcon;
		ImageView actionIcon;
		Button touchButton;
	
	
		
	
	}

}
