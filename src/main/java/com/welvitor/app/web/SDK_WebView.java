/*
 * Runs the same forwarding shell as SDK_WebApp, but in WEBVIEW mode with a WebViewLauncher.
 * onCreate builds the EntryProxy around an empty FrameLayout, and lifecycle, key, menu,
 * configuration and result callbacks are all passed to it. Key events reach the base class only
 * when the proxy does not consume them. There is no status bar handling and no session timeout
 * check here.
 */
package com.welvitor.app.web;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.FrameLayout;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * WebView入口
 * */
public class SDK_WebView extends Activity  {
	boolean initialized =true;
	EntryProxy entryProxy =null;
	private String path;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent i= getIntent();
		path = "/www/index2.html" ;
		if(entryProxy==null){
			FrameLayout v = new FrameLayout(this);
			entryProxy = EntryProxy.init(this, new WebViewLauncher(this, v));
			// The launcher attaches the page into v, so v must become the content view for the
			// page to appear.
			entryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBVIEW,null);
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
		entryProxy.onResume(this);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only an intent carrying exactly these three flags, and no others, is kept from the
		// proxy.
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
			// The orientation is read from the current resources, and any exception from the proxy
			// or the base call is swallowed.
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
		// The result is forwarded as {requestCode, resultCode, data} without calling the base
		// class.
		entryProxy.onActivityExecute(this, SysEventType.onActivityResult, new Object[]{requestCode,resultCode,data});
	}

}
