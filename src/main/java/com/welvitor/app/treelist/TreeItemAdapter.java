/*
 * Binds a list of TreeNode rows to item views, indenting each row by its level and showing an open
 * or folded icon on nodes that have children. Tapping a row's title returns that node to the
 * hosting Activity as its result and finishes it, so the context given to the constructor must be
 * an Activity.
 */
package com.welvitor.app.treelist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.app_hn.R;

import java.util.List;

/**
 * 树形列表的适配类
 */
public class TreeItemAdapter extends BaseAdapter {

	// 持有的Activity实例;
	Context context;
	// 数据集合
	List<TreeNode> items;

	/**
	 * Both bitmaps are decoded once in the constructor and shared by every row.
	 */
	private Bitmap foldIcon;
	private Bitmap openIcon;

	class ViewHolder {
		ImageView icon;// 图标
		TextView title;// 名称
	}

	LayoutInflater inflater;
	/**
	 * A single holder field reused by getView; it points at the holder of whichever row was bound
	 * last.
	 */
	ViewHolder holder;

	public TreeItemAdapter(Context context, List<TreeNode> items) {
		this.context = context;
		this.items = items;

		foldIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.fold_ico_02);
		openIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.open_ico_02);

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
		// The position doubles as the id, so ids change whenever items changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled view already carries its ViewHolder as its tag, so inflating and findViewById
		// run only for new views.
		if (convertView == null) {

			if (inflater == null) {
				inflater = LayoutInflater.from(context);
			}

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.tree_view_item_layout, null);

			holder.icon = (ImageView) convertView
					.findViewById(R.id.tree_view_item_icon);

			holder.title = (TextView) convertView
					.findViewById(R.id.tree_view_item_title);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// The indent grows by 25 pixels per level, e.g. a level 2 node gets 50 pixels of left
		// padding.
		holder.icon.setPadding(items.get(position).getLevel() * 25, 0, 0, 0);
		holder.title.setText(items.get(position).getName());
		holder.title.setTextSize(18);

		if (items.get(position).hasChildren()) {
			if (items.get(position).isExpanded()) {
				holder.icon.setImageBitmap(openIcon);
			} else if (!items.get(position).isExpanded()) {
				holder.icon.setImageBitmap(foldIcon);
			}

			holder.icon.setVisibility(View.VISIBLE);

		} else {

			// Leaf rows make the icon INVISIBLE rather than GONE, so it keeps its space and leaf
			// titles line up with branch titles at the same level.
			holder.icon.setImageBitmap(foldIcon);
			holder.icon.setVisibility(View.INVISIBLE);
		}

		// Unlike the activities' item listener, this title handler returns branch nodes as well as
		// leaves.
		holder.title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 获取TreeNode,以获取数据
				TreeNode node = items.get(position);
				if (node != null) {

					Bundle bundle = new Bundle();
					bundle.putString("RecoverReasonId", node.getId());
					bundle.putString("RecoverReasonName", node.getName());
					// 动态表单的树字段读 value/name
					bundle.putString("value", node.getValue());
					bundle.putString("name", node.getName());
					Intent intent = new Intent();
					intent.putExtras(bundle);
					((Activity) TreeItemAdapter.this.context)
							.setResult(Activity.RESULT_OK, intent);
					// 结束当前的Activity;
					((Activity) TreeItemAdapter.this.context).finish();

				}
			}
		});

		return convertView;

	}

}
