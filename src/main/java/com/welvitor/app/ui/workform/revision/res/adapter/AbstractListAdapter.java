/*
 * Base adapter for lists of string maps. It keeps the context, app context, session, handler and
 * gesture detector for subclasses, which supply getView. Items are returned by position, and the
 * position doubles as the id. The list is kept by reference, so addItems and clearItems change the
 * caller's list and then refresh the view. Callers must pass a non-null list, because a null one
 * leaves the field unset.
 */
package com.welvitor.app.ui.workform.revision.res.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.widget.BaseAdapter;

import com.welvitor.app.AppContext;
import com.welvitor.app.bean.base.Session;

import java.util.List;
import java.util.Map;

public abstract class AbstractListAdapter extends BaseAdapter {
	
	protected AppContext appContext;
	protected Context context;
	protected Handler handler;
	protected List<Map<String,String>> items; 
	protected Session session;
	protected GestureDetector gestureDetector;
	
	public AbstractListAdapter(Context context,AppContext appContext,List<Map<String,String>> items,Handler handler,GestureDetector gestureDetector){
		this.context = context;
		this.appContext = appContext;
		this.session = this.appContext.getSession();
		this.handler = handler;
		this.gestureDetector = gestureDetector;
		if(items!=null){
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
	
	public synchronized void addItems(List<Map<String,String>> items){
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	public synchronized void clearItems(){
		items.clear();
		notifyDataSetChanged();
	}
	
}
