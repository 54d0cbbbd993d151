/*
 * Renders a vertical timeline from a list of maps, one row per entry, with the looked-up child
 * views cached in each row's tag. Each row shows linkName and executionContent when they are
 * present and colours its background by linkState. The welcome text and top divider appear only on
 * the first row, and the bottom divider is hidden on the last. The bottom divider's height is
 * rebuilt on every bind from the texts that are present and the number of content lines.
 */
package com.welvitor.app.adapter.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.app_hn.R;

import java.util.List;
import java.util.Map;

public class TrackTimelineAdapter extends BaseAdapter{
	
	private Context context;
	
	private LayoutInflater inflater;
	
	private List<Map<String, Object>> items;
	
	public TrackTimelineAdapter(Context context, List<Map<String, Object>> items){
		this.context = context;
		this.items = items;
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

	/**
	 * Inflates a row only when there is no view to recycle; otherwise it reuses the holder stored
	 * in the tag. Every visibility and the divider height are set on each call, so a recycled row
	 * never keeps the previous row's state.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		TimelineViewHolder viewHolder = null;
		if (convertView == null) {
			inflater = LayoutInflater.from(parent.getContext());
			
			convertView = inflater.inflate(R.layout.track_activity_main, null);
			
			viewHolder = new TimelineViewHolder();
			
			convertView.setTag(viewHolder);
			
			viewHolder.linkName = (TextView) convertView.findViewById(R.id.link_name);
			viewHolder.operInfo = (TextView) convertView.findViewById(R.id.oper_Info);
			viewHolder.root = (RelativeLayout) convertView.findViewById(R.id.relative);
			viewHolder.image = (ImageView) convertView.findViewById(io.dcloud.R.id.image);
			viewHolder.welcome = (TextView) convertView.findViewById(R.id.welcome);
			viewHolder.topDivider = convertView.findViewById(R.id.view_1);
			viewHolder.bottomDivider = convertView.findViewById(R.id.view_2);
			
		}else{
			viewHolder = (TimelineViewHolder) convertView.getTag();
		}
		
		// Row 0 shows the welcome text and hides the top divider; every other row does the
		// reverse.
		if (position == 0) {
			viewHolder.welcome.setVisibility(View.VISIBLE);
			viewHolder.topDivider.setVisibility(View.GONE);
		}else{
			viewHolder.welcome.setVisibility(View.GONE);
			viewHolder.topDivider.setVisibility(View.VISIBLE);
		}
		
		// The last row drops its bottom divider; with a single item, row 0 falls into both this
		// case and the first-row case.
		if (position == items.size() - 1) {
			viewHolder.bottomDivider.setVisibility(View.GONE);
		}else{
			viewHolder.bottomDivider.setVisibility(View.VISIBLE);
		}
		// These layout params belong to the recycled divider, so the height is reset to 0 here.
		// Without the reset, the additions below would pile up each time a view is reused.
		ViewGroup.LayoutParams para = viewHolder.bottomDivider.getLayoutParams();
		para.height = 0;
		Log.e(" Para", ""+para.height);
		// A non-null, non-empty linkName adds 80 to the divider height; an empty string is treated
		// the same as a missing value.
		if (items.get(position).get("linkName") != null && !"".equals(items.get(position).get("linkName"))) {
			viewHolder.linkName.setText(items.get(position).get("linkName").toString());
			para.height += 80;
			viewHolder.linkName.setVisibility(View.VISIBLE);
		}else{
			viewHolder.linkName.setVisibility(View.GONE);
		}
		
		System.out.println("para.height==========>" + para.height);
		
		
		if (items.get(position).get("executionContent") != null && !"".equals(items.get(position).get("executionContent"))) {
			viewHolder.operInfo.setText(items.get(position).get("executionContent").toString());
			
			// For example, "a\nb\nc" splits into 3 lines and adds (3-1)*36 = 72, while one-line
			// text adds nothing. split drops trailing empty strings, so a trailing newline does
			// not count as a line.
			String[] lines = items.get(position).get("executionContent").toString().split("\\n");
			System.out.println("content==========>" + items.get(position).get("executionContent"));
			System.out.println("para.length==========>" + lines.length);
			// Each extra line of content lengthens the divider
			para.height += (lines.length - 1) * 36;
			System.out.println("para.length end==========>" + lines.length);
			System.out.println("para.height end==========>" + para.height);
			viewHolder.operInfo.setVisibility(View.VISIBLE);
		}else{
			viewHolder.operInfo.setVisibility(View.GONE);
		}
		
		viewHolder.operInfo.getViewTreeObserver().addOnGlobalLayoutListener(
	            new ViewTreeObserver.OnGlobalLayoutListener() {
	                @Override
	                public void onGlobalLayout() {
	                }
	            });
		
		// linkState must be present in every map, since toString is called on it. Values other
		// than "0", "1" and "2" leave the background unchanged, so a recycled row keeps its
		// earlier background.
		String linkState =  items.get(position).get("linkState").toString();
		
		if(linkState.equals("1")){
			viewHolder.root.setBackgroundResource(R.drawable.timeline_content_y);
		} else if(linkState.equals("2")){
			viewHolder.root.setBackgroundResource(R.drawable.timeline_content_blue);
		} else if(linkState.equals("0")){
			viewHolder.root.setBackgroundResource(R.drawable.timeline_content);
		}
		
		Log.e(" Para", ""+para.height);
		
		// Reassigning the params makes the new height take effect on the next layout pass.
		viewHolder.bottomDivider.setLayoutParams(para);
		
		return convertView;
	}
	
	/**
	 * Holds the child views found once per inflated row, so recycled rows skip the findViewById
	 * lookups.
	 */
	static class TimelineViewHolder{
		public RelativeLayout root;
		public ImageView image;
		public TextView welcome;
		public View topDivider;
		public View bottomDivider;
		public TextView linkName;
		public TextView operInfo;
	}

}
