/*
 * Shows one row of broadband resource details per string map: result code and message, area, user
 * state, speeds, comments, the isXvcBind flag and the Nas, Xpi and Xci values. The adapter starts
 * with its own empty list and swaps in the caller's list only when one is passed, so a null
 * argument yields an empty adapter. getView inflates a row once and caches its text views in a
 * BroadBandMessageHolder; later binds only copy the map values in. addItems appends entries and
 * refreshes the list.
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

/**
 * 宽带资源信息的Adapter
 * 
 */
public class BroadBandMessageAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private Session session;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private GestureDetector gestureDetector;
	private AppContext appContext;
	private Resources resources;
	boolean flag = false;
	private LayoutInflater inflater;
	BroadBandMessageHolder lastHolder;

	public BroadBandMessageAdapter(Context context, AppContext appContext,
			List<Map<String, String>> items, Handler handler,
			GestureDetector gestureDetector) {
		this.context = context;
		this.appContext = appContext;
		this.session = this.appContext.getSession();
		this.handler = handler;
		this.gestureDetector = gestureDetector;
		this.inflater = (LayoutInflater) this.context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (items != null) {
			// The caller's list is used directly rather than copied, so addItems also grows that
			// list.
			this.items = items;
		}
		loadResources();

	}

	private void loadResources() {
		this.resources = this.context.getResources();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BroadBandMessageHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.broad_band_message_query_item, null);
			holder = new BroadBandMessageHolder();
			// lastHolder always points at the holder of the most recently inflated row, not the
			// most recently bound one.
			this.lastHolder = holder;
			convertView.setTag(holder);
			holder.resultCode = (TextView) convertView
					.findViewById(R.id.BroadBand_ResultCode_tv);
			holder.resultMsg = (TextView) convertView
					.findViewById(R.id.BroadBand_ResultMsg_tv);
			holder.areaName = (TextView) convertView
					.findViewById(R.id.BroadBand_AreaName_tv);
			holder.userState = (TextView) convertView
					.findViewById(R.id.BroadBand_UserState_tv);
			holder.upSpeed = (TextView) convertView
					.findViewById(R.id.BroadBand_UpSpeed_tv);
			holder.downSpeed = (TextView) convertView
					.findViewById(R.id.BroadBand_DownSpeed_tv);
			holder.comments = (TextView) convertView
					.findViewById(R.id.BroadBand_Comments_tv);
			holder.xvcBind = (TextView) convertView
					.findViewById(R.id.BroadBand_isXvcBind_tv);
			holder.nas = (TextView) convertView
					.findViewById(R.id.BroadBand_Nas_tv);
			holder.xpi = (TextView) convertView
					.findViewById(R.id.BroadBand_Xpi_tv);
			holder.xci = (TextView) convertView
					.findViewById(R.id.BroadBand_Xci_tv);
		} else {
			holder = (BroadBandMessageHolder) convertView.getTag();
		}
		// Keys are case-sensitive and must match exactly, for example isXvcBind with a lower-case
		// i. A missing key yields null, which shows as empty text in that view.
		Map<String, String> map = this.items.get(position);
		String resultCode = map.get("ResultCode");
		String resultMsg = map.get("ResultMsg");
		String areaName = map.get("AreaName");
		String userState = map.get("UserState");
		String upSpeed = map.get("UpSpeed");
		String downSpeed = map.get("DownSpeed");
		String comments = map.get("Comments");
		String xvcBind = map.get("isXvcBind");
		String nas = map.get("Nas");
		String xpi = map.get("Xpi");
		String xci = map.get("Xci");

		holder.resultCode.setText(resultCode);
		holder.resultMsg.setText(resultMsg);
		holder.areaName.setText(areaName);
		holder.userState.setText(userState);
		holder.upSpeed.setText(upSpeed);
		holder.downSpeed.setText(downSpeed);
		holder.comments.setText(comments);
		holder.xvcBind.setText(xvcBind);
		holder.nas.setText(nas);
		holder.xpi.setText(xpi);
		holder.xci.setText(xci);
		return convertView;
	}

	/**
	 * 往适配器添加数据
	 * 
	 * @param items
	 *            待添加数据
	 */
	public synchronized void addItems(List<Map<String, String>> items) {
		// notifyDataSetChanged makes the attached list view rebind its visible rows with the grown
		// list.
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public class BroadBandMessageHolder {
		TextView resultCode;
		TextView resultMsg;
		TextView areaName;
		TextView userState;
		TextView upSpeed;
		TextView downSpeed;
		TextView comments;
		TextView xvcBind;
		TextView nas;
		TextView xpi;
		TextView xci;
	}
}
