/*
 * Adapts a list of string maps into list rows, one per map, each filling 38 text views from the
 * map key of the same field name (for example "EponCode" into eponCodeTv). The constructor takes
 * the caller's list as the backing data and keeps an empty list when given null. getView uses the
 * view holder pattern: a new row view is inflated once, its text views are found and kept in a
 * holder stored as the view's tag, and recycled views get their holder back from that tag.
 * addItems appends rows and asks the list to redraw.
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

public class EponMessageQueryAdapter extends BaseAdapter {

	/**
	 * Starts empty so that a null list passed to the constructor still gives zero rows rather than
	 * a null field.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private AppContext appContext;
	private Session session;
	private Context context;
	private LayoutInflater inflater;
	private Handler handler;
	private GestureDetector gestureDetector;

	/**
	 * Set only when getView inflates a new row, so it refers to the last holder created, not to
	 * the last row bound.
	 */
	EponMessageQueryHolder lastHolder;
	private Resources resources;

	public EponMessageQueryAdapter(Context context, AppContext appContext,
			List<Map<String, String>> list, Handler handler,
			GestureDetector gestureDetector) {
		super();
		this.context = context;
		this.appContext = appContext;
		// appContext must not be null, since getSession is called on it at once.
		this.session = this.appContext.getSession();
		this.handler = handler;
		this.gestureDetector = gestureDetector;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The caller's list is kept by reference, not copied, so addItems appends to that same
		// list and the caller's own changes appear at the next refresh.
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

	/**
	 * The position doubles as the id; because addItems only appends, rows already shown keep their
	 * ids.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		EponMessageQueryHolder holder = null;

		if (convertView == null) {

			// Inflated with a null parent; the list view attaches and lays out the returned view
			// itself.
			convertView = inflater.inflate(R.layout.res_epon_message_query_item, null);

			holder = new EponMessageQueryHolder();
			lastHolder = holder;

			// The tag is what lets the else branch below recover this holder when the list hands
			// the view back for reuse.
			convertView.setTag(holder);

			// These lookups run only for a newly inflated view, which is the point of keeping them
			// in the holder.
			holder.eponCodeTv = (TextView) convertView.findViewById(R.id.eponCode_tv); 
			holder.voicePortTv = (TextView) convertView.findViewById(R.id.voicePort_tv); 
			holder.eponTypeTv = (TextView) convertView.findViewById(R.id.eponType_tv);
			holder.eponNameTv = (TextView) convertView.findViewById(R.id.eponName_tv); 
			holder.eponAddrTv = (TextView) convertView.findViewById(R.id.eponAddr_tv); 
			holder.eponMacAddrTv = (TextView) convertView.findViewById(R.id.eponMacAddr_tv); 
			holder.eponIpAddrTv = (TextView) convertView.findViewById(R.id.eponIpAddr_tv); 
			holder.eponSsNbrTv = (TextView) convertView.findViewById(R.id.eponSsNbr_tv); 
			holder.eponEidTv = (TextView) convertView.findViewById(R.id.eponEid_tv); 
			holder.oltNameTv = (TextView) convertView.findViewById(R.id.oltName_tv); 
			holder.oltDeviceTv = (TextView) convertView.findViewById(R.id.oltDevice_tv); 
			holder.oltAddrTv = (TextView) convertView.findViewById(R.id.oltAddr_tv);
			holder.oltDeviceCodeTv = (TextView) convertView.findViewById(R.id.oltDeviceCode_tv);
			holder.onuPortTv = (TextView) convertView.findViewById(R.id.oNUPort_tv);
			holder.mainLanTv = (TextView) convertView.findViewById(R.id.mainLan_tv);
			
			holder.connectBoxNbrTv = (TextView) convertView.findViewById(R.id.connectBoxNbr_tv); 
			holder.connectLineTv = (TextView) convertView.findViewById(R.id.connectLine_tv); 
			holder.connectBoxAddrTv = (TextView) convertView.findViewById(R.id.connectBoxAddr_tv);
			holder.splitLineBoxTv = (TextView) convertView.findViewById(R.id.splitLineBox_tv);
			holder.splitLineSortTv = (TextView) convertView.findViewById(R.id.splitLineSort_tv);
			holder.mdfHorizTv = (TextView) convertView.findViewById(R.id.mDFHoriz_tv);
			holder.mdfVertiTv = (TextView) convertView.findViewById(R.id.mDFVerti_tv);
			holder.mdfHorizPortTv = (TextView) convertView.findViewById(R.id.mDFHorizPort_tv);
			holder.mdfVertiPortTv = (TextView) convertView.findViewById(R.id.mDFVertiPort_tv);
			holder.beginPortTv = (TextView) convertView.findViewById(R.id.beginPort_tv);
			holder.endPortTv = (TextView) convertView.findViewById(R.id.endPort_tv);
			holder.adsl2Tv = (TextView) convertView.findViewById(R.id.adsl2_tv);
			holder.switchNameTv = (TextView) convertView.findViewById(R.id.switchName_tv);
			holder.pstnPortTv = (TextView) convertView.findViewById(R.id.pSTNPort_tv);
			holder.adslPortTv = (TextView) convertView.findViewById(R.id.adslPort_tv);
			holder.dslamTypeTv = (TextView) convertView.findViewById(R.id.dSLAMType_tv);
			holder.splitLineAddrTv = (TextView) convertView.findViewById(R.id.splitLineAddr_tv);
			holder.obdAddrTv = (TextView) convertView.findViewById(R.id.obdAddr_tv);
			holder.dslamIpAddrTv = (TextView) convertView.findViewById(R.id.dSLAMIpAddr_tv);
			holder.vlanTv = (TextView) convertView.findViewById(R.id.vLAN_tv);
			holder.itvPortTv = (TextView) convertView.findViewById(R.id.itvPort_tv);
			holder.e8bProptyTv = (TextView) convertView.findViewById(R.id.e8BPropty_tv);
			holder.portBindTv = (TextView) convertView.findViewById(R.id.portBind_tv);
			
		} else {
			// A recycled view always comes from this method, so its tag is an
			// EponMessageQueryHolder and the cast holds.
			holder = (EponMessageQueryHolder)convertView.getTag();
		}

		// The entry is read without a null check, so every element of the list must be a non-null
		// map.
		Map<String, String> item = items.get(position);
		// Keys are case-sensitive and must match exactly; a key missing from the map gives null
		// from Map.get.
		String eponCode = item.get("EponCode");
		String voicePort = item.get("VoicePort");
		String eponType = item.get("EponType");
		String eponName = item.get("EponName");
		String eponAddr = item.get("EponAddr");
		String eponMacAddr = item.get("EponMacAddr");
		String eponIpAddr = item.get("EponIpAddr");
		String eponSsNbr = item.get("EponSsNbr");
		String eponEid = item.get("EponEid");
		String oltName = item.get("OltName");
		String oltDevice = item.get("OltDevice");
		String oltAddr = item.get("OltAddr");
		String oltDeviceCode = item.get("OltDeviceCode");
		String oNUPort = item.get("ONUPort");
		String mainLan = item.get("MainLan");
		
		String connectBoxNbr = item.get("ConnectBoxNbr");
		String connectLine = item.get("ConnectLine");
		String connectBoxAddr = item.get("ConnectBoxAddr");
		String splitLineBox = item.get("SplitLineBox");
		String splitLineSort = item.get("SplitLineSort");
		String mDFHoriz = item.get("MDFHoriz");
		String mDFVerti = item.get("MDFVerti");
		String mDFHorizPort = item.get("MDFHorizPort");
		String mDFVertiPort = item.get("MDFVertiPort");
		String beginPort = item.get("BeginPort");
		String endPort = item.get("EndPort");
		String adsl2 = item.get("Adsl2");
		String switchName = item.get("SwitchName");
		String pSTNPort = item.get("PSTNPort");
		String adslPort = item.get("AdslPort");
		String dSLAMType = item.get("DSLAMType");
		String splitLineAddr = item.get("SplitLineAddr");
		String obdAddr = item.get("ObdAddr");
		String dSLAMIpAddr = item.get("DSLAMIpAddr");
		String vLAN = item.get("VLAN");
		String itvPort = item.get("ItvPort");
		String e8BPropty = item.get("E8BPropty");
		String portBind = item.get("PortBind");
		
		// Every text view is set on each call, including a recycled one, so a reused row shows
		// only this entry's values; a null value shows as empty text.
		holder.eponCodeTv.setText(eponCode);
		holder.voicePortTv.setText(voicePort);
		holder.eponTypeTv.setText(eponType);
		holder.eponNameTv.setText(eponName);
		holder.eponAddrTv.setText(eponAddr);
		holder.eponMacAddrTv.setText(eponMacAddr);
		holder.eponIpAddrTv.setText(eponIpAddr);
		holder.eponSsNbrTv.setText(eponSsNbr);
		holder.eponEidTv.setText(eponEid);
		holder.oltNameTv.setText(oltName);
		holder.oltDeviceTv.setText(oltDevice);
		holder.oltAddrTv.setText(oltAddr);
		holder.oltDeviceCodeTv.setText(oltDeviceCode);
		holder.onuPortTv.setText(oNUPort);
		holder.mainLanTv.setText(mainLan);
		
		// Second group of fields, filled the same way from the remaining keys.
		holder.connectBoxNbrTv.setText(connectBoxNbr);
		holder.connectLineTv.setText(connectLine);
		holder.connectBoxAddrTv.setText(connectBoxAddr);
		holder.splitLineBoxTv.setText(splitLineBox);
		holder.splitLineSortTv.setText(splitLineSort);
		holder.mdfHorizTv.setText(mDFHoriz);
		holder.mdfVertiTv.setText(mDFVerti);
		holder.mdfHorizPortTv.setText(mDFHorizPort);
		holder.mdfVertiPortTv.setText(mDFVertiPort);
		holder.beginPortTv.setText(beginPort);
		holder.endPortTv.setText(endPort);
		holder.adsl2Tv.setText(adsl2);
		holder.switchNameTv.setText(switchName);
		holder.pstnPortTv.setText(pSTNPort);
		holder.adslPortTv.setText(adslPort);
		holder.dslamTypeTv.setText(dSLAMType);
		holder.splitLineAddrTv.setText(splitLineAddr);
		holder.obdAddrTv.setText(obdAddr);
		holder.dslamIpAddrTv.setText(dSLAMIpAddr);
		holder.vlanTv.setText(vLAN);
		holder.itvPortTv.setText(itvPort);
		holder.e8bProptyTv.setText(e8BPropty);
		holder.portBindTv.setText(portBind);

		return convertView;
	}

	
	/**
	 * Appends to the backing list, which may be the caller's own list, then notifies the list so
	 * getCount and getView run again; a null argument throws from addAll.
	 */
	public synchronized void addItems(List<Map<String, String>> list) {
		this.items.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Caches the row's text views so that binding a recycled row needs no view lookups.
	 */
	public class EponMessageQueryHolder {
		TextView eponCodeTv;
		TextView voicePortTv;
		TextView eponTypeTv; 
		TextView eponNameTv;
		TextView eponAddrTv;
		TextView eponMacAddrTv;
		TextView eponIpAddrTv;
		TextView eponSsNbrTv;
		TextView eponEidTv;
		TextView oltNameTv;
		TextView oltDeviceTv;
		TextView oltAddrTv;
		TextView oltDeviceCodeTv;
		TextView onuPortTv;
		TextView mainLanTv;
		
		TextView connectBoxNbrTv;
		TextView connectLineTv;
		TextView connectBoxAddrTv;
		TextView splitLineBoxTv;
		TextView splitLineSortTv;
		TextView mdfHorizTv;
		TextView mdfVertiTv;
		TextView mdfHorizPortTv;
		TextView mdfVertiPortTv;
		TextView beginPortTv;
		TextView endPortTv;
		TextView adsl2Tv;
		TextView switchNameTv;
		TextView pstnPortTv;
		TextView adslPortTv;
		TextView dslamTypeTv;
		TextView splitLineAddrTv;
		TextView obdAddrTv;
		TextView dslamIpAddrTv;
		TextView vlanTv;
		TextView itvPortTv;
		TextView e8bProptyTv;
		TextView portBindTv;

	}


}
