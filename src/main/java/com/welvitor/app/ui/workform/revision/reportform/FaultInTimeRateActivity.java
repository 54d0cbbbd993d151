/*
 * Shows a line chart in a WebView, built from strings passed in the intent instead of fetched
 * data. onCreate copies the title text, x-axis categories, series and y-axis name extras into
 * fields, configures the WebView and calls loadChart. loadChart loads a bundled chart page and,
 * one second later, calls the page's refershView function with those strings concatenated as
 * JavaScript source. chartType is fixed to "line" in onCreate, so the pie and bar branches are
 * reached only if that assignment changes.
 */
package com.welvitor.app.ui.workform.revision.reportform;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.welvitor.app.bean.base.Session;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app_hn.R;

import org.json.JSONObject;

public class FaultInTimeRateActivity extends BaseActivity {

	WebView webView;
	private String chartType;
	private Resources resources;
	
	private Session session;
	
	Handler handler = new Handler();
	
	/**
	 * Action bar title passed to setupActionBar.
	 */
	private String title = "报表图形";
	/**
	 * These strings are pasted into the javascript: call unchanged, so each extra must already be
	 * valid JavaScript source, such as a quoted string or an array literal.
	 */
	private String titleText= "";
	private String yName="";
	private String xCategories = "";
	
	private String series = "";
	
	private String pieValues = "";
	private String pieNames = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_report_template);
		
		resources=getResources();
		session = app.getSession();
		setupActionBar(title, true, false);
		
		Bundle bundle=this.getIntent().getExtras();
		
		this.xCategories=bundle.getString("Xcategories");
		this.titleText=bundle.getString("titleText");
		this.series = bundle.getString("series");
		this.yName = bundle.getString("Yname");
		JSONObject pieData = new JSONObject();
		// The chart type is set here rather than read from the intent.
		this.chartType = "line";
		
		 webView=(WebView)findViewById(R.id.reportwebview);
		 	webView.getSettings().setJavaScriptEnabled(true);
		 	webView.getSettings().setAllowFileAccess(true);
		 	CookieManager.getInstance().setAcceptCookie(true);
		 	webView.getSettings().setNeedInitialFocus(false);
		 	webView.addJavascriptInterface(this, "SurveyUtil");
		 	webView.setWebChromeClient(new ChartWebChromeClient(this));
		 	webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		 	
		 	loadChart();
		 	
	}
	
	void loadChart(){
			// Stops any load in progress and clears history, so a repeated call starts from a
			// fresh page.
			webView.stopLoading();
	        webView.clearFocus();
	        webView.clearHistory();
	        
	        if(this.chartType!=null&&!this.chartType.equals("")){
	 	 		if(chartType.equals("pie")){
					webView.loadUrl("file:///android_asset/www/pie.html");
					// A fixed one-second delay, instead of a page-finished callback, gives the
					// page time to load before refershView is called.
					handler.postDelayed(new Runnable() {
			 	 		public void run() {
							 webView.loadUrl("javascript:refershView("+titleText+","+pieValues+","+pieNames+");");
			 	 		}
		 	 		}, 1000);
		 	 	}else if(chartType.equals("line")){
					webView.loadUrl("file:///android_asset/www/line.html");
					handler.postDelayed(new Runnable() {
			 	 		public void run() {
							 // The line page is called with title text, y-axis name, categories
							 // and series, in that order.
							 webView.loadUrl("javascript:refershView("+ titleText + 
								"," + yName+ "," + xCategories + "," + series+ ");");
			 	 		}
		 	 		}, 1000);
				}else if(chartType.equals("bar")){
					webView.loadUrl("file:///android_asset/www/bar.html");
					handler.postDelayed(new Runnable() {
	 	 			public void run() {
	 	 				// The bar page takes the same four arguments as the line page.
	 	 				webView.loadUrl("javascript:refershView("+ titleText + 
								"," + yName+ "," + xCategories + "," + series+ ");");
	 	 			}
			 	}, 1000);
				} else {
					webView.loadUrl("file:///android_asset/www/blank.html");
				}
	 	 	}else{
	 	 		webView.loadUrl("file:///android_asset/www/blank.html");
	 	 	}
	}
}
