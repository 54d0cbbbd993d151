/*
 * Shows a list of maintenance objects, where each row is one text view filled from the
 * MaintainObjectName key of a string map. Rows are recycled through a holder stored in the view
 * tag. appendItems adds items and refreshes the list, and no method removes items.
 */
package com.welvitor.app.adapter.list.query.workplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 维护对象列表
 */
public class MaintainObjectAdapter extends BaseAdapter{
	
	//上下文
	private Context context;
	// 布局加载器
	private LayoutInflater inflater;
	// 初始化数据内容！
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();

	/**
	 * appContext is accepted but not kept. A non-null items list is used by reference, and a null
	 * one leaves the field's empty list.
	 */
	public MaintainObjectAdapter(Context context, AppContext appContext, List<Map<String, String>> items) {
		this.context = context;
		
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); ;
		if (items != null) {
			this.items = items;
		}
		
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

	/**
	 * 这种方式用于节约view， 每次getView的时候不用都去重新创建
	 */
	public class ViewHolder {
		public TextView nameTv;
	}
	
	/**
	 * 最近一次新建的容器
	 */
	ViewHolder lastHolder;
	/**
	 * The last new holder is also kept in lastHolder. position must be below getCount.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A row is inflated only when no recycled view is given; otherwise the holder is taken
		// from the tag.
		if ( convertView == null) {
			
			convertView = this.inflater.inflate(R.layout.maintainobject_item, null);
			//创建容器
			holder = new ViewHolder();
			this.lastHolder = holder;
			//存储起来
			convertView.setTag(holder);
			//容器绑定控制
			holder.nameTv = (TextView) convertView.findViewById(R.id.maintainobjectname);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//Activity存储进来的东西直接拿来用
		final Map<String, String> item = items.get(position);
		//拿到数据
		String execMainobjectId = item.get("ExecMainobjectId");
		String workOrderOperId = item.get("WorkOrderOperId");
		String maintainObjectId = item.get("MaintainObjectId");
		String maintainObjectGrpId = item.get("MaintainObjectGrpId");
		String maintainObjectName = item.get("MaintainObjectName");
		
		//塞在容器中
		holder.nameTv.setText(maintainObjectName);

		// Return the completely constructed convertView.
		return convertView;
	}
	

	
	/** 给activity控制动态加载数据 */
	public synchronized void appendItems(List<Map<String, String>> newItems) {
		// newItems must be non-null; notifyDataSetChanged makes the list rebuild its visible rows.
		items.addAll(newItems);
		this.notifyDataSetChanged();
	}
	
}
