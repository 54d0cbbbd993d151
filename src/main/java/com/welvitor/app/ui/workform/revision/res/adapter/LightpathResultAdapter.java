/*
 * Shows a list of result entries, each map giving a "resultCode" and a "resultDesc" string for two
 * text views in a row. Unlike most sibling adapters, its keys start in lowercase. The caller's
 * list is used directly, or an empty one if null is passed. Recycled row views get their text
 * views back from a holder kept in the view tag, and addItems appends entries and asks the list to
 * redraw.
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

public class LightpathResultAdapter extends BaseAdapter {

	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private AppContext appContext;
	private Session session;
	private Context context;
	private LayoutInflater inflater;
	private Handler handler;
	private GestureDetector gestureDetector;

	LightpathResultHolder lastHolder;
	private Resources resources;

	public LightpathResultAdapter(Context context, AppContext appContext,
			List<Map<String, String>> list, Handler handler,
			GestureDetector gestureDetector) {
		super();
		this.context = context;
		this.appContext = appContext;
		this.session = this.appContext.getSession();
		this.handler = handler;
		this.gestureDetector = gestureDetector;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Kept by reference, so this adapter and the caller see the same list.
		if (list != null) {
			this.items = list;
		}
		initResources();
	}

	private void initResources() {
		this.resources = context.getResources();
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

	public View getView(int position, View convertView, ViewGroup parent) {

		LightpathResultHolder holder = null;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.res_lightpath_query_resultinfo, null);

			holder = new LightpathResultHolder();
			// Updated only when a new row view is inflated.
			lastHolder = holder;

			convertView.setTag(holder);

			holder.resultCodeTv = (TextView) convertView.findViewById(R.id.resultCode); 
			holder.resultDescTv = (TextView) convertView.findViewById(R.id.resultDesc);

		} else {
			// The tag is always a LightpathResultHolder, because only this method creates these
			// row views.
			holder = (LightpathResultHolder)convertView.getTag();
		}

		Map<String, String> item = items.get(position);
		// Keys are case-sensitive; a key written as "ResultCode" would not match and would give
		// null, which shows as empty text.
		String resultCode = item.get("resultCode");
		String resultDesc = item.get("resultDesc");
		 
		holder.resultCodeTv.setText(resultCode);
		holder.resultDescTv.setText(resultDesc);

		return convertView;
	}

	
	/**
	 * Appends to the shared list, then notifies the list view so it calls getCount and getView
	 * again; a null argument throws.
	 */
	public synchronized void addItems(List<Map<String, String>> list) {
		this.items.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Holds a row's two text views so recycled rows are rebound without lookups.
	 */
	public class LightpathResultHolder {
		TextView resultCodeTv;
		TextView resultDescTv;

	}


}
