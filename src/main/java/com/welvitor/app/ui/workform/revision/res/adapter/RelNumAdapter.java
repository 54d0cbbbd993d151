/*
 * Fills a list of resource records, one per row, each row showing eight text fields taken from a
 * map of strings. getView inflates a row only when none is offered for reuse, and keeps a
 * RelNumViewHolder in the row's tag that holds all eight TextViews. appendData grows the same list
 * that getCount and getView read, then notifies the view so new rows appear below the old ones.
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

public class RelNumAdapter extends BaseAdapter {

	private Context context;
	private Session session;
	private AppContext appContext;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private LayoutInflater inflater;
	private Handler handler;
	private GestureDetector gestureDetector;
	private Resources resources;
	
	/**
	 * appContext must not be null, because its session is read at once. If items is null the empty
	 * list stays; otherwise the caller's list itself is held, so changes the caller makes to it
	 * also reach this adapter.
	 */
	public RelNumAdapter(Context context, AppContext appContext,List<Map<String, String>> items,Handler handler,GestureDetector gestureDetector) {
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
		// Ids are positions, so an id identifies a slot in the list, not a particular record.
		return position;
	}
	
	/**
	 * Caches the eight TextViews of one row so findViewById runs only once per inflated row.
	 */
	public class  RelNumViewHolder{
		TextView accountTv;
		TextView downSpeedTv;
		TextView mdfHorizTv;
		TextView devicePortTv;
		TextView stateTv;
		TextView factoryTv;
		TextView deviceTypeTv;
		TextView ponCodeTv;
	}
	
	// Holds the most recently created holder
	RelNumViewHolder lastHolder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelNumViewHolder viewHolder;
		// A null convertView means no row is free for reuse, so a layout is inflated and its views
		// are looked up once; otherwise the holder saved in the tag is reused.
		if(convertView==null){
			convertView = this.inflater.inflate(R.layout.res_relnum_query_item, null);
			viewHolder = new RelNumViewHolder();
			lastHolder = viewHolder;
			convertView.setTag(viewHolder);
			viewHolder.accountTv = (TextView)convertView.findViewById(R.id.account_tv);
			viewHolder.downSpeedTv = (TextView)convertView.findViewById(R.id.downSpeed_tv);
			viewHolder.mdfHorizTv = (TextView)convertView.findViewById(R.id.mdfHoriz_tv);
			viewHolder.devicePortTv = (TextView)convertView.findViewById(R.id.devicePort_tv);
			viewHolder.stateTv = (TextView)convertView.findViewById(R.id.state_tv);
			viewHolder.factoryTv = (TextView)convertView.findViewById(R.id.factory_tv);
			viewHolder.deviceTypeTv = (TextView)convertView.findViewById(R.id.deviceType_tv);
			viewHolder.ponCodeTv = (TextView)convertView.findViewById(R.id.ponCode_tv);
		}else{
			viewHolder = (RelNumViewHolder)convertView.getTag();
		}
		// Keys are matched exactly, including case, so for example "account" would not find
		// "Account"; a missing key gives null, which is passed on to setText.
		Map<String,String> data = items.get(position);
		String account = data.get("Account");
		String downSpeed = data.get("DownSpeed");
		String mdfHoriz = data.get("MdfHoriz");
		String devicePort = data.get("DevicePort");
		String state = data.get("State");
		String factory = data.get("Factory");
		String deviceType = data.get("DeviceType");
		String ponCode = data.get("PonCode");
	
		// All eight fields are written on every bind, so a recycled row shows nothing left over
		// from the record it held before.
		viewHolder.accountTv.setText(account);
		viewHolder.downSpeedTv.setText(downSpeed);
		viewHolder.mdfHorizTv.setText(mdfHoriz);
		viewHolder.devicePortTv.setText(devicePort);
		viewHolder.stateTv.setText(state);
		viewHolder.factoryTv.setText(factory);
		viewHolder.deviceTypeTv.setText(deviceType);
		viewHolder.ponCodeTv.setText(ponCode);
		
		return convertView;
	}

	
	/**
	 * Appends after the current records, so earlier rows keep their positions, and then asks the
	 * list to query getCount and getView again.
	 */
	public synchronized void appendData(List<Map<String, String>> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	
	
}
