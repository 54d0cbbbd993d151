/*
 * Binds a flat list of TreeElement items to list rows, showing each item's title and an icon
 * indented by its level. The icon shows whether the item is an open branch, a closed branch or a
 * leaf. The three icon bitmaps are decoded once in the constructor and shared by every row.
 * getView reuses recycled rows through a ViewHolder kept as the row's tag. The adapter reads the
 * list it was given, so positions index that list directly.
 */
package com.welvitor.app.treelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.app_hn.R;

import java.util.List;

public class TreeListAdapter extends BaseAdapter{
	
	Context context;
	List<TreeElement> items;
	LayoutInflater inflater;
	/**
	 * Overwritten on every getView call, so it only ever holds the holder of the row bound most
	 * recently, not a per-row value.
	 */
	ViewHolder holder;
	
	private Bitmap foldBitmap;
	private Bitmap openBitmap;
	private Bitmap leafBitmap;
	
	/**
	 * Decoding here, not in getView, means each bind only assigns an already-decoded bitmap.
	 */
	public TreeListAdapter(Context context, List<TreeElement> items){
		this.context = context;
		this.items = items;
		//创建节点图标图像
		foldBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fold_ico_02);
		openBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.open_ico_02);
		leafBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tree_ec);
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
		// The position doubles as the id, so an item's id changes if items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			// The inflater is created lazily, on the first row that has no recycled view to reuse.
			if (inflater == null) {
				inflater = LayoutInflater.from(context);
			}
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tree_view_item_layout, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.tree_view_item_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tree_view_item_title);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Branch icons are indented 25 pixels per level, so a level-2 branch gets 50; the leaf
		// branch below replaces this with 30 per level, so a level-2 leaf gets 60.
		holder.icon.setPadding(25 * items.get(position).getLevel(), 0, 0, 0);
		//设置文本
		holder.title.setText(items.get(position).getTitle());
		holder.title.setTextSize(18);
		// Only items with children get the open or closed icon; everything else takes the leaf
		// path.
		if (items.get(position).hasChildren()) {
			if (items.get(position).isExpanded()) {
				//当节点被打开时，设置相应图标
				holder.icon.setImageBitmap(openBitmap);
			} else if (!items.get(position).isExpanded()) {
				holder.icon.setImageBitmap(foldBitmap);
			}
			holder.icon.setVisibility(View.VISIBLE);
		}
		//不是目录节点的情况下，设置叶片图标
		else{
			holder.icon.setPadding(30 * items.get(position).getLevel(), 0, 0, 0);
			holder.icon.setImageBitmap(leafBitmap);
			holder.icon.setEnabled(false); //设定不可用
		}
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView icon; //节点状态图标
		TextView title;
	}

}
