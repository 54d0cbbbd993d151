/*
 * Fills a list with customer records, one per row, each showing eleven text fields from a map of
 * strings: the customer's name and type, product configuration, two addresses, three numbers, the
 * payer, the user state and server information. getView inflates a row only when none is free for
 * reuse, and keeps a UserMessageViewHolder in the row's tag so the eleven lookups run once per
 * inflated row. appendData adds maps at the end of the list that getCount and getView read, then
 * notifies the attached view so the new rows show.
 */
package com.welvitor.app.ui.workform.revision.res.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserMessageAdapter extends BaseAdapter {

	private Context context;
	private Session session;
	private AppContext appContext;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private LayoutInflater inflater;
	private Handler handler;
	private GestureDetector gestureDetector;
	private Resources resources;
	
	/**
	 * appContext must not be null, because its session is read at once. A null items argument
	 * keeps the empty list; otherwise the caller's list object is held directly, so later changes
	 * to it show after the next notify.
	 */
	public UserMessageAdapter(Context context, AppContext appContext,List<Map<String, String>> items,Handler handler,GestureDetector gestureDetector) {
		this.context = context;
		this.appContext = appContext;
		this.session = this.appContext.getSession();
		this.handler = handler;
		this.gestureDetector = gestureDetector;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(items!=null){
			this.items = items;
		}
		this.initResources();
	}

    private void initResources() {
        this.resources = this.context.getResources();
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
		// Ids are positions, so an id names a slot in the list rather than a particular customer
		// record.
		return position;
	}
	
	/**
	 * Caches the eleven TextViews of one row; every field is filled on each bind, so none may be
	 * left unset after inflation.
	 */
	public class  UserMessageViewHolder{
		TextView custNameTv;
		TextView custTypeTv;
		TextView prodConfigTv;
		TextView addrTv;
		TextView coverAddrTv;
		TextView joinNbrTv;
		TextView feeNbrTv;
		TextView payManTv;
		TextView userStateTv;
		TextView serverInfoTv;
		TextView adslNbrTv;
	}
	
	// Holds the most recently created holder
	UserMessageViewHolder lastHolder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserMessageViewHolder viewHolder;
		// Only a new row is inflated and searched for its views; a recycled row gets its holder
		// back from the tag that was set when it was first created.
		if(convertView==null){
			convertView = this.inflater.inflate(R.layout.res_user_message_query_item, null);
			viewHolder = new UserMessageViewHolder();
			lastHolder = viewHolder;
			convertView.setTag(viewHolder);
			viewHolder.custNameTv = (TextView)convertView.findViewById(R.id.custName_tv);
			viewHolder.custTypeTv = (TextView)convertView.findViewById(R.id.custType_tv);
			viewHolder.prodConfigTv = (TextView)convertView.findViewById(R.id.prodConfig_tv);
			viewHolder.addrTv = (TextView)convertView.findViewById(R.id.addr_tv);
			viewHolder.coverAddrTv = (TextView)convertView.findViewById(R.id.coverAddr_tv);
			viewHolder.joinNbrTv = (TextView)convertView.findViewById(R.id.joinNbr_tv);
			viewHolder.feeNbrTv = (TextView)convertView.findViewById(R.id.feeNbr_tv);
			viewHolder.payManTv = (TextView)convertView.findViewById(R.id.payMan_tv);
			viewHolder.userStateTv = (TextView)convertView.findViewById(R.id.userState_tv);
			viewHolder.serverInfoTv = (TextView)convertView.findViewById(R.id.serverInfo_tv);
			viewHolder.adslNbrTv = (TextView)convertView.findViewById(R.id.adslNbr_tv);
		}else{
			viewHolder = (UserMessageViewHolder)convertView.getTag();
		}
		// Keys are matched exactly, including case, so for example "addr" would not find "Addr";
		// any missing key gives null, which is handed to setText as it is.
		Map<String,String> data = items.get(position);
		String custName = data.get("CustName");
		String custType = data.get("CustType");
		String prodConfig = data.get("ProdConfig");
		String addr = data.get("Addr");
		String coverAddr = data.get("CoverAddr");
		String joinNbr = data.get("JoinNbr");
		String feeNbr = data.get("FeeNbr");
		String payMan = data.get("PayMan");
		String userState = data.get("UserState");
		String serverInfo = data.get("ServerInfo");
		String adslNbr = data.get("AdslNbr");
		
		// All eleven fields are written on every bind, so a recycled row cannot keep a value from
		// the customer it showed before.
		viewHolder.custNameTv.setText(custName);
		viewHolder.custTypeTv.setText(custType);
		viewHolder.prodConfigTv.setText(prodConfig);
		viewHolder.addrTv.setText(addr);
		viewHolder.coverAddrTv.setText(coverAddr);
		viewHolder.joinNbrTv.setText(joinNbr);
		viewHolder.feeNbrTv.setText(feeNbr);
		viewHolder.payManTv.setText(payMan);
		viewHolder.userStateTv.setText(userState);
		viewHolder.serverInfoTv.setText(serverInfo);
		viewHolder.adslNbrTv.setText(adslNbr);
		
		return convertView;
	}

	
	/**
	 * New maps go after the current ones, so the positions of existing rows stay the same; the
	 * notify then makes the list query getCount and getView again.
	 */
	public synchronized void appendData(List<Map<String, String>> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	
	
}
