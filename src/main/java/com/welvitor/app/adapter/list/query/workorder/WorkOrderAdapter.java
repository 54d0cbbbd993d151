/*
 * Backs a ListView of work orders stored as string maps, filling eight text views per row and
 * recycling rows through a holder kept in the view tag. The detail button in each row starts an
 * installation activity. It passes ids from the row's map together with the staff id from the
 * session read at construction and the area id from the SessionManager singleton. appendItems and
 * clearItems change the list in place and refresh the view.
 */
package com.welvitor.app.adapter.list.query.workorder;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvitor.app.AppContext;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.workform.revision.sa.SaInstallSingleActivity;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 工单
 */
public class WorkOrderAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private AppContext appContext;
	private Session session;

	/**
	 * appContext must be non-null, because its session is read here and reused by every detail
	 * click. A non-null items list is kept by reference.
	 */
	public WorkOrderAdapter(Context context, AppContext appContext,List<Map<String, String>> items) {
		this.context = context;
		this.appContext = appContext;
		this.session = this.appContext.getSession();
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); ;
		if (items != null) {
			this.items = items;
		}
		initQueryAndResources();
	}

	private void initQueryAndResources() {
		this.query = new AQuery(this.context);
		this.resources = context.getResources();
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
		// The row position serves as the id, so ids restart from zero after clearItems.
		return position;
	}

	/**
	 * 这种方式用于节约view，
	 * 每次getView的时候不用都去重新创建
	 */
	public class ViewHolder {
		public TextView orderCodeTv;
		public TextView contactTelTv;
		public TextView contactNameTv;
		public TextView serviceNameTv;
		public TextView serviceNbrTv;
		public TextView addressTv;
		public TextView acceptTimeTv;
		public TextView appointTimeTv;
		Button detailButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		// The item is fetched before the recycle check, so position must be below getCount or the
		// list throws IndexOutOfBoundsException.
		final Map<String, String> item = items.get(position);
		// A layout is inflated only when no recycled view is given; otherwise the tagged holder is
		// reused.
		if ( convertView == null) {
			
			convertView = inflater.inflate(R.layout.xj_workform_query_zy_item, null);
			
			//创建容器view
			holder = new ViewHolder();
			//view 间接塞入
			convertView.setTag(holder);
			//实例化出来注入变量中
			holder.orderCodeTv = (TextView) convertView.findViewById(R.id.workorder_ordercode_tv);
			holder.contactTelTv = (TextView) convertView.findViewById(R.id.workorder_contact_tel_tv);
			holder.contactNameTv = (TextView) convertView.findViewById(R.id.workorder_contact_name_tv);
			holder.serviceNameTv = (TextView) convertView.findViewById(R.id.workorder_service_name_tv);
			holder.serviceNbrTv =  (TextView) convertView.findViewById(R.id.workorder_service_nbr_tv);
			holder.addressTv =  (TextView) convertView.findViewById(R.id.workorder_address_tv);
			holder.acceptTimeTv =  (TextView) convertView.findViewById(R.id.accept_time_tv);
			holder.appointTimeTv =  (TextView) convertView.findViewById(R.id.appoint_time_tv);
			holder.detailButton = (Button) convertView.findViewById(R.id.btnWorkOrderDetail);
						
		} 
		//获取view 
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//拿到数据
		final String workOrderCode = item.get("workOrderCode");
		final String contactPhone = item.get("Contact_P");
		final String custName = item.get("Cust_Name");
		final String businessType = item.get("Busin_Type");
		final String logicNum = item.get("Logic_Num");
		final String address = item.get("Zj_Addr");
		final String applyDate = item.get("Applic_Date");
		final String appointDate = item.get("Appoin_Date");
		
		
		//塞到容器里
		holder.orderCodeTv.setText(workOrderCode);
		holder.contactTelTv.setText(contactPhone);
		holder.contactNameTv.setText(custName);
		holder.serviceNameTv.setText(businessType);
		holder.serviceNbrTv.setText(logicNum);
		holder.addressTv.setText(address);
		holder.acceptTimeTv.setText(applyDate);
		holder.appointTimeTv.setText(appointDate);
		// The button is looked up again on every bind, so the holder field is set even for a
		// recycled row.
		holder.detailButton = (Button) convertView.findViewById(R.id.btnWorkOrderDetail);
		//注册监听器
		holder.detailButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				Bundle bundle = new Bundle();
				
				String workOrderId = item.get("workOrderId");
				String lanId = item.get("Lan_ID");
				
				Intent intent = new Intent(v.getContext(),SaInstallSingleActivity.class);
				intent.putExtra("workOrderId",workOrderId);
				// Both toString calls need a non-null staff id and area id at click time;
				// otherwise the click throws NullPointerException.
				intent.putExtra("StaffId", WorkOrderAdapter.this.session.getStaffInfo().getStaffId().toString());
				intent.putExtra("Type", "zt");
				intent.putExtra("AreaId", SessionManager.getInstance().getAreaId().toString());
				intent.putExtra("Lan_ID", lanId);
				intent.putExtra("workOrderCode", workOrderCode);
				intent.putExtra("Contact_P", item.get("Contact_P"));
				intent.putExtra("Order_ID", item.get("Order_ID"));
				v.getContext().startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	private Resources resources;
	private AQuery query;
	
	/** 给activity控制动态加载数据 */
	public synchronized void appendItems(List<Map<String, String>> newItems) {
		
		// newItems must be non-null. notifyDataSetChanged makes the list ask for its rows again.
		items.addAll(newItems);
		this.notifyDataSetChanged();
	}
	
	/** 给activity控制清空数据 */
	public synchronized void clearItems() {
		// Empties the list in place, which is the caller's own list when one was passed in.
		items.clear();
		this.notifyDataSetChanged();
	}
	
}
