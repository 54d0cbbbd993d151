/*
 * Binds fault work-order query results, one map of strings per row, to rows that show status,
 * customer, service and appointment fields. Each bind also attaches listeners to the row. The
 * touch button posts a message to the shared Handler and sets its arrow and clickability from the
 * activity's main layout margin. The detail button opens the dynamic detail screen, and both phone
 * views ask the hosting WorkOrderQueryFaultBzActivity to record a call. Every holder ever created
 * stays in holders, so setButtonsEnabled can reach rows beyond the current bind.
 */
package com.welvitor.app.adapter.list.query;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.ui.workform.revision.bz.WorkOrderQueryFaultBzActivity;
import com.welvitor.app.ui.workform.revision.dynamicform.DynamicDetailOrderActivity;
import com.welvitor.app_hn.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkOrderQueryAdapter extends BaseAdapter {

	/**
	 * Starts empty, so a null list passed to the constructor gives zero rows. A non-null list is
	 * used directly, so addItems, clearItems and updateState change the caller's list.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private Context context; 
	private AppContext appContext;
	private  Handler handler;
	private  GestureDetector gestureDetector;
	/**
	 * Holder of the most recently inflated row.
	 */
	QueryViewHolder lastHolder;
	/**
	 * Gains one entry for each newly inflated row; nothing in this class removes entries.
	 */
	private List<QueryViewHolder> holders = new ArrayList<QueryViewHolder>();

	private LayoutInflater inflater;
	
	private Resources resources;


	public WorkOrderQueryAdapter(Context context,AppContext appContext, List<Map<String, String>> items
			,Handler handler,GestureDetector gestureDetector) {
		this.context = context;
		this.appContext=appContext;
		this.handler = handler;
		this.gestureDetector = gestureDetector;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (items != null) {
			this.items = items;
		}
		init();
	}

	private void init() {
		resources = this.context.getResources();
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

	/**
	 * Inflates a row and fills its holder only when there is no view to recycle. Field texts and
	 * all listeners are set again on every call, so a recycled row shows and acts on the current
	 * position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final QueryViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.xj_workform_private_query_bz_item, null);

			holder = new QueryViewHolder();	
			lastHolder = holder;
			holders.add(holder);
			convertView.setTag(holder);
			
			holder.alertState = (TextView) convertView.findViewById(R.id.alertState_tv);
			holder.workOrderCode = (TextView) convertView.findViewById(R.id.workorder_code_tv);
			holder.customerName = (TextView) convertView.findViewById(R.id.tvName);
			holder.customerPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			holder.serviceNbr = (TextView) convertView.findViewById(R.id.workorder_service_nbr_tv);
			holder.protype = (TextView) convertView.findViewById(R.id.workorder_protype_tv);
			holder.contactAddress = (TextView) convertView.findViewById(R.id.workorder_contact_address_tv);
			holder.faultPhenomenon = (TextView) convertView.findViewById(R.id.workorder_fault_phenom_tv);
			holder.acceptTime = (TextView) convertView.findViewById(R.id.workorder_accept_time_tv);
			holder.serviceName = (TextView) convertView.findViewById(R.id.workorder_service_name_tv);
			holder.mainCallPhone = (TextView)convertView.findViewById(R.id.tvMainCallPhone);
			holder.rxTime = (TextView) convertView.findViewById(R.id.rx_time_tv);
			holder.typeTime = (TextView) convertView.findViewById(R.id.type_time_tv);
			holder.userText = (TextView) convertView.findViewById(R.id.user_tv);
			holder.touchButton = (Button)convertView.findViewById(R.id.touch);
			holder.touchButton.setTag("1");
			holder.phoneIcon = (ImageView)convertView.findViewById(R.id.ivPhone);
			holder.alertIcon = (ImageView)convertView.findViewById(R.id.ivAlert);
			holder.detailButton = (Button)convertView.findViewById(R.id.btDetail);
			holder.layout = (LinearLayout)convertView.findViewById(R.id.linearLayout);
		} else {
			holder = (QueryViewHolder) convertView.getTag();
		}
		
		// The listener is replaced on each bind so that it captures the current position and
		// holder; a recycled row would otherwise report its old position.
		holder.touchButton.setOnTouchListener(new Button.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the release posts a message, with what=1, the button as obj and the row
				// position as arg1. Every event still goes to the gesture detector, and its result
				// decides whether the touch is consumed.
				if(MotionEvent.ACTION_UP==event.getAction()){
			    	Message msg = new Message();
			    	msg.what = 1;
			    	msg.obj = holder.touchButton;
			    	msg.arg1 = position;
					handler.sendMessage(msg);
					// Requires context to be an Activity whose layout contains a RelativeLayout
					// with id mainLayout.
					RelativeLayout mainLayout = (RelativeLayout)((Activity) context).findViewById(R.id.mainLayout); 
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
					// A negative left margin means the main layout is slid open
					if(layoutParams.leftMargin<0){
						// In the open state the arrow points left, and neither this row's detail
						// button nor its touch button takes clicks or focus.
						holder.touchButton.setBackgroundResource(R.drawable.leftarrow);
						holder.detailButton.setClickable(false);
						holder.detailButton.setFocusable(false);
						holder.touchButton.setClickable(false);
						holder.touchButton.setFocusable(false);
						holder.touchButton.setFocusableInTouchMode(false);
					}else{
						// In the closed state the right arrow returns, and both buttons become
						// clickable and focusable again.
						holder.touchButton.setBackgroundResource(R.drawable.rightarrow);
						holder.detailButton.setClickable(true);
						holder.detailButton.setFocusable(true);
						holder.touchButton.setClickable(true);
						holder.touchButton.setFocusable(true);
						holder.touchButton.setFocusableInTouchMode(true);
					}	
				}
				return gestureDetector.onTouchEvent(event);
			}
		});
		final Map<String, String> map = items.get(position);
		final String serviceName = map.get("ServiceName");
		final String workOrderId =map.get("WorkOrderID");
		final String orderId = map.get("OrderID");
		final String workOrderCode = map.get("WorkOrderCode");
		String orderTitle = map.get("OrderTitle");
		String custLinkPerson = map.get("CustLinkPerson");
		final String custLinkPhone = map.get("CustLinkPhone");
		String subscribeTime = map.get("subscribeTime");
		String accNbr = map.get("AccNbr");
		String profType = map.get("ProfType");
		String address = map.get("Address");
		String faultPhenomenon = map.get("FaultPhenomenaComment");
		String firstDealTime = map.get("FirstDealTime");
		final String alertState = map.get("AlertState");
		String workOrderHang = map.get("WorkOrderHang");
		final String mainNbr = map.get("MainNbr");
		String hangSuffix = "";
		// Only a WorkOrderHang of exactly "1" adds the hang suffix to the status text.
		if ("1".equals(workOrderHang)) {
			hangSuffix = " （挂起）";
		}
		// AlertState must be non-null because equals is called on it. ZC or an empty string shows
		// normal, YJN a first-level warning and YJH a second-level warning. Any other value, for
		// example "CS", shows timed out.
		if (alertState.equals("ZC")||"".equals(alertState)) {
			
			holder.alertState.setText("正常" + hangSuffix);
		} else if (alertState.equals("YJN")) {
			
			holder.alertState.setText("一级预警" + hangSuffix);
		} else if (alertState.equals("YJH")) {
			
			holder.alertState.setText("二级预警" + hangSuffix);
		} else {
			
			holder.alertState.setText("超时" + hangSuffix);
		}
		// userText is shown only when PayArea is non-null, non-empty and not the literal text
		// "null".
		if (map.get("PayArea") != null
				&& map.get("PayArea").length() > 0 && !map.get("PayArea").equals("null")) {
			holder.userText.setVisibility(View.VISIBLE);
		} else {
			holder.userText.setVisibility(View.GONE);
		}
		
		String bespDate = map.get("BespDate");
		String bespType = map.get("BespType");
		
		// A missing BespType, or any type other than the user-chosen one, is labelled as the
		// system default time with the type appended. For example, date D with type T shows
		// "D(T)". Only the user-chosen type shows the date by itself.
		if (map.get("BespType") == null||!bespType.equals("用户自选")) {
			holder.typeTime.setText("系统默认时间");
			holder.rxTime.setText(bespDate+"("+bespType+")");
			
		} else {
			holder.typeTime.setText("用户自选上门时间");
			holder.rxTime.setText(bespDate);
		}	
		
		holder.workOrderCode.setText(workOrderCode);
		holder.customerName.setText(custLinkPerson);
		holder.customerPhone.setText(custLinkPhone);
		holder.serviceNbr.setText(accNbr);
		holder.serviceName.setText(serviceName);
		holder.protype.setText(profType);
		holder.contactAddress.setText(address);
		holder.faultPhenomenon.setText(faultPhenomenon);
		holder.acceptTime.setText(firstDealTime);
		// The main number is underlined through HTML; a null MainNbr is shown as the text null.
		holder.mainCallPhone.setText(Html.fromHtml("<u>" + mainNbr + "</u>"));
		holder.mainCallPhone.setTextColor(context.getResources().getColor(R.color.blue));
		
		// Opens DynamicDetailOrderActivity with a comma-separated listParams string, for example
		// OrderID:5,WorkOrderID:9,tacheCode:ucloud_bz. It also passes a serializable map of fault
		// kind, alert state, contact phone, work-order code and the fixed order class 10S.
		holder.detailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle arg = new Bundle();
				Intent intent = new Intent(v.getContext() , DynamicDetailOrderActivity.class);
				arg.putString("listParams","OrderID:" + orderId + ",WorkOrderID:" + workOrderId +",tacheCode:ucloud_bz");
				arg.putString("detailUrl", "/workorder/dynamicdetail/query");
				Map<String, String> listParamsMap = new HashMap<String, String>();
				listParamsMap.put("FaultKind",map.get("FaultKind"));
				listParamsMap.put("AlertState",alertState);
				listParamsMap.put("ContactMobile", custLinkPhone);
				listParamsMap.put("workOrderCode", workOrderCode);
				listParamsMap.put("orderClass", "10S");
				arg.putSerializable("listParamsMap", (Serializable) listParamsMap);
				intent.putExtras(arg);
				v.getContext().startActivity(intent);
			}
		});
		
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}
		});
		
		
		// Writes contact and id fields back into this row's map, which also changes the adapter's
		// item list. It then asks the activity to record a call to the customer contact phone, and
		// the cast throws unless context is a WorkOrderQueryFaultBzActivity.
		holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WorkOrderQueryFaultBzActivity listActivity = (WorkOrderQueryFaultBzActivity)context;
				map.put("ContactPhone", custLinkPhone);
				map.put("Sonbr", "");
				map.put("WorkOrderId", workOrderId);
				map.put("OrderId", orderId);
				listActivity.recordCall(orderId, workOrderId, custLinkPhone);
			}
		});
		// Records a call in the same way but to the main number, and leaves the row map unchanged.
		holder.mainCallPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkOrderQueryFaultBzActivity listActivity = (WorkOrderQueryFaultBzActivity)context;
				listActivity.recordCall(orderId, workOrderId, mainNbr);

			}
		});	
		return convertView;
	}

	/**
	 * Appends the new rows and refreshes the list. synchronized serializes only the calls to this
	 * adapter's synchronized methods.
	 */
	public synchronized void addItems(List<Map<String, String>> collection) {
		items.addAll(collection);
		notifyDataSetChanged();
	}
	

		/**
		 * Changes only the stored row map and does not call notifyDataSetChanged; getView never
		 * reads WorkOrderState.
		 */
		public synchronized void updateState(int position,String state){
			Map<String, String> temp = items.get(position);
			temp.put("WorkOrderState", state);
		}

	/**
	 * Empties the list, which is the caller's list when one was passed in, and refreshes the view.
	 */
	public synchronized void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Holds the child views of one inflated row, looked up once and reused whenever that view is
	 * recycled.
	 */
	public class QueryViewHolder {

		Button touchButton; 
		ImageView alertIcon;
		
		TextView alertState;
		TextView workOrderCode;
		TextView customerName;
		TextView customerPhone;
		TextView serviceNbr;
		TextView protype;
		TextView contactAddress;
		TextView faultPhenomenon;
		TextView acceptTime;
		TextView serviceName;
		TextView mainCallPhone;
		TextView rxTime;
		TextView typeTime;
		Button detailButton;
		
		ImageView phoneIcon;
		
		TextView userText;
		LinearLayout layout;
		
		
	}
	
	/**
	 * Acts on the detail button of every inflated row.
	 */
	public synchronized void setButtonsEnabled(boolean enabled){
		// This reaches rows that have scrolled away, because holders keeps every holder created.
		// The touch button and its arrow are left alone, and a later release on a row's touch
		// button sets that row's detail button again from the layout margin.
		for(QueryViewHolder h : holders){
			if(enabled){
				h.detailButton.setClickable(true);
				h.detailButton.setFocusable(true);
			}else{
				h.detailButton.setClickable(false);
				h.detailButton.setFocusable(false);
			}
		}
		
	}

}
