/*
 * Lets the user pick one value from a server query and hands it back to the calling screen.
 * initAdapters reads the title and query URL from the launching intent and installs a callback
 * that rebuilds both dataList and the adapter from the response's "List" array. ValueAdapter shows
 * each entry's valueName and tags its row with the entry map. itemClick reads that tag and
 * finishes with the chosen value.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.workform.revision.res.adapter.AbstractListAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 变更编辑界面（CommonEditActivity）的查询：按 queryUrl 查询所填内容，点击结果行把所选的值以结果码 1000
 * 交回（valueId、value、valueName）。设备、设备端口、ONU编码、ONU端口的查询共用此界面。
 */
public class ResChangeDeviceQueryActivity extends ResChangeBasicActivity {

	@Override
	protected void initAdapters() {
		super.initAdapters();

		// The title comes from the "queryTitle" extra and also builds the hint, so a missing extra
		// makes the hint read "请输入null".
		title = getIntent().getStringExtra("queryTitle");
		hintText = "请输入" + title;
		queryUrl = getIntent().getStringExtra("queryUrl");
		queryKey = "Keyword";

		// The adapter starts empty, and its rows fill in only when queryCallback succeeds.
		adapter = new ValueAdapter(this, app, new LinkedList<Map<String, String>>(), handler, gestureDetector);

		queryCallback = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				JSONArray jsArray = json.optJSONArray("List");
				int length = jsArray != null ? jsArray.length() : 0;
				// Both lists are cleared before refilling, so each response replaces the earlier
				// results instead of adding to them. A response without "List" gives length 0 and
				// leaves both lists empty.
				dataList.clear();
				adapter.clearItems();
				List<Map<String, String>> mapList = new LinkedList<Map<String, String>>();
				for (int i = 0; i < length; i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("value", jsArray.getJSONObject(i).optString("value", ""));
					map.put("valueName", jsArray.getJSONObject(i).optString("valueName", ""));
					mapList.add(map);
					dataList.add(map);
				}
				adapter.addItems(mapList);
			}
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	public void itemClick(View view) {
		// The tag is the row's entry map, which ValueAdapter.getView sets on every row.
		Map<String, String> item = (Map<String, String>) view.getTag();
		Intent intent = new Intent();
		// valueId is echoed back unchanged from the launching intent, defaulting to 0, so the
		// caller can tell which field the value belongs to.
		intent.putExtra("valueId", getIntent().getIntExtra("valueId", 0));
		intent.putExtra("value", item.get("value"));
		intent.putExtra("valueName", item.get("valueName"));
		setResult(1000, intent);
		finish();
	}

	/** 每行显示一个可选的值 */
	static class ValueAdapter extends AbstractListAdapter {

		ValueAdapter(Context context, AppContext appContext, List<Map<String, String>> items, Handler handler,
				GestureDetector gestureDetector) {
			super(context, appContext, items, handler, gestureDetector);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused and only its text and tag are reset.
				convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
			}
			((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position).get("valueName"));
			// The tag is set on every call, not only when the row is inflated, so a recycled row
			// never carries the entry it showed before.
			convertView.setTag(items.get(position));
			return convertView;
		}
	}
}
