/*
 * Feeds a ListView with work-order rows built from string maps, inflating a row layout only when
 * no recycled view is given and otherwise reusing the holder kept in the view's tag. On each
 * finger lift, a row's arrow button posts a message to the caller's handler carrying the button
 * and the row position, flips one adapter-wide touched flag, and switches that row's button
 * clickability. Every touch then goes on to the shared gesture detector. The detail button opens
 * the detail activity with the row's two ids. The owning activity grows or empties the list
 * through the synchronized methods, and can also reset the flag or toggle every created detail
 * button.
 */
package com.welvitor.app.adapter.list.query.task;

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
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.ui.workform.revision.taskunit.WorkOrderDetailTaskActivity;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 工单配适器
 *  运用了事件
 */
public class WorkOrderAdapter extends BaseAdapter{
	
	// 资源
	private Resources resources;
	//上下文
	private Context context;
	//上下文应用对象
	private AppContext appContext;
    //布局加载器
	private LayoutInflater inflater;
    //初始化数据内容！
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    //处理过的箭头数据！
	private boolean touched = false;//touch 初始化
	
	/**
	 * Supplied by the caller and never replaced; it receives one message per finger lift on any
	 * row's arrow button.
	 */
	private Handler handler;
	private Session session;
	
	private GestureDetector gestureDetector;

	/**
	 * The session is read here, so appContext must be non-null. A non-null items list is kept by
	 * reference, not copied, so appendItems and clearItems also change the caller's list. A null
	 * list leaves the empty list from the field initializer.
	 */
	public WorkOrderAdapter(Context context, AppContext appContext,List<Map<String, String>> items,Handler handler,GestureDetector gestureDetector) {
		
		this.context = context;
		this.appContext = appContext;
		this.session = this.appContext.getSession();
		this.handler = handler;
		this.gestureDetector = gestureDetector;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); ;
		//判断是否有东西，给赋值！
		if (items != null) {
			this.items = items;
		}
		
		initResources();
		
	}

	private void initResources() {
		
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
		// The id is just the row position, so ids restart from zero after clearItems.
		return position;
	}
	/**
	 * This is a viewholder,used for store the views of Listview items.
	 */
	public class ViewHolder {
		TextView orderCodeTv;//告诉你，订单号
		TextView orderTypeTv;//告诉你，订单类型
		TextView orderTitleTv;//标题
		TextView urgeNumTv;     //催单
		TextView startTimeTv;
		TextView beginTimeTv;
		TextView orderStateTv;
		TextView tacheTv;
		Button detailButton;
		Button touchButton;
	}

	// 最近一次新建的容器
	ViewHolder lastHolder;
	// 所有新建的容器
	private List<ViewHolder> holders = new ArrayList<ViewHolder>();
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means there is no row to recycle. In that case a fresh layout and
		// holder are built. Otherwise only text and listeners are rebound below.
		if ( convertView == null) {
			
			convertView = inflater.inflate(R.layout.xj_workform_query_task_item, null);
			//创建容器
			holder = new ViewHolder();
			// The field keeps the holder of the most recently inflated row. The list keeps
			// every holder, and setDetailButtonsEnabled acts on all of them.
			this.lastHolder = holder;
			holders.add(holder);
			
			//给容器赋值
			convertView.setTag(holder);
			
			//实例化出来注入变量中
			holder.orderCodeTv = (TextView) convertView.findViewById(R.id.ordercode_tv);
			holder.orderTitleTv = (TextView) convertView.findViewById(R.id.ordertitle_tv);
			holder.orderTypeTv = (TextView) convertView.findViewById(R.id.ordertype_tv);
			holder.urgeNumTv = (TextView) convertView.findViewById(R.id.urgenum_tv);
			holder.orderStateTv = (TextView) convertView.findViewById(R.id.orderstate_tv);
			holder.tacheTv = (TextView) convertView.findViewById(R.id.tache_tv);
			holder.beginTimeTv = (TextView) convertView.findViewById(R.id.begintime_tv);
			holder.startTimeTv = (TextView) convertView.findViewById(R.id.start_tv);
			holder.detailButton = (Button) convertView.findViewById(R.id.btnWorkOrderDetail);
			holder.touchButton = (Button) convertView.findViewById(R.id.touch);
			
			holder.touchButton.setTag("1");
			holder.detailButton.setTag("0");
			
		} else {
			//给view传位了，容器就不用加载了，直接传进去
			holder = (ViewHolder) convertView.getTag();
		}
		// This final copy lets the anonymous listener see this call's holder.
		final ViewHolder rowHolder = holder;

		// A new listener replaces the old one on every bind, so a recycled row reports the
		// position it shows now, not the one it was first built for.
		holder.touchButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only the finger lift acts here. Down and move events go straight to the gesture
				// detector.
				if(MotionEvent.ACTION_UP == event.getAction()){

					Message msg = new Message();
					msg.what = 1;
					msg.obj = rowHolder.touchButton;
					msg.arg1 = position;
					handler.sendMessage(msg);
					// touched belongs to the adapter, not the row. If a lift on row 3 sets it
					// true, the next lift on any row, say row 5, takes the else branch. That gives
					// row 5 the arrow2 background and makes row 5's buttons clickable again.
					// setTouched lets the activity reset it.
					if(!touched){ // 未被点击过,或已被收起
						rowHolder.touchButton.setBackgroundResource(R.drawable.arrow02);
						touched = true;
						// Making the buttons unclickable does not stop this listener, so the arrow
						// still gets the next lift and can switch back.
						rowHolder.detailButton.setClickable(false);
						rowHolder.detailButton.setFocusable(false);
						rowHolder.touchButton.setClickable(false);
						rowHolder.touchButton.setFocusable(false);
						rowHolder.touchButton.setFocusableInTouchMode(false);
					}else{// 被点击过且为展开
						rowHolder.touchButton.setBackgroundResource(R.drawable.arrow2);
						touched = false;
						rowHolder.detailButton.setClickable(true);
						rowHolder.detailButton.setFocusable(true);
						rowHolder.touchButton.setClickable(true);
						rowHolder.touchButton.setFocusable(true);
						rowHolder.touchButton.setFocusableInTouchMode(true);
					}
				}

				// Returning the detector's result means a gesture it consumes stops the button's
				// own touch handling.
				return gestureDetector.onTouchEvent(event);
			}
		});
		
		//单个工单实体
		final Map<String, String> item = items.get(position);
		//拿到数据
		final String workOrderId = item.get("WorkOrderID");
		final String orderCode = item.get("OrderCode");
		final String orderId = item.get("OrderID");
		final String beginTime = item.get("BeginTime");
		final String orderType = item.get("OrderType");
		final String dealStaff = item.get("DealStaff");
		final String orderState = item.get("OrderState");
		final String orderTitle = item.get("OrderTitle");
		final String urgeNum = item.get("UrgeNum");
		final String tacheName = item.get("TacheName");
		
		//塞在容器中！
		holder.orderCodeTv.setText(orderCode);
		holder.orderTitleTv.setText(orderTitle);
		holder.orderTypeTv.setText(orderType);
		holder.urgeNumTv.setText(urgeNum);
		holder.orderStateTv.setText(orderState);
		holder.tacheTv.setText(tacheName);
		holder.beginTimeTv.setText(beginTime);
		// The DealStaff value is shown in the view held as startTimeTv.
		holder.startTimeTv.setText(dealStaff);
		    
		
		
		//点击详情按钮打开工单详情
		holder.detailButton.setOnClickListener(new Button.OnClickListener(){
			// Ids come from this bind's map, so a recycled row opens the order it now shows. A
			// missing key puts a null extra.
			public void onClick(View v){
				Bundle bundle = new Bundle();
    			Intent intent = new Intent(v.getContext(),WorkOrderDetailTaskActivity.class);
    			bundle.putString("WorkOrderID", workOrderId);
    			bundle.putString("OrderID", orderId);
    			intent.putExtras(bundle);
    			v.getContext().startActivity(intent);
			}
		});
		
		// Return the completely constructed convertView.
		return convertView;
	}
	

	
	/** 给activity控制动态加载数据 */
	public synchronized void appendItems(List<Map<String, String>> newItems) {
		// newItems must be non-null. The list grows in place and notifyDataSetChanged makes the
		// ListView call getCount and getView again.
		items.addAll(newItems);
		this.notifyDataSetChanged();
	}
	
	/** 给activity控制清空数据 */
	public synchronized void clearItems() {
		// Empties the list in place, which is the caller's own list when one was passed to the
		// constructor.
		items.clear();
		this.notifyDataSetChanged();
	}
	
	public synchronized void setTouched(boolean touched){
		// Sets the shared flag that decides which branch the next arrow lift takes.
		this.touched = touched;
	}
	
	/**
	 * Reaches only rows inflated so far. A row inflated later starts from its layout's default
	 * button state.
	 */
	public synchronized void setDetailButtonsEnabled(boolean enabled){
		// Every inflated row changes. An empty list changes nothing.
		for(ViewHolder h : holders){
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
