/*
 * Shows each map as a row with an ONU code, an ONU port and an icon chosen by product type. The
 * constructor hands all five arguments to AbstractListAdapter, and getView reads the items and
 * context fields from it.
 */
package com.welvitor.app.ui.workform.revision.res.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app_hn.R;

import java.util.List;
import java.util.Map;

public class FttbChangePortQueryAdapter extends AbstractListAdapter {

	public FttbChangePortQueryAdapter(Context context, AppContext appContext,
			List<Map<String, String>> list, Handler handler,
			GestureDetector gestureDetector) {
		super(context, appContext, list, handler, gestureDetector);
	}

	
	/**
	 * The lint warning is for the inflate call below, which passes a null parent.
	 */
	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FttbChangePortQueryHolder holder = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.fttb_change_port_query_item, null);

			holder = new FttbChangePortQueryHolder();

			
			holder.productIv = (ImageView) convertView.findViewById(R.id.productIV);
			holder.onuPortTv = (TextView) convertView.findViewById(R.id.onuPortTV);
			holder.onuCodeTv = (TextView) convertView.findViewById(R.id.onuCodeTV);


			// Stored on the view so the else branch can get the holder back when the row is
			// reused.
			convertView.setTag(holder);
		} else {
			holder = (FttbChangePortQueryHolder)convertView.getTag();
		}

		Map<String, String> item = items.get(position);
		// No text or icon is set for a null entry.
		if (item != null) {
			String onuCode = item.get("onuCode");
			String onuPort = item.get("onuPort");
			String productType = item.get("productType");

			holder.onuCodeTv.setText(onuCode);
			holder.onuPortTv.setText(onuPort);

			// 按产品类型设置图标
			if("pstn".equals(productType)){
				// Reached only when productType is exactly "pstn"; "PSTN", any other value, or a
				// missing key (null, since equals is called on the literal) gets the workstation
				// icon instead.
				holder.productIv.setImageResource(R.drawable.call_transfer_48); //电话
			}else{
				holder.productIv.setImageResource(R.drawable.workstation_48);
			}

		}

		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter; it keeps the row's three views.
	 */
	public static class FttbChangePortQueryHolder {
		ImageView productIv;
		TextView onuPortTv;
		TextView onuCodeTv;
	}

}
