/*
 * Shows toolbox entries as rows of an icon, set from a drawable resource id, and a name from
 * getTextId, both stored in each MyAdapterItem. The list passed to the constructor replaces the
 * field's initial empty list and is read by position in getCount, getItem and getView.
 */
package com.welvitor.app.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.app.bean.base.MyAdapterItem;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;

public class ToolboxAdapter extends BaseAdapter {
	private LayoutInflater	inflater;

	private Context			context;
	private List<MyAdapterItem> items = new ArrayList<MyAdapterItem>();
	private static final String logTag = ToolboxAdapter.class.getSimpleName();

	public ToolboxAdapter(Context context, List<MyAdapterItem> items) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		this.items = items; 
		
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

	public class ToolboxViewHolder {
		ImageView icon;
		TextView nameView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ToolboxViewHolder holder = null;
		// The holder is attached when the row is first inflated; a recycled row returns it from
		// its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.toolbox_item, null);
			holder = new ToolboxViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ToolboxViewHolder) convertView.getTag();
		}

    	// The icon and name views are looked up again on each call and written into the holder, so
    	// a reused row still ends up bound to this position's item.
    	MyAdapterItem theItem =  items.get(position);
        //显示左边图标
        holder.icon = (ImageView)convertView.findViewById(R.id.toolbox_item_icon);
        holder.icon.setImageResource(theItem.getDrawableId());
        //显示右边文本内容
        holder.nameView = (TextView)convertView.findViewById(R.id.toolbox_item_name);
        holder.nameView.setText(theItem.getTextId());

		return convertView;
	}

}
