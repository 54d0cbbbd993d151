/*
 * Shows one splitter record per row, with seven text fields drawn from a map of strings: the
 * splitter address, the terminal's name and status, a light code, and the customer's code, name
 * and address. getView inflates a row only when the list view offers none for reuse, and stores a
 * SplitLightViewHolder in the row's tag. appendData adds records to the end of the list that
 * getCount and getView read, then notifies the view.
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

public class SplitLightAdapter extends BaseAdapter {

	private Context context;
	private Session session;
	private AppContext appContext;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private LayoutInflater inflater;
	private Handler handler;
	private GestureDetector gestureDetector;
	private Resources resources;
	
	/**
	 * appContext must not be null, because its session is fetched at once. If items is null the
	 * empty list stays; otherwise the caller's list itself is held, so both sides see the same
	 * entries.
	 */
	public SplitLightAdapter(Context context, AppContext appContext,List<Map<String, String>> items,Handler handler,GestureDetector gestureDetector) {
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
		// The id is the position, so it points to a slot, not to a particular record.
		return position;
	}
	
	/**
	 * Holds the seven TextViews of one row so they are looked up only when the row is first
	 * inflated.
	 */
	public class  SplitLightViewHolder{
		TextView splitLightAddrTv;
		TextView terminalNameTv;
		TextView terminalStatusTv;
		TextView lightCodeTv;
		TextView custCodeTv;
		TextView custNameTv;
		TextView custAddrTv;
		
	}
	
	// Holds the most recently created holder
	SplitLightViewHolder lastHolder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SplitLightViewHolder viewHolder;
		// A null convertView means a row is inflated and its views are looked up; otherwise the
		// holder kept in the tag is taken back.
		if(convertView==null){
			convertView = this.inflater.inflate(R.layout.res_splitlight_query_item, null);
			viewHolder = new SplitLightViewHolder();
			lastHolder = viewHolder;
			convertView.setTag(viewHolder);
			viewHolder.splitLightAddrTv = (TextView)convertView.findViewById(R.id.splitLightAddr_tv);
			viewHolder.terminalNameTv = (TextView)convertView.findViewById(R.id.terminalName_tv);
			viewHolder.terminalStatusTv = (TextView)convertView.findViewById(R.id.terminalStatus_tv);
			viewHolder.lightCodeTv = (TextView)convertView.findViewById(R.id.lightCode_tv);
			viewHolder.custCodeTv = (TextView)convertView.findViewById(R.id.custCode_tv);
			viewHolder.custNameTv = (TextView)convertView.findViewById(R.id.custName_tv);
			viewHolder.custAddrTv = (TextView)convertView.findViewById(R.id.custAddr_tv);
		}else{
			viewHolder = (SplitLightViewHolder)convertView.getTag();
		}
		// Each key must match exactly, including case; a map without, say, "CustAddr" gives null,
		// and that null is passed to the matching setText.
		Map<String,String> data = items.get(position);
		String splitLightAddr = data.get("SplitLightAddr");
		String terminalName = data.get("TerminalName");
		String terminalStatus = data.get("TerminalStatus");
		String lightCode = data.get("LightCode");
		String custCode = data.get("CustCode");
		String custName = data.get("CustName");
		String custAddr = data.get("CustAddr");
		
		// Every field is rewritten on each bind, so a recycled row never shows a value from the
		// record it displayed before.
		viewHolder.splitLightAddrTv.setText(splitLightAddr);
		viewHolder.terminalNameTv.setText(terminalName);
		viewHolder.terminalStatusTv.setText(terminalStatus);
		viewHolder.lightCodeTv.setText(lightCode);
		viewHolder.custCodeTv.setText(custCode);
		viewHolder.custNameTv.setText(custName);
		viewHolder.custAddrTv.setText(custAddr);
		return convertView;
	}

	
	/**
	 * Appends after the existing records, so current rows keep their positions, then makes the
	 * list call getCount and getView again.
	 */
	public synchronized void appendData(List<Map<String, String>> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	
	
}
