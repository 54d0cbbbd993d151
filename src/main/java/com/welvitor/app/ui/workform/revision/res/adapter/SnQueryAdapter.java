/*
 * Lists one serial number per row, read from the "SNNbr" key of each map in the item list. getView
 * reuses recycled rows through an SnViewHolder kept in the row's tag, and appendData extends the
 * same list the row count comes from, then notifies the view.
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

public class SnQueryAdapter extends BaseAdapter {

	private Context context;
	private Session session;
	private AppContext appContext;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private LayoutInflater inflater;
	private Handler handler;
	private GestureDetector gestureDetector;
	private Resources resources;
	
	/**
	 * appContext must not be null, because its session is read immediately. A null items argument
	 * leaves the empty list in place; otherwise the caller's list object itself is held.
	 */
	public SnQueryAdapter(Context context, AppContext appContext,List<Map<String, String>> items,Handler handler,GestureDetector gestureDetector) {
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
		return position;
	}
	
	public class  SnViewHolder{
		TextView snNbrTv;
	}
	
	// Holds the most recently created holder
	SnViewHolder lastHolder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SnViewHolder viewHolder;
		// Only a fresh row is inflated and searched for its TextView; a reused row gets its holder
		// back from the tag.
		if(convertView==null){
			convertView = this.inflater.inflate(R.layout.res_sn_query_item, null);
			viewHolder = new SnViewHolder();
			lastHolder = viewHolder;
			convertView.setTag(viewHolder);
			viewHolder.snNbrTv = (TextView)convertView.findViewById(R.id.SNNbr_tv);
		}else{
			viewHolder = (SnViewHolder)convertView.getTag();
		}
		Map<String,String> data = items.get(position);
		// Map.get returns null when the key is absent, and that null goes straight to setText; the
		// text is reset on every bind, so no old value remains.
		String snNbr = data.get("SNNbr");
	
		viewHolder.snNbrTv.setText(snNbr);
		
		return convertView;
	}

	
	/**
	 * New maps go after the current ones, so earlier positions stay the same, then the view is
	 * told to rebuild its rows.
	 */
	public synchronized void appendData(List<Map<String, String>> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	
	
}
