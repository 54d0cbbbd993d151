/*
 * Hosts a web app run by the SDK. onCreate builds an EntryProxy around a WebAppLauncher and an
 * empty FrameLayout that the launcher fills, and every lifecycle, key, menu, configuration and
 * result callback is then forwarded to that proxy. Key events go to the proxy first and reach the
 * base class only when it does not consume them. On each resume the activity also checks the
 * stored login time and sends the user back to login after 30 minutes.
 */
package com.welvitor.app.web;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.FrameLayout;

import com.welvitor.app.AppManager;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.ui.base.LoginActivity;
import com.welvitor.app.util.StatusBarUtil;
import com.welvitor.app_hn.R;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.Date;

/**
 * WebApp入口
 * */
public class SDK_WebApp extends Activity  {
	boolean initialized =true;
	EntryProxy entryProxy =null;
	private String url;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Feature requests must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置状态栏颜色
		StatusBarUtil.setStatusBarColor(this, R.color.colorPrimary);
		Intent intent=getIntent();
		url=intent.getStringExtra("WebUrl");
		// entryProxy is null on every new instance, so this block runs on each onCreate; all
		// forwarding methods below rely on it having been set.
		if(entryProxy==null){
			FrameLayout v = new FrameLayout(this);
			entryProxy = EntryProxy.init(this, new WebAppLauncher(this, v,url));
			entryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBAPP,null);
			setContentView(v);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return entryProxy.onActivityExecute(this, SysEventType.onCreateOptionMenu, menu);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		entryProxy.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// getStatusBarColor exists only from Lollipop on; the current colour is copied into
		// BaseInfo only while that field still holds -111111.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && BaseInfo.mDeStatusBarBackground == -111111) {
			BaseInfo.mDeStatusBarBackground = getWindow().getStatusBarColor();
		}
		entryProxy.onResume(this);
		// 会话超时检查
		SharedPreferences sharedPreferences = getSharedPreferences("secrecy",Context.MODE_PRIVATE);
		// loginTime is stored in milliseconds; 0 means none is stored, and the check is skipped.
		long loginTime = sharedPreferences.getLong("loginTime",0);
		if(loginTime>0){
			Date endTime = new Date();
			// Elapsed seconds: a login at 1,000,000 ms checked at 2,900,000 ms gives 1900, which
			// exceeds 1800 and shows the dialog. Nothing here updates loginTime, so every later
			// resume shows it again.
			long interval = (endTime.getTime() - loginTime)/1000;
			Log.d("loginTime","loginTime====="+">"+loginTime +";endTime"+"======>"+endTime.getTime());
			Log.d("loginTime", "interval"+"==============>"+interval);
			if(interval > 30*60){
				CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(this);
				dialogBuilder.setMessage("会话超时，请重新登录!");
				dialogBuilder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming closes this screen, starts LoginActivity in a new task and
						// then asks AppManager to close all activities.
						SDK_WebApp.this.finish();
						Intent intent = new Intent(SDK_WebApp.this, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						AppManager.getInstance().finishAllActivities();
					}
				});
				dialogBuilder.buildAlertDialog().show();
			}
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The whole flag set is compared, so only an intent with exactly these three flags is kept
		// from the proxy; one carrying any extra flag is forwarded.
		if(intent.getFlags() != (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)){
			entryProxy.onNewIntent(this, intent);
		}
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The proxy is told onStop only after the base onDestroy has run.
		entryProxy.onStop(this);
		
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		boolean ret =entryProxy.onActivityExecute(this, SysEventType.onKeyDown, new Object[]{keyCode,event});
		if(!ret){
			ret =super.onKeyDown(keyCode, event);
		}
		return ret;
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
    {
		boolean ret =entryProxy.onActivityExecute(this, SysEventType.onKeyUp, new Object[]{keyCode,event});
		if(!ret){
			ret =super.onKeyUp(keyCode, event);
		}
		return ret;
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
		
		boolean ret =entryProxy.onActivityExecute(this, SysEventType.onKeyLongPress, new Object[]{keyCode,event});
		if(!ret){
			ret =super.onKeyLongPress(keyCode, event);
		}
		return ret;
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig){
		try {
			// The orientation comes from the current resources rather than newConfig, and any
			// exception, including one from the base call, is printed and swallowed.
			int orientation = getResources().getConfiguration().orientation;// 获取最新的方向数值
			if(entryProxy!=null){
				entryProxy.onConfigurationChanged(this, orientation);
			}
			super.onConfigurationChanged(newConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is packed as {requestCode, resultCode, data}, the order SDK_Runtime's
		// listener reads, and the base class is not called.
		entryProxy.onActivityExecute(this, SysEventType.onActivityResult, new Object[]{requestCode,resultCode,data});
	}


}
