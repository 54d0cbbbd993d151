/*
 * Displays public-support work order query results as swipeable rows. Each row is filled from a
 * string map and opens the public work order detail screen, either from the detail button or from
 * the row itself. The phone icon asks the host PelWorkformQueryActivity to show a call dialog. A
 * touch on the arrow button sends a message to the caller's Handler, and the adapter then sets the
 * arrow and the button enablement from the host layout's left margin, while touches also go to a
 * shared GestureDetector. Every inflated holder is kept, so setDetailEnabled can switch the detail
 * buttons of all live rows at once.
 */
package com.welvitor.app.adapter.workorder.pel;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.ui.workform.revision.pubcust.PelWorkformQueryActivity;
import com.welvitor.app.ui.workform.revision.pubcust.WorkOrderDetailPubActivity;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公共支撑-查询工单
 */
public class PelWorkformQueryAdapter extends BaseAdapter {
	/**
	 * Holder of the most recently inflated row; recycling a row does not change it.
	 */
	PelWorkformQueryHolder lastHolder;
	/**
	 * Every holder created by inflation is appended here and none is removed, so setDetailEnabled
	 * reaches each row view the adapter has built.
	 */
	private List<PelWorkformQueryHolder> holders = new ArrayList<PelWorkformQueryHolder>();
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private Context context;// 运行上下文
	private AppContext appContext; // 全局Context
	private Session session;// 用户Session
	private Resources resources;// Resources
	private LayoutInflater inflater; // 视图容器
	/**
	 * Receives a message with what 1 whenever the arrow button is released.
	 */
	private Handler handler;// handler

	// 翻页监听
	private GestureDetector gestureDetector;

	/**
	 * context must be the Activity that owns this list: the touch handler casts it to Activity to
	 * find mainLayout, and the phone icon casts it to PelWorkformQueryActivity. initItems is kept
	 * by reference, and null leaves the adapter's own empty list.
	 */
	public PelWorkformQueryAdapter(Context context, AppContext app,
			List<Map<String, String>> initItems, Handler handler, GestureDetector gestureDetector) {
		this.context = context;
		this.appContext = app;
		this.session = this.appContext.getSession();
		this.handler = handler;
		this.gestureDetector = gestureDetector;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		PelWorkformQueryHolder holder;
		// A new row is inflated, its views are cached in a holder, and the holder is registered in
		// holders; a recycled row takes the same holder back from its tag.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.xj_workform_query_pel_item, null);
			holder = new PelWorkformQueryHolder();
			lastHolder = holder;
			holders.add(holder);
			convertView.setTag(holder);
		
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.linearLayout);
			holder.ordercodeView = (TextView) convertView.findViewById(R.id.ordercode_tv);
			holder.busitypeView = (TextView) convertView.findViewById(R.id.busitype_tv);
			holder.ordertypeView = (TextView) convertView.findViewById(R.id.ordertype_tv);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
			holder.stateView = (TextView) convertView.findViewById(R.id.orderstate_tv);
			holder.limitView = (TextView) convertView.findViewById(R.id.limitevalue_tv);
			holder.reportTimeView = (TextView) convertView.findViewById(R.id.reporttime_tv);
			holder.serviceNbrView = (TextView) convertView.findViewById(R.id.workorder_service_nbr_tv);
			holder.phoneView = (TextView) convertView.findViewById(R.id.tvPhone);
			holder.detailButton = (Button) convertView
					.findViewById(R.id.btDetail);
			holder.touchButton = (Button) convertView.findViewById(R.id.touch);
			holder.phoneIcon = (ImageView) convertView.findViewById(R.id.ivPhone);
			holder.alertIcon = (ImageView) convertView.findViewById(R.id.ivAlert);

			// Tags are set once at inflation, touch button 1 and detail button 0, and binding
			// leaves them as they are.
			holder.touchButton.setTag("1");
			holder.detailButton.setTag("0");
		} else {
			holder = (PelWorkformQueryHolder) convertView.getTag();
		}

		// Final copy so the touch listener below changes the buttons of this row's holder.
		final PelWorkformQueryHolder currentHolder = holder;

		// Replaced on every bind so that arg1 carries the position the row now shows.
		holder.touchButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				// Work happens only on release; down and move events go straight to the gesture
				// detector.
				if(MotionEvent.ACTION_UP == event.getAction()){
					Message message = new Message();
					// The message carries what 1, the touch button as obj and the row position as
					// arg1, and sendMessage queues it for the handler.
					message.what = 1;
					message.obj = currentHolder.touchButton;
					message.arg1 = position;
					handler.sendMessage(message);
					
					RelativeLayout mainLayout = (RelativeLayout) ((Activity) context)
							.findViewById(R.id.mainLayout);
					// mainLayout is cast to RelativeLayout, so its layout params must be
					// RelativeLayout.LayoutParams.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout
							.getLayoutParams();
					int leftMargin = params.leftMargin;
					// For example, a leftMargin of -200 shows the left arrow and makes both
					// buttons unclickable, while 0 or any positive margin shows the right arrow
					// and makes them clickable and focusable again.
					if (leftMargin < 0) {
						currentHolder.touchButton.setBackgroundResource(R.drawable.leftarrow);
						currentHolder.detailButton.setClickable(false);
						currentHolder.detailButton.setFocusable(false);
						currentHolder.touchButton.setClickable(false);
						currentHolder.touchButton.setFocusable(false);
						currentHolder.touchButton.setFocusableInTouchMode(false);
					} else {
						currentHolder.touchButton.setBackgroundResource(R.drawable.rightarrow);
						currentHolder.detailButton.setClickable(true);
						currentHolder.detailButton.setFocusable(true);
						currentHolder.touchButton.setClickable(true);
						currentHolder.touchButton.setFocusable(true);
						currentHolder.touchButton.setFocusableInTouchMode(true);
					}
				}
				// The detector's result is returned for every action, so it alone decides whether
				// the touch is consumed.
				return gestureDetector.onTouchEvent(event);

			}
		});

		
		// Values are read by key, and a missing key gives null, which shows as empty text.
		Map<String, String> item = items.get(position);
		final String workOrderId = item.get("WorkOrderID");				//工单ID
		// OrderCode and OrderID are read here only to be sent to the detail screen and, for
		// OrderCode, shown in the row.
		final String orderCode=item.get("OrderCode");
		final String orderId=item.get("OrderID");
		final String busiType=item.get("BusiType");						//业务类型
		final String custLinkTel = item.get("CustLinkTel");				//联系电话
		final String orderType = item.get("OrderType");					//工单类型
		final String custName = item.get("CustName");					//客户姓名
		final String stateName=item.get("WorkOrderStateName");			//工单状态
		final String limitValue=item.get("LimitValue");					//剩余时间
		final String alertState = item.get("AlertState");				//告警状态
		final String reportTime = item.get("ReportTime");				//上报时间
		final String circuitNo=item.get("CircuitNo");					//电路编号
		
	
		// Only the three known alert codes set a drawable: 10N normal, 10A prealert and 10V
		// overalert.
		if (alertState != null) {
			if (alertState.equals("10N")) {
				holder.alertIcon.setBackgroundResource(R.drawable.normal);
			} else if (alertState.equals("10A")) {
				holder.alertIcon.setBackgroundResource(R.drawable.prealert);
			} else if (alertState.equals("10V")) {
				holder.alertIcon.setBackgroundResource(R.drawable.overalert);
			}
		}

		// The serviceNbr view shows the CircuitNo value, and the phone view shows CustLinkTel.
		holder.ordercodeView.setText(orderCode);
		holder.busitypeView.setText(busiType);
		holder.ordertypeView.setText(orderType);
		holder.nameView.setText(custName);
		holder.stateView.setText(stateName);
		holder.limitView.setText(limitValue);
		holder.reportTimeView.setText(reportTime);
		holder.serviceNbrView.setText(circuitNo);
		holder.phoneView.setText(custLinkTel);
		
		// The detail button and the whole row open the same screen with the same five extras, so
		// keep the two listeners in step.
		holder.detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				Intent intent = new Intent(v.getContext(),WorkOrderDetailPubActivity.class);
				extras.putString("WorkOrderID", workOrderId);
				extras.putString("OrderID", orderId);
				extras.putString("OrderCode", orderCode);
				extras.putString("CustName", custName);
				// FaultProvince is looked up in the item map when the click happens instead of
				// being captured while binding.
				extras.putString("FaultProvince", item.get("FaultProvince"));
				intent.putExtras(extras);
				v.getContext().startActivity(intent);
			}
		});

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				Intent intent = new Intent(v.getContext(),WorkOrderDetailPubActivity.class);
				extras.putString("WorkOrderID", workOrderId);
				extras.putString("OrderID", orderId);
				extras.putString("OrderCode", orderCode);
				extras.putString("CustName", custName);
				extras.putString("FaultProvince", item.get("FaultProvince"));
				intent.putExtras(extras);
				v.getContext().startActivity(intent);
			}
		});

		// The cast requires this adapter to run inside PelWorkformQueryActivity; the map passes
		// the row's CustLinkTel as ContactPhone and an empty Sonbr.
		holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PelWorkformQueryActivity pelWorkformQueryActivity = (PelWorkformQueryActivity) context;
				Map<String,String> content = new HashMap<String, String>();
				content.put("ContactPhone", custLinkTel);
				content.put("Sonbr", "");
				pelWorkformQueryActivity.showCallDialog(content);
			}
		});

		return convertView;
	}

	/**
	 * Appends the results after the current items and refreshes the list view.
	 */
	public synchronized void addItems(List<Map<String, String>> itemList) {
		items.addAll(itemList);
		notifyDataSetChanged();
	}

	/**
	 * Empties the shared list and refreshes, leaving no rows; holders keeps its entries.
	 */
	public synchronized void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Walks every holder ever inflated, visible or not, and sets clickable and focusable on each
	 * detail button to isEnabled; arrow buttons and row clicks are not touched.
	 */
	public synchronized void setDetailEnabled(boolean isEnabled) {
		for (int i = 0; i < holders.size(); i++) {
			if (isEnabled) {
				holders.get(i).detailButton.setClickable(true);
				holders.get(i).detailButton.setFocusable(true);
			} else {
				holders.get(i).detailButton.setClickable(false);
				holders.get(i).detailButton.setFocusable(false);
			}
		}
	}

	/**
	 * Cached child views of one row, kept in the row's tag and in holders.
	 */
	public class PelWorkformQueryHolder {
		TextView ordercodeView;		//工单编码
		TextView ordertypeView;		//工单类型
		TextView busitypeView;		//业务类型
		TextView nameView;			//客户名称
		TextView serviceNbrView;		//电路编号
		TextView reportTimeView;	//上报时间
		TextView phoneView;			//联系电话
		TextView stateView;			//工单状态
		TextView limitView;				//剩余时间
		Button detailButton;
		Button touchButton;
		LinearLayout layout;// 整体布局
		ImageView alertIcon;
		ImageView phoneIcon;
	}
}
