/*
 * Shows monthly and daily mobile data use from the app database, a user-set monthly allowance kept
 * in the "FlowCountInfos" shared preferences, and the remaining amount. initViews fills the used
 * and daily labels and wires the buttons. refreshFlowInfo must run after it, because it parses the
 * used label's text to work out the remainder. The settings button opens a dialog whose confirm
 * handler saves the entered number with an "M" suffix, recomputes the remainder and asks
 * AppContext to schedule flow checks. Values pass between steps as label text such as "300M", and
 * each calculation parses the digits before the "M".
 */
package com.welvitor.app.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.util.DateUtils;
import com.welvitor.app_hn.R;

public class FlowCountActivity extends BaseActivity {


	private Resources resources;
	private Button settingsButton;
	private Button internetButton;
	private TextView usedText;
	private TextView totalText;
	private TextView leftText;
	private TextView dayUsedText;
	private EditText monthFlowEdit;
	/**
	 * Day pattern handed to DateUtils to build the keys for the flow database queries.
	 */
	private String datePattern = "yyyyMMdd";
	
	/** called when activity created  */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_count);
		
		resources = getResources();
		initViews();
		refreshFlowInfo();
		
	}
	
	//refresh the Flow Count info
	private void refreshFlowInfo(){
		SharedPreferences sp = getSharedPreferences("FlowCountInfos", Context.MODE_PRIVATE);
		// The prompt text also serves as the "not set" marker: the checks below compare the label
		// against this same string and show "0M" left when it matches.
		String flowSetByHand = sp.getString("FlowCountMonth", "请设置当月流量");
		this.totalText.setText(flowSetByHand);
		String totalValue = totalText.getText().toString();
		String usedValue = usedText.getText().toString();
		// usedText holds formatFlow output; in megabytes the remainder is total minus used, e.g.
		// total "500M" and used "120M" give "380M".
		if(usedValue.contains("M")){
			if(totalText.getText().toString().equals("请设置当月流量"))
				leftText.setText("0M");
			else{
				int val_used = Integer.valueOf((String)(usedValue.subSequence(0, usedValue.indexOf("M"))));
				int val_total = Integer.valueOf((String)(totalValue.subSequence(0, totalValue.indexOf("M"))));
				leftText.setText((val_total-val_used)+"M");
			}
		}else{
			if(totalText.getText().toString().equals("请设置当月流量"))
				leftText.setText("0M");
			else{
				// Parsing needs an "M" in the total; values saved by the dialog always end with
				// "M" because it is appended there.
				int val_total = Integer.valueOf((String)(totalValue.subSequence(0, totalValue.indexOf("M"))));
				leftText.setText((val_total-1)+"M");
			}
		}
	}
	
	//init the view resource
	private void initViews(){
		//initialize components
		settingsButton = (Button) this.findViewById(R.id.buttonFlowSettings);
		internetButton = (Button) this.findViewById(R.id.buttonSetInternet);
		usedText = (TextView) this.findViewById(R.id.textViewFlowCountMonthUsed);
		totalText = (TextView) this.findViewById(R.id.textViewFlowCountMonthTotal);
		leftText = (TextView) this.findViewById(R.id.textViewFlowCountMonthLeft);
		dayUsedText = (TextView) this.findViewById(R.id.textViewFlowCountDayUsed);
		
		//set up this month used textView
		String monthStart = DateUtils.getMonthStart(datePattern);
		String monthEnd = DateUtils.getMonthEnd(datePattern);
		Long flowOfMonth = AppContext.appDatabase.getTotalFlowCount(monthStart, monthEnd);
		// formatFlow treats the count as bytes, dividing by 1024 per unit.
		usedText.setText(formatFlow(flowOfMonth));
		//set up today used textView
		String today = DateUtils.getToday(datePattern);
		// Today's count is queried twice; "0K" is shown when the database returns null for today.
		if(AppContext.appDatabase.queryFlowCount(today) != null)
			dayUsedText.setText(formatFlow(AppContext.appDatabase.queryFlowCount(today)));
		else
			dayUsedText.setText("0K");
		
		//init the setInternet Button
		internetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ToastHelper.openWirelessSettings(FlowCountActivity.this);
			}
		});
				
		//init the settingButton
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View arg0) {
				LayoutInflater inflater = LayoutInflater.from(FlowCountActivity.this);
				View view = inflater.inflate(R.layout.flow_count_text_entry, null);
				monthFlowEdit = (EditText) view.findViewById(R.id.editTextMonthFlow);
				
				//init the dialog
				new CommonDialog.DialogBuilder(FlowCountActivity.this).setTitle("请输入本月流量").setCustomView(view).
				setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The suffix is added before validation, but nothing is shown or saved
						// unless the digits parse.
						String flowSetByHand = monthFlowEdit.getText().toString()+"M";
						try {
							// Input that is not a whole number, such as "1.5" or blank, returns
							// early and leaves the label, preference and remainder unchanged.
							Integer.valueOf(monthFlowEdit.getText().toString());
						} catch (NumberFormatException e) {
							return;
						}
						totalText.setText(flowSetByHand);
						
						SharedPreferences sp = getSharedPreferences("FlowCountInfos", Context.MODE_PRIVATE);
						//将用户输入的当月流量存入SharedPerference中
						sp.edit().putString("FlowCountMonth", flowSetByHand).commit();
						
						// Unlike refreshFlowInfo, used text without "M" counts as 0 here, so total
						// "500M" with used "800K" shows "500M".
						int val_used = 0;
						String usedValue = usedText.getText().toString();
						if(usedValue.contains("M"))
							val_used = Integer.valueOf((String)(usedValue.subSequence(0, usedValue.indexOf("M"))));
						int val_total = 0;
						String totalValue = flowSetByHand;
						if(totalValue.contains("M"))
							val_total = Integer.valueOf((String)(totalValue.subSequence(0, totalValue.indexOf("M"))));
						leftText.setText((val_total-val_used)+"M");
						
						//为流量监控设置定时器
						AppContext app = (AppContext)(FlowCountActivity.this.getApplicationContext());
						// Flow checks are scheduled again after each saved allowance.
						app.scheduleFlowCountCheck();
					}
				}).setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						return;
					}
				}).buildAlertDialog().show();
			}
		});
	}
	
	/**
	 * Uses integer division and shows M only when the megabyte count exceeds 1. For example,
	 * 3,145,728 gives "3M", 1,500,000 gives 1464 K as "1464K", and any count up to 2047 gives
	 * "0K". A null count returns null, which the label shows as empty text.
	 */
	private String formatFlow(Long flowOfMonth){
		if(flowOfMonth!=null){
			if((flowOfMonth/1024)/1024>1)
				return flowOfMonth/1024/1024+"M";
			else if((flowOfMonth/1024)>1)
				return flowOfMonth/1024+"K";
			return "0K";
		}
		return null;
	}
}
