/*
 * Shows work-order detail entries, one text row per map, reusing inflated rows through a holder
 * kept in each row's tag. Each row displays the map's "node" value, with literal backslash-n pairs
 * turned into real line breaks.
 */
package com.welvitor.app.adapter.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.app_hn.R;

import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class WorkOrderDetailAdapter extends BaseAdapter{
	
	private Context context;
	
	private LayoutInflater inflater;
	
	private List<Map<String, Object>> list;
	
	public WorkOrderDetailAdapter(Context context, List<Map<String, Object>> list){
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position boxed as an Integer, not the row map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DetailViewHolder viewHolder = null;
		if (convertView == null) {
			
			inflater = LayoutInflater.from(parent.getContext());
			
			convertView = inflater.inflate(R.layout.workorder_detail_hb_item, null);
			
			viewHolder = new DetailViewHolder();
			
			convertView.setTag(viewHolder);
			
			viewHolder.objectText = (TextView) convertView.findViewById(R.id.workorder_detail_object);
			
		}else{
			viewHolder = (DetailViewHolder) convertView.getTag();
		}
		
		// Every map needs a "node" entry, because toString is called on it. The stored text a\nb,
		// written with a literal backslash and n, is shown as two lines: a and b.
		String object = list.get(position).get("node").toString().replace("\\n", "\n");
		
		viewHolder.objectText.setText(object);
		
		return convertView;
	}
	
	static class DetailViewHolder{
		
		public TextView objectText;
	}

}
