/*
 * Backs a ListView of work plans held as maps of objects, whose values are cast to String to show
 * code, title, times and state per row. On each finger lift, a row's arrow button posts a message
 * to the caller's handler. The message carries the button, the row position and a bundle of the
 * plan's state, id and title. The lift then flips an adapter-wide expanded flag that picks the
 * arrow image, and every touch also goes to the shared gesture detector. The detail button starts
 * the plan info activity for a result with request code 201.
 */
package com.welvitor.app.adapter.list.query.workplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.welvitor.app.ui.workform.revision.workplan.EmosZyInfoActivity;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 工作计划系列
 */
public class WorkPlanAdapter extends BaseAdapter{
	
	//上下文
	private Context context;
	// 布局加载器
	private LayoutInflater inflater;
	// 初始化数据内容！
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * One flag for all rows, starting true. Each finger lift on any row's arrow flips it.
	 */
	private boolean expanded = true; // 判断按钮是否展开

	private Handler handler;

	private GestureDetector gestureDetector;

	/**
	 * Only the context, handler, gesture detector and items are kept; appContext is not stored.
	 */
	public WorkPlanAdapter(Context context, AppContext appContext, List<Map<String, Object>> items, Handler handler, GestureDetector gestureDetector) {
		
		this.context = context;
		this.handler = handler;
		this.gestureDetector = gestureDetector;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); ;
		//判断是否有数据！
		if (items != null) {
			this.items = items;
		}
		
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
		return position;
	}

	/**
	 * This is a viewholder,used for store the views of Listview items.
	 */
	public class ViewHolder {
		public TextView orderCodeTv;// 告诉你，订单号
		public TextView titleTv;// 标题
		public TextView beginTimeTv;// 开始时间
		public TextView endTimeTv; // 结束时间
		public TextView stateTv;

		Button detailButton;
		Button touchButton;
	}
	
	// 最近一次新建的容器
	ViewHolder lastHolder;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if ( convertView == null) {
			
			convertView = this.inflater.inflate(R.layout.xj_workform_query_workplan_item, null);
			//创建容器
			holder = new ViewHolder();
			this.lastHolder = holder;
			//给容器赋值
			convertView.setTag(holder);
			
			//实例化出来注入变量中
			holder.orderCodeTv = (TextView) convertView.findViewById(R.id.workorder_ordercode_tv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.workorder_title_tv);
			holder.beginTimeTv = (TextView) convertView.findViewById(R.id.workorder_begintime_tv);
			holder.endTimeTv = (TextView) convertView.findViewById(R.id.workorder_endtime_tv);
			holder.stateTv = (TextView) convertView.findViewById(R.id.workorder_state_tv);
			holder.detailButton = (Button) convertView.findViewById(R.id.btnWorkOrderDetail);
			holder.touchButton = (Button) convertView.findViewById(R.id.worktouch);
			
			holder.touchButton.setTag("1");
			holder.detailButton.setTag("0");
			

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// This final copy lets the touch listener act on the holder bound in this call.
		final ViewHolder rowHolder = holder;

		// 工作计划单个实体
		final Map<String, Object> item = items.get(position);
		// 拿到数据
		final String workOrderCode = (String) item.get("WorkOrderCode");
		final String orderTitle = (String) item.get("OrderTitle");
		final String beginTime = (String) item.get("BeginTime");
		final String endTime = (String) item.get("EndTime");
		final String workOrderState = (String) item.get("WorkOrderState");
		final String workOrderId = (String) item.get("WorkOrderID");

		holder.touchButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger lift posts and flips. Other actions go straight to the gesture
				// detector.
				if (MotionEvent.ACTION_UP == event.getAction()) {

					Message msg = new Message();
					msg.what = 1;
					msg.obj = rowHolder.touchButton;

					Bundle bundle = new Bundle();
					bundle.putString("workState", workOrderState);
					bundle.putString("workOrderId", workOrderId);
					bundle.putString("workOrderTitle", orderTitle);
					// The handler finds the bundle through getData, under the keys workState,
					// workOrderId and workOrderTitle.
					msg.arg1 = position;
					msg.setData(bundle);

					handler.sendMessage(msg);
					// With expanded starting true, the first lift on any row sets rightarrow and
					// makes that arrow focusable in touch mode. The second lift, even on another
					// row, sets leftarrow on its own arrow and clears that flag again.
					if (expanded) {
						rowHolder.touchButton.setBackgroundResource(R.drawable.rightarrow);
						expanded = false;

						rowHolder.touchButton.setFocusableInTouchMode(true);
					} else {
						rowHolder.touchButton.setBackgroundResource(R.drawable.leftarrow);
						expanded = true;

						rowHolder.touchButton.setFocusableInTouchMode(false);
					}
				}

				// The detector's result is what onTouch returns, so a gesture it consumes stops
				// the button's own touch handling.
				return gestureDetector.onTouchEvent(event);
			}

		});

		//塞在容器里
		holder.orderCodeTv.setText(workOrderCode);
		holder.titleTv.setText(orderTitle);
		holder.beginTimeTv.setText(beginTime);
		holder.endTimeTv.setText(endTime);
		holder.stateTv.setText(workOrderState);
		
		
		// The button is looked up again on every bind, so the holder field is set even for a
		// recycled row.
		holder.detailButton = (Button) convertView.findViewById(R.id.btnWorkOrderDetail);
		holder.detailButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				// The id is read from the map at click time. The cast requires the button's
				// context to be an Activity, and that Activity gets the result under request code
				// 201.
				String workOrderId = (String) item.get("WorkOrderID");//工单Id
				Intent intent = new Intent(v.getContext(),EmosZyInfoActivity.class);

				intent.putExtra("WorkOrderID", workOrderId);
				
				((Activity) v.getContext()).startActivityForResult(intent,201);
			}
		});

		
		return convertView;
	}

	/** 给activity控制动态加载数据 */
	public synchronized void appendItems(List<Map<String, Object>> newItems) {

		// newItems must be non-null. notifyDataSetChanged makes the list ask for its rows again.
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

}
