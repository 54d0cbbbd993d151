/*
 * Shows a list of address strings, one per row, each read from the "userAddrInfo" key of a map in
 * the item list. getView inflates a row only when the list view offers none to recycle, and stores
 * an AddrViewHolder in the row's tag so later binds skip the view lookup. appendData adds maps at
 * the end of the same list that getCount and getView read, then notifies the view.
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

public class OnlineChangeAddrAdapter extends BaseAdapter {

	private Context context;
	private Session session;
	private AppContext appContext;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private LayoutInflater inflater;
	private Handler handler;
	private GestureDetector gestureDetector;
	private Resources resources;
	
	/**
	 * appContext must not be null, because its session is read here at once. A null items argument
	 * keeps the empty list; otherwise the caller's list itself is held, not a copy.
	 */
	public OnlineChangeAddrAdapter(Context context, AppContext appContext,List<Map<String, String>> items,Handler handler,GestureDetector gestureDetector) {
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
		// The id is the position, so it names a slot rather than a particular map.
		return position;
	}
	
	public class  AddrViewHolder{
		TextView addrInfoTv;
	}
	
	// Holds the most recently created holder
	AddrViewHolder lastHolder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddrViewHolder viewHolder;
		// Only a newly inflated row looks up its TextView; a recycled row gets the same holder
		// back from its tag.
		if(convertView==null){
			convertView = this.inflater.inflate(R.layout.res_onlinechangeaddr_query_item, null);
			viewHolder = new AddrViewHolder();
			lastHolder = viewHolder;
			convertView.setTag(viewHolder);
			viewHolder.addrInfoTv = (TextView)convertView.findViewById(R.id.userAddrInfo);
		}else{
			viewHolder = (AddrViewHolder)convertView.getTag();
		}
		Map<String,String> data = items.get(position);
		String userAddrInfo = data.get("userAddrInfo");
	
		// The text is set on every bind, so a recycled row never keeps the address it showed for
		// its previous position.
		viewHolder.addrInfoTv.setText(userAddrInfo);
		// Clicks on the address are consumed without further action
		viewHolder.addrInfoTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	
	
	/**
	 * New maps go after the current ones, so existing rows keep their positions; the notify makes
	 * the list call getCount and getView again.
	 */
	public synchronized void appendData(List<Map<String, String>> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
}
