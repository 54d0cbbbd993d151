/*
 * Binds work-order rows, each a map of strings, to inflated list items that show order, service,
 * fault, deal-time and contact fields. All eight texts turn red when AlertState is 10V. getView
 * recycles rows through the tagged ViewHolder and records each view's original text colours at
 * inflation so that a recycled row can be reset. It also installs a touch listener that posts to
 * the caller's Handler and flips the arrow and the clickability of both buttons. One toggled flag,
 * shared by all rows, drives that flip and can be reset through setToggled.
 */
package com.welvitor.app.adapter.list.query;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 工单查询列表的适配器.
 */
public class WorkformQueryBzAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private AppContext appContext;
	private Session session;

	/**
	 * Replaced by the constructor's list when that list is non-null, so edits made here also reach
	 * the caller's list.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	
	private Handler handler;
	private GestureDetector gestureDetector;
	
	ViewHolder lastHolder;
	
	/**
	 * Gains one holder per inflated row and never shrinks; setDetailEnabled walks this list.
	 */
	private List<ViewHolder> holders = new ArrayList<ViewHolder>();
	
	/**
	 * One flag for the whole adapter, not one per row. A release on any row's touch button flips
	 * it, so the next release on a different row takes the other branch.
	 */
	private boolean toggled = false;
	
	private Resources resources;
	
	public class ViewHolder {
		TextView orderCode;
		TextView title;
		TextView serviceNbr;
		TextView stateName;
		TextView faultPhenom;
		TextView firstDealTime;
		Button detailButton;
		Button touchButton;
		
		TextView contactName;
		TextView contactTel;
		
		/**
		 * Original colours of the eight views returned by textViews, in the same order.
		 */
		ColorStateList[] defaultColors;
	}

	public WorkformQueryBzAdapter(Context context, AppContext appContext, List<Map<String, String>> items, Handler handler, GestureDetector gestureDetector) {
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
	
	/**
	 * Both the colour capture at inflation and the reset in getView index this array, so its order
	 * must stay paired with defaultColors. setHolderTextColor covers the same eight views.
	 */
	private TextView[] textViews(ViewHolder holder) {
		return new TextView[] { holder.orderCode, holder.title, holder.serviceNbr, holder.faultPhenom,
				holder.stateName, holder.firstDealTime, holder.contactName, holder.contactTel };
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
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// inflate the layout
			convertView = inflater.inflate(R.layout.xj_public_workform_query_bz_item, null);

			// well set up the ViewHolder
			holder = new ViewHolder();
			lastHolder = holder;
			holders.add(holder);
			
			// store the holder with the view
			convertView.setTag(holder);

			holder.orderCode = (TextView)convertView.findViewById(R.id.workorder_ordercode_tv);
			holder.title = (TextView)convertView.findViewById(R.id.workorder_title_tv);
			holder.serviceNbr = (TextView)convertView.findViewById(R.id.workorder_service_nbr_tv);
			holder.stateName = (TextView)convertView.findViewById(R.id.workorder_state_name_tv);
			holder.faultPhenom = (TextView)convertView.findViewById(R.id.workorder_fault_phenom_tv);
			holder.firstDealTime = (TextView)convertView.findViewById(R.id.workorder_first_deal_time_tv);
			holder.detailButton = (Button)convertView.findViewById(R.id.btnWorkOrderDetail);
			holder.contactName = (TextView)convertView.findViewById(R.id.workorder_contact_name_tv);
			holder.contactTel = (TextView)convertView.findViewById(R.id.workorder_contact_tel_tv);
			holder.touchButton = (Button)convertView.findViewById(R.id.touch);
			holder.touchButton.setTag("1");
			holder.detailButton.setTag("0");
			// Captured only at inflation, before any red is applied, so these are the layout's own
			// colours.
			TextView[] views = textViews(holder);
			holder.defaultColors = new ColorStateList[views.length];
			for (int i = 0; i < views.length; i++) {
				holder.defaultColors[i] = views[i].getTextColors();
			}
			
		} else {
			// we've just avoided calling findViewById() on resource everytime
			// just use the viewHolder
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ViewHolder rowHolder = holder;
		holder.touchButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 松开时通知 handler，并切换箭头与按钮的可点击状态
				if(MotionEvent.ACTION_UP == event.getAction()){
					Message message = new Message();
					
					message.what = 1;
					message.obj = rowHolder.touchButton;
					message.arg1 = position;
					handler.sendMessage(message);
					
					// With toggled false, for example after setToggled(false), a release shows
					// arrow02 and makes both buttons unclickable. The next release shows arrow2
					// and makes both buttons clickable again.
					if(!toggled){
						rowHolder.touchButton.setBackgroundResource(R.drawable.arrow02);
						toggled = true;
						rowHolder.detailButton.setClickable(false);
						rowHolder.detailButton.setFocusable(false);
						
						rowHolder.touchButton.setClickable(false);
						rowHolder.touchButton.setFocusable(false);
						rowHolder.touchButton.setFocusableInTouchMode(false);
					}
					else{
						rowHolder.touchButton.setBackgroundResource(R.drawable.arrow2);
						toggled = false;
						rowHolder.detailButton.setClickable(true);
						rowHolder.detailButton.setFocusable(true);
						
						rowHolder.touchButton.setClickable(true);
						rowHolder.touchButton.setFocusable(true);
						rowHolder.touchButton.setFocusableInTouchMode(true);
					}
				}
				// Passes every event on to the gesture detector and returns its result as consumed
				// or not.
				return gestureDetector.onTouchEvent(event);
			}
		});

		Map<String, String> item = this.data.get(position);
		final String workOrderID = item.get( "WorkOrderID" );
		final String workOrderCode = item.get( "WorkOrderCode" );
		final String orderTitle = item.get( "OrderTitle" );
		final String accNbr = item.get( "AccNbr" );
		final String workOrderStatus = item.get( "WorkorderStateName" );
		final String faultPhenom = item.get( "FaultPhenomenaComment" );
		final String firstDealTime = item.get("FirstDealTime");
		final String contactName = item.get("ContactName");
		final String contactTel = item.get("ContactTel");
		
		String alertState = item.get("AlertState");
		// Red is used for 10V only. Any other value, including a missing key, restores the saved
		// colours, which a recycled row needs if it was red for an earlier position.
		if (alertState != null && alertState.equals("10V")) {
			setHolderTextColor(holder, resources.getColor(R.color.red));
		} else {
			TextView[] views = textViews(holder);
			for (int i = 0; i < views.length; i++) {
				views[i].setTextColor(holder.defaultColors[i]);
			}
		}

		holder.orderCode.setText(workOrderCode);
		holder.title.setText(orderTitle);
		holder.serviceNbr.setText(accNbr);
		holder.faultPhenom.setText(faultPhenom);
		holder.stateName.setText(workOrderStatus);
		holder.firstDealTime.setText(firstDealTime);
		
		holder.contactName.setText(contactName);
		holder.contactTel.setText(contactTel);
		
		holder.detailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		return convertView;
	}
	
	/**
	 * Colours the same eight views that textViews lists, so getView's reset undoes everything this
	 * method changes.
	 */
	public void setHolderTextColor(ViewHolder holder, int color) {
		holder.orderCode.setTextColor(color);
		holder.title.setTextColor(color);
		holder.serviceNbr.setTextColor(color);
		holder.faultPhenom.setTextColor(color);
		holder.stateName.setTextColor(color);
		holder.firstDealTime.setTextColor(color);
		
		holder.contactName.setTextColor(color);
		holder.contactTel.setTextColor(color);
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
	 * Only sets the flag; arrows and buttons already on screen stay as they are until a row is
	 * released.
	 */
	public synchronized void setToggled(boolean state){
		toggled = state;
	}
	
	/**
	 * Changes every inflated row; rows are inflated only in getView.
	 */
	public synchronized void setDetailEnabled(boolean flag){
		// Reaches only rows inflated so far, and the touch listener can change a row's detail
		// button again afterwards.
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
