/*
 * Shows work orders, each a map of string fields, as list rows and wires each row's controls to
 * other screens. getView reuses or inflates a row and caches its views in a ViewHolder tag. On
 * every bind it sets texts, icons, visibility and fresh listeners from the map at that position,
 * since a recycled row may have shown another order. Touches on the row's touch button are
 * reported to the given Handler and fed to the GestureDetector. The detail button opens
 * DynamicDetailOrderActivity with order parameters, and the phone icon hands the order to the
 * hosting WorkOrderQueryKtActivity.
 */
package com.welvitor.app.adapter.workorder.query;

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

import com.androidquery.AQuery;
import com.welvitor.app.AppContext;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.workform.revision.dynamicform.DynamicDetailOrderActivity;
import com.welvitor.app.ui.workform.revision.kt.WorkOrderQueryKtActivity;
import com.welvitor.app_hn.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkOrderQueryKtAdapter extends BaseAdapter {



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
	 * With a non-null handler and gestureDetector, the row touch button reports touches.
	 * appContext must be non-null because its session is read at once.
	 */
	public WorkOrderQueryKtAdapter(Context context, AppContext appContext,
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

		// A null list keeps the empty default. A non-null list is used directly, so addItems and
		// clearItems change the caller's list.
		if (items != null) {
			this.items = items;
		}

		this.initDependencies();
	}

	/**
	 * Leaves handler and gestureDetector null, so the touch listener set in getView returns false
	 * and consumes no events.
	 */
	public WorkOrderQueryKtAdapter(Context context, AppContext appContext,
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
		if (convertView == null) {
			convertView = this.inflater
					.inflate(R.layout.xj_workform_query_kt_item, null);
			holder = new ViewHolder();
			this.lastHolder = holder;
			convertView.setTag(holder);
			holder.alertStateTv = (TextView) convertView
					.findViewById(R.id.alertState_tv);
			holder.orderCodeTv = (TextView) convertView
					.findViewById(R.id.workorder_ordercode_tv);
			holder.phoneTv = (TextView) convertView.findViewById(R.id.tvPhone);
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
			holder.rxTimeTv = (TextView) convertView
					.findViewById(R.id.rx_time_tv);
			holder.typeTimeTv = (TextView) convertView
					.findViewById(R.id.type_time_tv);
			holder.userTv = (TextView) convertView.findViewById(R.id.user_tv);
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
			holder.snatchLayout = (LinearLayout) convertView
					.findViewById(R.id.robState_ly);
			holder.snatchTv = (TextView) convertView
					.findViewById(R.id.robState_tv);

			holder.touchButton = (Button)convertView.findViewById(R.id.touch);
			// The tag "1" is set only when the row is first inflated. Binds of recycled rows leave
			// the button's tag as they find it.
			holder.touchButton.setTag("1");
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced on every bind so that it captures this holder and the current
		// position. Otherwise the old listener would report the row's previous position.
		holder.touchButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (handler == null || gestureDetector == null) {
					return false;
				}
				// On finger lift the handler gets a message with what 1, the button in obj and the
				// row position in arg1. For example, lifting on the fourth row sends arg1 3.
				if(MotionEvent.ACTION_UP==event.getAction()){
					Message msg = new Message();
					msg.what = 1;
					msg.obj = holder.touchButton;
					msg.arg1 = position;
					handler.sendMessage(msg);
					
					// Requires context to be an Activity whose layout holds a RelativeLayout with
					// id mainLayout inside a RelativeLayout parent; otherwise these casts fail.
					RelativeLayout mainLayout = (RelativeLayout) ((Activity)context).findViewById(R.id.mainLayout);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
					// A negative left margin means the main layout is shifted left. The button
					// then shows leftarrow and stops taking clicks and focus. Otherwise it shows
					// rightarrow and takes them again.
					if(params.leftMargin<0){
						holder.touchButton.setBackgroundResource(R.drawable.leftarrow);
						holder.touchButton.setClickable(false);
						holder.touchButton.setFocusable(false);
						holder.touchButton.setFocusableInTouchMode(false);
					}else{
						holder.touchButton.setBackgroundResource(R.drawable.rightarrow);
						holder.touchButton.setClickable(true);
						holder.touchButton.setFocusable(true);
						holder.touchButton.setFocusableInTouchMode(true);
					}
					
				}
				// Every event, not only ACTION_UP, goes to the gesture detector, whose result
				// decides whether the touch is consumed.
				return gestureDetector.onTouchEvent(event);
		
			}
		});
		final Map<String, String> item = this.items.get(position);
		
		final String highLightKeyword = keyword;
		
		final String workOrderId = item.get("WorkOrderID");// 工单ID
		final String orderId = item.get("OrderID");// 订单ID
		final String serviceName = item.get("ServiceName");// 业务名称
		final String orderCode = item.get("OrderCode");// 订单号码
		final String workOrderCode = item.get("WorkOrderCode");// 工单号码
		final String accNbr = item.get("AccNbr");// 接入号码
		final String custName = item.get("CustName");// 用户名称
		final String custLinkPerson = item.get("CustLinkPerson");// 联系人
		final String contactPhone = item.get("ContactPhone");// 联系电话
		final String tacheName = item.get("TacheName");// 环节名称
		final String isNeedMaterial = item.get("IsNeedMaterial");// 是否需要补填物料
		final String address = item.get("Address");// 地址
		final String timeLimit = item.get("SlaTime");// 时限
		final String orderType = item.get("WorkOrderType");// 订单类别
		final String startDate = item.get("CreateDate");// 创单时间
		final String alertState = item.get("AlertState");// 预警状态
		final String terminalCheckType = item.get("TerminalCheckType");// 绑定类型
		final String menuName = item.get("MenuName");
		// If WorkOrderHang equals "10S", a suffix is appended to whichever alert label is chosen
		// below. Any other value, null included, appends nothing.
		String hangSuffix = "";
		if ("10S".equals(item.get("WorkOrderHang"))) {
			hangSuffix = " （挂起）";
		}
		// 预警
		if (alertState.equals("ZC") || "".equals(alertState)) {
			// AlertState "ZC" or empty gets this label, "YJ" gets the next one, and every other
			// value gets the last. For example, "YJ" with WorkOrderHang "10S" shows the second
			// label followed by the suffix.
			holder.alertStateTv.setText("正常" + hangSuffix);
		} else if (alertState.equals("YJ")) {
			holder.alertStateTv.setText("预警" + hangSuffix);
		} else {
			holder.alertStateTv.setText("超时" + hangSuffix);
		}
		// 工单号码

		holder.orderCodeTv.setText(workOrderCode);
		holder.phoneTv.setText(contactPhone);
		holder.nameTv.setText(custName);
		holder.serviceNameTv.setText(serviceName);
		holder.serviceNbrTv.setText(accNbr);

		// The substrings are tested in this order and the first match picks the icon. A name
		// containing both the first and second substrings therefore gets state_split, and a name
		// with none of them gets state_install.
		if(serviceName.contains("拆机")){
			holder.actionIcon.setBackgroundResource(R.drawable.state_split);
		}else if(serviceName.contains("移机")){
			holder.actionIcon.setBackgroundResource(R.drawable.state_move);
		}else if(serviceName.contains("改机")){
			holder.actionIcon.setBackgroundResource(R.drawable.state_change);
		}else{
			holder.actionIcon.setBackgroundResource(R.drawable.state_install);
		}
		
		// The user text is hidden when PayArea is missing, empty or the literal text "null". Both
		// branches set visibility because a recycled row keeps its last state.
		if (item.get("PayArea") == null || item.get("PayArea").length() <= 0 ||item.get("PayArea").equals("null")) {
			holder.userTv.setVisibility(View.GONE);
		} else {
			holder.userTv.setVisibility(View.VISIBLE);
		}
		String bespDate = item.get("BespDate");

		// When BespType equals the literal shown, the user-chosen label is set and BespDate is
		// shown as it is. Otherwise the default label is set and the type is appended, so BespDate
		// "D" with BespType "T" reads "D(T)". An empty or missing BespDate clears the time in both
		// cases.
		if (item.get("BespType") != null && item.get("BespType").equals("用户自选")) {
			holder.typeTimeTv.setText("用户自选上门时间");
			if (bespDate == null || bespDate.length() <= 0) {
				holder.rxTimeTv.setText("");
			} else {
				holder.rxTimeTv.setText(bespDate);
			}
		} else {
			holder.typeTimeTv.setText("系统默认时间");

			if (bespDate == null || bespDate.length() <= 0) {
				holder.rxTimeTv.setText("");
			} else {
				holder.rxTimeTv.setText(bespDate + "(" + item.get("BespType")
						+ ")");
			}
		}

		// 抢单
		if (item.get("IsSnatchOrder") == null) {
			// The snatch layout is visible only when IsSnatchOrder is exactly "Y". Null and every
			// other value hide it.
			holder.snatchLayout.setVisibility(View.GONE);
		} else if (item.get("IsSnatchOrder").equals("Y")) {

			// 设置抢单状态
			holder.snatchLayout.setVisibility(View.VISIBLE);
		} else {
			// 设置抢单状态
			holder.snatchLayout.setVisibility(View.GONE);
		}

		holder.addressTv.setText(address);

		holder.daodanTimeTv.setText(startDate);

		// 设置各种事件连接
		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();

			}
		});
		// The values this listener uses were captured as finals at bind time, so it opens the
		// order the row showed when it was last bound.
		holder.detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The tache code is "ucloud_kt" unless MenuName equals the literal shown, which
				// selects "ucloud_ktjg".
				String tacheCode = "ucloud_kt";
				if("开通解挂".equals(menuName)){
					tacheCode = "ucloud_ktjg";
				}
				
				Intent intent = new Intent(v.getContext(),
						DynamicDetailOrderActivity.class);
				intent.putExtra("IsNeedMaterial", isNeedMaterial);
				// Appending "" turns the staff id into text whatever its type.
				String staffId = SessionManager.getInstance().getStaffId()+"";
				// Joins key:value pairs with commas. For example, OrderID O1, WorkOrderID W1,
				// tache code ucloud_kt, staff 7 and AccNbr N give
				// "OrderID:O1,WorkOrderID:W1,tacheCode:ucloud_kt,staffId:7,busiNo:N".
				bundle.putString("listParams", "OrderID:" + orderId + ","
						+ "WorkOrderID:" + workOrderId + ","+"tacheCode:"
								+tacheCode+","+ "staffId:" + staffId + ","+"busiNo:"+accNbr);
				bundle.putString("detailUrl", "/workorder/dynamicdetail/query");
				

				// The same fields also travel as a map, where orderClass is always "1AS". The
				// Serializable cast holds because HashMap is Serializable.
				Map<String, Object> listParams = new HashMap<String, Object>();
				listParams.put("ContactMobile", contactPhone);
				listParams.put("busiNo", accNbr);
				listParams.put("workOrderCode", workOrderCode);
				listParams.put("orderClass", "1AS");
				listParams.put("accNbr", accNbr);
				listParams.put("AlertState", alertState);
				listParams.put("TerminalCheckType", terminalCheckType);
				listParams.put("address", address);
				bundle.putSerializable("listParamsMap", (Serializable) listParams);
				intent.putExtras(bundle);
				v.getContext().startActivity(intent);
			}
		});
		holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Phone taps need the adapter's context to be a WorkOrderQueryKtActivity; the cast
				// fails otherwise.
				WorkOrderQueryKtActivity activity = ((WorkOrderQueryKtActivity) context);
				// These puts write into the row's map inside the backing list itself, so the extra
				// keys stay visible to later getItem calls.
				item.put("ContactPhone", contactPhone);
				item.put("Sonbr", orderCode);
				item.put("WorkOrderId", workOrderId);
				item.put("OrderId", orderId);
				activity.recordCall(orderId,workOrderId,contactPhone);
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

		TextView alertStateTv;
		TextView orderCodeTv;
		TextView phoneTv;
		TextView nameTv;
		TextView serviceNameTv;
		TextView serviceNbrTv;
		TextView userTv;
		LinearLayout rowLayout;
		TextView addressTv;
		TextView daodanTimeTv;
		Button detailButton;
		Button relativeButton;
		ImageView alertIcon;
		ImageView phoneIcon;
		ImageView actionIcon;
		LinearLayout snatchLayout;
		TextView snatchTv;
		Button touchButton;
		TextView rxTimeTv;
		TextView typeTimeTv;

	}

}
