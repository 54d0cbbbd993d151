/*
 * Binds each work-order row, which is a map of strings, to an inflated list item and wires three
 * controls on that item. getView reuses each row's ViewHolder through the view tag and fills the
 * text fields and an alert icon from the map. It also sets listeners that post a message to the
 * caller's Handler, open the dynamic detail screen, or ask the hosting PnetWorkformQueryBzActivity
 * to show a call dialog. Every holder ever created is kept in holders so that setDetailEnabled can
 * reach all inflated rows at once. addItems and clearItems change the backing list and then notify
 * the list view to redraw.
 */
package com.welvitor.app.adapter.list.query;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.ui.workform.revision.bz.PnetWorkformQueryBzActivity;
import com.welvitor.app.ui.workform.revision.dynamicform.DynamicDetailOrderActivity;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查询工单列表的适配器.
 */
public class PnetWorkformQueryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private AppContext appContext;
	private Session session;

	/**
	 * Starts empty so getCount returns 0 when the constructor gets null. A non-null list passed in
	 * replaces it by reference, so addItems and clearItems also change the caller's list.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	
	private Handler handler;
	private GestureDetector gestureDetector;
	
	/**
	 * Holds the most recently inflated holder and is set only when getView inflates a new row.
	 */
	ViewHolder lastHolder;
	
	/**
	 * Grows by one holder per inflation and is never pruned, so it covers every row view this
	 * adapter has created, whether visible or waiting to be recycled.
	 */
	private List<ViewHolder> holders = new ArrayList<ViewHolder>();
	
	private Resources resources;
	
	public class ViewHolder {
		TextView orderCode;
		TextView serviceName;
		TextView serviceNbr;
		TextView stateName;
		TextView faultPhenom;
		TextView firstDealTime;
		Button detailButton;
		Button touchButton;
		TextView acceptStaff;
		TextView address;
		
		ImageView phoneIcon;
		ImageView alertIcon;
	}

	/**
	 * The context must be a PnetWorkformQueryBzActivity, because the phone listener casts it to
	 * that type and the touch listener casts it to Activity.
	 */
	public PnetWorkformQueryAdapter(Context context, AppContext appContext, List<Map<String, String>> items, Handler handler, GestureDetector gestureDetector) {
		this.context = context;
		this.appContext = appContext;
		session = this.appContext.getSession();
		this.handler = handler;
		this.gestureDetector = gestureDetector;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (items != null) {
			data = items;
		}
		initResources();
	}
	
	private void initResources() {
		resources = context.getResources();
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts when rows are cleared or the list is replaced.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle: inflate one, create its holder,
		// look up every child once and keep the holder in the view tag for later calls.
		if (convertView == null) {
			// inflate the layout
			convertView = inflater.inflate(R.layout.xj_workform_query_pnet_item, null);
			holder = new ViewHolder();
			lastHolder = holder;
			holders.add(holder);
			// store the holder with the view
			convertView.setTag(holder);

			holder.orderCode = (TextView)convertView.findViewById(R.id.workorder_ordercode_tv);
			holder.serviceName = (TextView)convertView.findViewById(R.id.workorder_service_name_tv);
			holder.serviceNbr = (TextView)convertView.findViewById(R.id.workorder_service_nbr_tv);
			holder.stateName = (TextView)convertView.findViewById(R.id.workorder_state_name_tv);
			holder.faultPhenom = (TextView)convertView.findViewById(R.id.workorder_fault_phenom_tv);
			holder.firstDealTime = (TextView)convertView.findViewById(R.id.tvFirstDealTime);
			holder.detailButton = (Button)convertView.findViewById(R.id.btDetail);
			holder.acceptStaff = (TextView)convertView.findViewById(R.id.accept_tv);
			holder.phoneIcon = (ImageView)convertView.findViewById(R.id.ivPhone);
			holder.alertIcon = (ImageView)convertView.findViewById(R.id.ivAlert);
			holder.address = (TextView)convertView.findViewById(R.id.address_tv);
			holder.touchButton = (Button)convertView.findViewById(R.id.touch);
			// These tags are set only at inflation, so a recycled row keeps them.
			holder.touchButton.setTag("1");
			holder.detailButton.setTag("0");
			
		} else {
			// we've just avoided calling findViewById() on resource everytime
			// just use the viewHolder
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ViewHolder rowHolder = holder;
		// The listener is replaced on every bind so that position and rowHolder refer to the row
		// shown now, not the one this view showed before.
		holder.touchButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On release the Handler gets what=1, the touch button as obj and the row position
				// as arg1. The arrow and the clickability of both buttons are then set from the
				// main layout's current left margin.
				if(MotionEvent.ACTION_UP == event.getAction()){
					Message message = new Message();
					
					message.what = 1;
					message.obj = rowHolder.touchButton;
					message.arg1 = position;
					handler.sendMessage(message);
					
					// 按主布局的左边距切换箭头与按钮的可点击状态
					int leftMargin = ((RelativeLayout.LayoutParams)((RelativeLayout)((Activity)context).findViewById(R.id.mainLayout)).getLayoutParams()).leftMargin;
					// A negative margin, for example -200, shows the left arrow and leaves only
					// the detail button clickable. A margin of zero or more shows the right arrow
					// and leaves only the touch button clickable.
					if(leftMargin < 0){
						rowHolder.touchButton.setBackgroundResource(R.drawable.leftarrow);
						rowHolder.detailButton.setClickable(true);
						rowHolder.detailButton.setFocusable(true);
						
						rowHolder.touchButton.setClickable(false);
						rowHolder.touchButton.setFocusable(false);
						rowHolder.touchButton.setFocusableInTouchMode(false);
					}
					else{
						rowHolder.touchButton.setBackgroundResource(R.drawable.rightarrow);
						rowHolder.detailButton.setClickable(false);
						rowHolder.detailButton.setFocusable(false);
						
						rowHolder.touchButton.setClickable(true);
						rowHolder.touchButton.setFocusable(true);
						rowHolder.touchButton.setFocusableInTouchMode(true);
					}
				}
				// Every event, not only ACTION_UP, goes to the gesture detector, and its result
				// decides whether the touch is consumed.
				return gestureDetector.onTouchEvent(event);
			}
		});

		Map<String, String> item = this.data.get(position);
		final String workOrderID = item.get("WorkOrderID");
		final String workOrderCode = item.get("WorkOrderCode");
		final String orderTitle = item.get( "OrderTitle" );
		final String accNbr = item.get( "AccNbr" );
		final String workOrderStatus = item.get( "WorkorderStateName" );
		final String faultPhenom = item.get( "FaultPhenomenaComment" );
		final String firstDealTime = item.get("FirstDealTime");
		final String acceptStaff = item.get("AcceptStaff");
		final String contactTel = item.get("ContactTel");
		final String alertState = item.get("AlertState");
		final String address = item.get("Address");
		final String orderId = item.get("OrderID");
		
		// Only the values 10N, 10A and 10V pick a drawable. Any other value, including a missing
		// key, leaves the icon's background as it was.
		if (alertState != null && alertState.equals("10N")) {
			holder.alertIcon.setBackgroundResource(R.drawable.normal);
		}else if(alertState != null && alertState.equals("10A")){
			holder.alertIcon.setBackgroundResource(R.drawable.prealert);
		}else if(alertState != null && alertState.equals("10V")){
			holder.alertIcon.setBackgroundResource(R.drawable.overalert);
		}

		holder.orderCode.setText(workOrderCode);
		holder.serviceName.setText(orderTitle);
		holder.serviceNbr.setText(accNbr);
		holder.stateName.setText(workOrderStatus);
		holder.faultPhenom.setText(faultPhenom);
		holder.firstDealTime.setText(firstDealTime);
		
		holder.acceptStaff.setText(acceptStaff);
		holder.address.setText(address);
		
		holder.detailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent(v.getContext(),DynamicDetailOrderActivity.class);
				// Null fields are written as the text null by string concatenation. For OrderID 5
				// and WorkOrderID 9 the value is
				// OrderID:5,WorkOrderID:9,tacheCode:ucloud_net_fault.
				bundle.putString("listParams", "OrderID:"+orderId+",WorkOrderID:"+workOrderID+",tacheCode:ucloud_net_fault");
				bundle.putString("detailUrl", "/workorder/dynamicdetail/query");
				intent.putExtras(bundle);
		        v.getContext().startActivity(intent);
			}
		});
		
		holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PnetWorkformQueryBzActivity activity = (PnetWorkformQueryBzActivity)context;
				// Writes both keys into the row's own map in data before handing it to the dialog,
				// so the stored row keeps them afterwards.
				item.put("ContactPhone", contactTel);
				item.put("Sonbr", workOrderCode);
				activity.showCallDialog(item);
			}
		});
		
		return convertView;
	}

	/**
	 * 追加Activity总工单对象以在List中显示这些工.
	 *
	 * @param items the items
	 */
	public synchronized void addItems(List<Map<String, String>> items) {
		// A null list makes addAll throw before the redraw is requested.
		this.data.addAll(items);
		// refresh the list on the screen
		notifyDataSetChanged();
	}

	/**
	 * 清空原有的总工单数据list.
	 */
	public synchronized void clearItems() {
		this.data.clear();
		// refresh the list on the screen
		notifyDataSetChanged();
	}
	
	/**
	 * Changes every inflated row; rows are inflated only in getView.
	 */
	public synchronized void setDetailEnabled(boolean flag){
		// Only holders that already exist are changed; rows inflated later start with the layout's
		// defaults. The touch listener can also override this for a row on its next release.
		for(ViewHolder h : holders){
			
			if(flag){
				h.detailButton.setClickable(true);
				h.detailButton.setFocusable(true);
			}
			else{
				h.detailButton.setClickable(false);
				h.detailButton.setFocusable(false);
			}
		}
	}
}
