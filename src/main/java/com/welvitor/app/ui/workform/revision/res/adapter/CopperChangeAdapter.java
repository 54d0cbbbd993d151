/*
 * Adapter for the copper move-order line list, built on AbstractListAdapter's shared item list;
 * each map supplies deviceCode, devicePort and deviceType. getView inflates a row once and caches
 * its views in a CopperChangeHolder. On every bind it fills in the code and port and picks an icon
 * and a label from the type.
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

/**
 * 铜网移机单调线列表显示适配器
 */
public class CopperChangeAdapter extends AbstractListAdapter {

	public CopperChangeAdapter(Context context, AppContext appContext,
			List<Map<String, String>> items, Handler handler,
			GestureDetector gestureDetector) {
		super(context, appContext, items, handler, gestureDetector);
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CopperChangeHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater
					.from(this.context);
			convertView = inflater.inflate(
					R.layout.activity_copper_change_line_or_port, null);
			holder = new CopperChangeHolder();
			holder.deviceTypeIcon = (ImageView) convertView.findViewById(R.id.deviceTypeIV);
			holder.devicePort = (TextView) convertView.findViewById(R.id.devicePortTV);
			holder.deviceCode = (TextView) convertView.findViewById(R.id.deviceCodeTV);
			holder.deviceTypeName = (TextView) convertView.findViewById(R.id.deviceTypeNameTV);
			convertView.setTag(holder);
		} else {
			holder = (CopperChangeHolder) convertView.getTag();
		}
		
		// A null entry skips binding, so a recycled row keeps whatever its previous position
		// showed.
		if (this.items.get(position) != null) {
			Map<String, String> map = this.items.get(position);
			String deviceCode = map.get("deviceCode");
			String devicePort = map.get("devicePort");
			String deviceType = map.get("deviceType"); 
			
			holder.deviceCode.setText(deviceCode);
			holder.devicePort.setText(devicePort);
			// Putting the literal first keeps a null type from throwing. The types switch, mdf,
			// line and box get fixed icons and labels. Any other value gets the workstation icon
			// with its raw text as the label, and a null type gets an empty label.
			if("switch".equals(deviceType)){
				 holder.deviceTypeIcon.setImageResource(R.drawable.switch_48);
				 holder.deviceTypeName.setText("交换机");
			}else if("mdf".equals(deviceType)){
				 holder.deviceTypeIcon.setImageResource(R.drawable.stack_48);
				 holder.deviceTypeName.setText("MDF架");
			}else if("line".equals(deviceType)){
				holder.deviceTypeIcon.setImageResource(R.drawable.connected_48);
				holder.deviceTypeName.setText("线序");
			}else if("box".equals(deviceType)){
				holder.deviceTypeIcon.setImageResource(R.drawable.hub_48);
				holder.deviceTypeName.setText("分线盒");
			}else{
				holder.deviceTypeIcon.setImageResource(R.drawable.workstation_48);
				holder.deviceTypeName.setText(deviceType);
			}
			// The raw type, not the displayed label, is stored as the icon's tag.
			holder.deviceTypeIcon.setTag(deviceType);
		}
		
		return convertView;
	}
	
	
	public static class CopperChangeHolder{
		ImageView deviceTypeIcon;
		TextView deviceCode;
		TextView devicePort;
		TextView deviceTypeName;
	}


}
