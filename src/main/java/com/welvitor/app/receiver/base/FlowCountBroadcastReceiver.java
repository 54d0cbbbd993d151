/*
 * Handles two custom broadcasts. One stores today's traffic as a per-day record; the other sums
 * this month's records, compares them with a monthly limit saved in preferences, and shows a
 * warning when under 5 MB remain.
 */
package com.welvitor.app.receiver.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvitor.app.AppContext;
import com.welvitor.app.bean.base.AppFlowCount;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.util.DateUtils;
import com.welvitor.app.util.TrafficUtil;

/**
 * 记录统计流量数
 * @ClassName:FlowCountBroadcastReceiver
 *
 */
public class FlowCountBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = FlowCountBroadcastReceiver.class.getSimpleName();
	//日期格式化
	private String datePattern = "yyyyMMdd";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		//记录流量
		if(action.equals("com.welvitor.app.updateFlowCount")){
			Log.i(TAG, "定时更新流量记录");
			//获取当前日期
			String currentDate = DateUtils.getCurrentDate(datePattern);
			//获取昨日日期
			String yesterday = DateUtils.getYesterday(datePattern);
			//获取流量字节
			Long flow = TrafficUtil.getTotalTraffic(context);
			//流量数据
			AppFlowCount appFlowCount = new AppFlowCount();
			//流量
			appFlowCount.setFlowCountBytes(flow);
			//日期
			appFlowCount.setFlowCountDate(currentDate);
			//昨日流量
			Long yesterdayFlowCount = AppContext.appDatabase.queryFlowCount(yesterday);
			/*
			 * 设定流量数
			 * 当前日期流量数 > 昨日日期流量数
			 * flowCountBytes = 当天流量数 - 昨天流量数
			 */
			flow = (yesterdayFlowCount != null && flow > yesterdayFlowCount) ? flow -= yesterdayFlowCount : flow;
			// The total read above is cut by yesterday's stored figure when that exists and is
			// smaller: 500 MB now with 320 MB stored gives 180 MB. Today's row is then inserted or
			// updated.
			appFlowCount.setFlowCountBytes(flow);
			
			//如果获取当前日期流量数
			if(AppContext.appDatabase.queryFlowCount(currentDate) == null){
				//流量记录
				AppContext.appDatabase.saveFlowCount(appFlowCount);
			}else{
				//更新流量记录
				AppContext.appDatabase.updateFlowCount(appFlowCount);
			}
		}else if(action.equals("com.welvitor.app.checkFlowCount")){
			// The limit text keeps its placeholder default until one is saved, and then nothing is
			// checked.
			Log.i(TAG, "定时检查流量");
			//获取本月流量
			String flowCountMonth = context.getSharedPreferences("FlowCountInfos",Context.MODE_PRIVATE)
					.getString("FlowCountMonth", "请设置当月流量");
			//如果未设置本月流量
			if(flowCountMonth.equals("请设置当月流量")){
				Log.i(TAG, "未设置当月流量");
				return;
			}
			//计算本月流量
			String startDate = DateUtils.getMonthStart(datePattern);
			String endDate = DateUtils.getMonthEnd(datePattern);
			//获取使用流量
			String usedText = formatTraffic(AppContext.appDatabase.getTotalFlowCount(startDate, endDate));
			int usedMb;
			// Any K result, including 0K, counts as 1 MB; otherwise the digits before M are
			// parsed, so 3M gives 3.
			if(usedText.contains("K") == true){
				usedMb = 1;
			}else{
				String traffic = (String) usedText.subSequence(0, usedText.indexOf("M"));
				usedMb = Integer.valueOf(traffic);
			}
			
			//获取流量数
			String traffic = (String) flowCountMonth.subSequence(0, flowCountMonth.indexOf("M"));
			// The limit is cut at its first M, so 100M gives 100; the warning fires when the
			// remainder is below 5, as with 100 - 96 = 4.
			int monthlyLimitMb = Integer.valueOf(traffic);
			//判断流量是否要告警
			if((monthlyLimitMb - usedMb < 5)){
				//检查余量是否充足
				Log.i(TAG, "当月剩余流量只剩余5M");
				//流量告警弹窗
				ToastHelper.showFlowWarning(context);
			}
		}
	}
	
	/**
	 * 格式化字节流量
	 * @return
	 */
	private String formatTraffic(Long flow){
		//格式化字节流量
		if(flow != null){
			// Comparisons are strict and in integers, so 1.5 MB gives 1, which is not above 1, and
			// shows as 1536K; under 2048 bytes gives 0K, and null gives null.
			if((flow /1024/1024) > 1){
				return flow /1024/1024+"M";
			}else if((flow /1024) > 1){
				return (flow /1024)+"K";
			}else{
				return "0K";
			}
		}
		return null;
	}
}
