/*
 * Hosts one H5 page in a plain WebView. onCreate reads the address and the toolbar choice from the
 * launching Intent, then initViews wires the error panel and reload button, then initWebView
 * configures and loads the page. MyWebViewClient keeps navigation inside this WebView and switches
 * between page and error panel, and JsBridge lets page script show a toast or close the activity.
 */
package com.welvitor.app.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welvitor.app.AppContext;
import com.welvitor.app.common.AppConfig;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app_hn.R;

import org.json.JSONObject;

/**
 * 普通的webview 进行h5页面与进行交互
 */
@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
public class MyWebViewActivity extends BaseActivity {
	
	private WebView webView = null;
	//要加载的地址
	private String url ;
	//错误界面
	private LinearLayout errorLayout;
	/** 进度条*/
	private ProgressBar progressBar;
	//重新加载按钮
	private ImageView reloadButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_webview);

		Intent intent=getIntent();
    	url=intent.getStringExtra("WebUrl");
    	String hasTop = intent.getStringExtra("HasTop");
    	// Only the exact extra value "yes" shows the action bar; a missing or different value
    	// hides it.
    	if ("yes".equals(hasTop)) {
			setupActionBar("", true, false);
		} else {
			hideActionBar();
		}	
		// initViews must run first, because initWebView uses the webView field that initViews
		// assigns.
		initViews();
		initWebView();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.pb);
		errorLayout = (LinearLayout) findViewById(R.id.err_line);
		reloadButton = (ImageView) findViewById(R.id.image_bt);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.reload();
				// Hiding the panel here means onPageFinished finds it GONE and shows the WebView
				// again; if the reload fails, onReceivedError brings the panel back.
				errorLayout.setVisibility(View.GONE);
			}
		});
		webView = (WebView) findViewById(R.id.webView1);
	}

	private void initWebView() {
		
		//获取WebSettings对象
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		// 通过 domStorage 来支持 localStorage
		ws.setDomStorageEnabled(true);
		webView.requestFocus();
		webView.getSettings().setSupportZoom(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		
		// 让H5页面能通过AndroidWebView对象调用Android方法
		webView.addJavascriptInterface(new JsBridge(this), "AndroidWebView");
		webView.setWebViewClient(new MyWebViewClient());
		Log.d("Url",url);
		webView.loadUrl(AppConfig.resolveUrl(url));
	}
	/**
	 * 调用js方法并传参
	 */
	public void sendInfoToJs(View view) {
		try {
			// Serialises the session's staff info with mapper and passes the JSON text as a
			// single-quoted argument to the page's initRequestParams through a javascript: URL;
			// any failure is only printed.
			JSONObject obj = new JSONObject(mapper.writeValueAsString(((AppContext)getApplication()).getSession().getStaffInfo()));
			webView.loadUrl("javascript:initRequestParams('" + obj.toString() + "')");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 返回键：网页可后退时后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The back key is consumed only when the page has history; otherwise the default handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return ret;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Web视图
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("返回的Url地址",url+" ");
			// This one address is treated as the page asking to close, so the activity finishes
			// instead of loading it.
			if(url.equals("http://203.0.113.10:18083/EomsMobile/module/phone/eomsurl")){
				finish();
			}else{
				view.loadUrl(url);
			}
			// Returning true after loading in the same view keeps every link inside this WebView.
			return true;
		}
		
		 @Override
		 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			errorLayout.setVisibility(View.VISIBLE);
			view.setVisibility(View.GONE);
		 }

		@Override
		public void onPageFinished(WebView view, String url) {
			// onPageFinished also fires after a failed load, so the WebView is shown only if it is
			// hidden and the error panel is not.
			if(view.getVisibility() == View.GONE&&errorLayout.getVisibility() == View.GONE){
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	// activityFinishJs casts the stored Context to Activity, so this must be built with an
	// activity, as initWebView does.
	private static class JsBridge {

		/**
		 * WebView上下文环境
		 */
		private Context context;

		public JsBridge(Context context) {
			this.context = context;
		}

		/**
		 * 本地方法 供js端调用
		 * 显示来自JS的信息
		 */
		@JavascriptInterface
		public void showInfoFromJs(String name) {
			Toast.makeText(context, name, Toast.LENGTH_SHORT).show();

		}
		@JavascriptInterface
		public void activityFinishJs(String url) {
			Log.e("js调用android方法","退出当前activity: " + url);
			((Activity) context).finish();

		}
	}
}
