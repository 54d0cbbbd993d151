/*
 * Reads the serving cell from TelephonyManager and, on CDMA networks only, fills an SItude with
 * the base station id, network id and position. result is "1" on success and "0" with a message
 * otherwise.
 */
package com.welvitor.app.util;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import com.welvitor.app.bean.base.SItude;

public class CellLocator {
	/**
	 * 获得当前的经纬度信息
	 */
	public SItude getCellInfo(Context context) {
		SItude itude = new SItude();	 
		  
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation cellLocation = telephonyManager.getCellLocation();

		if (cellLocation == null) {
			itude.result = "0";
			itude.msg="获取基站信息失败";
			return itude;
		}
		int networkType = telephonyManager.getNetworkType();
		// Only 1xRTT, CDMA and EVDO_A pass; this check is what makes the CdmaCellLocation cast
		// below valid.
		if ((networkType != TelephonyManager.NETWORK_TYPE_1xRTT) &&  //电信-2.5G
        		(networkType != TelephonyManager.NETWORK_TYPE_CDMA) &&  //电信-CDMA
        		(networkType != TelephonyManager.NETWORK_TYPE_EVDO_A)) {  //电信-3G
			itude.result = "0";
			itude.msg="不属于电信网络";
			return itude;
		}  
		CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
		// CDMA base station coordinates are given in quarter seconds, 14400 per degree, so 576000
		// becomes 40.0 degrees.
		double latitude = cdmaCellLocation.getBaseStationLatitude() / 14400.0D;
		double longitude = cdmaCellLocation.getBaseStationLongitude() / 14400.0D;
		itude.LAC = cdmaCellLocation.getNetworkId();
		itude.CID = cdmaCellLocation.getBaseStationId();
		itude.latitude = Double.toString(latitude);
		itude.longitude = Double.toString(longitude);		
		itude.result = "1";
		itude.msg="";
		return itude;
	}  
}
