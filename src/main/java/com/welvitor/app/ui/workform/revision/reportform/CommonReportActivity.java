/*
 * Fetches a report as JSON from the server and draws it as a pie, line or bar chart in a WebView
 * that loads bundled HTML pages. onCreate reads the report type and a URL path from the intent
 * extras, builds the callback, then sends a signed request while a cancellable wait dialog is
 * shown. The response goes through LoginCheckCallback into a ResultHandler. On success it is
 * stored in report, and showChart passes that object's fields to the page's refershView JavaScript
 * function once the page has finished loading.
 */
package com.welvitor.app.ui.workform.revision.reportform;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonReportActivity extends BaseActivity {

	/**
	 * Chart kind used by showChart: "pie", "line" or "bar". Any other value, null or the empty
	 * string shows the blank page.
	 */
	private String reportType;
	private String reportUrl;
	private Dialog loadingDialog;
	private Resources resources;
	private AjaxCallback<JSONObject> ajaxCallback;
	private Session session;
	/**
	 * Response stored on success. showChart reads title, legend, categories and series from it, so
	 * this must be set before showChart runs.
	 */
	private JSONObject report;
	
	WebView webView;
	
	Handler handler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_report_template);
		
		resources=getResources();
		session = app.getSession();
		Bundle bundle=this.getIntent().getExtras(); 
		// Without extras no request is sent and the screen stays empty.
		if(bundle!=null)
		{
			reportType=bundle.getString("reportType");
			// The intent's "url" extra is appended as a path to the fixed API base.
			this.reportUrl = "http://203.0.113.10:8080/MOBILE/api/client" + bundle.getString("url");
			
			// The callback must exist first, because requestReport hands ajaxCallback to
			// query.ajax.
			initCallback();
			requestReport();
		}
	}
	
	void showChart(String chartType)
	{
		
		webView=(WebView)findViewById(R.id.reportwebview);
 	 	webView.getSettings().setJavaScriptEnabled(true);
 	 	webView.getSettings().setAllowFileAccess(true);
 	 	CookieManager.getInstance().setAcceptCookie(true);
 	 	webView.getSettings().setNeedInitialFocus(false);
 	 	// Exposes this activity to page scripts under the name SurveyUtil.
 	 	webView.addJavascriptInterface(this, "SurveyUtil");
 	 	webView.setWebChromeClient(new ChartWebChromeClient(this));
 	 	webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
 	 	// quote wraps and escapes the text as a string literal, so it can be spliced into the
 	 	// javascript: URL. A missing key is quoted as an empty string.
 	 	String title = JSONObject.quote(report.optString("title"));
 	 	String legend = JSONObject.quote(report.optString("legend"));
 	 	// String.valueOf of a JSONArray yields its JSON text, which is also valid JavaScript. A
 	 	// missing array becomes the text null.
 	 	String categories = String.valueOf(report.optJSONArray("categories"));
 	 	String seriesJson = String.valueOf(report.optJSONArray("series"));
 	 	
 	 	if(chartType!=null&&!chartType.equals(""))
 	 	{
	 	 	if(chartType.equals("pie"))
	 	 	{
	 			webView.loadUrl("file:///android_asset/www/pie.html");
	 			// The client is set after loadUrl, but its work happens in onPageFinished, so
	 			// refershView runs only once the page and its script have loaded.
	 			webView.setWebViewClient(new WebViewClient() {
	 	 			@Override
	 	 			public void onPageFinished(WebView view, String url) {
	 	 				// The pie page receives only the data array of the first series object.
	 	 				// For example, series [{data:[3,5]}] sends [3,5].
	 	 				webView.loadUrl("javascript:refershView(" + title + "," + categories + ","
	 	 						+ report.optJSONArray("series").optJSONObject(0).optJSONArray("data") + ");");
	 	 	 	 	}
	 	 	 	});
	 	 	}
	 	 	else
	 	 	{
	 	 		
	 	 		if(chartType.equals("line"))
				{
	 	 			webView.loadUrl("file:///android_asset/www/line.html");
	 	 			webView.setWebViewClient(new WebViewClient() {
			 	 	@Override
			 	 	public void onPageFinished(WebView view, String url) {
			 	 		// The line and bar pages take the title, legend, categories and the whole
			 	 		// series array, in that order.
			 	 		webView.loadUrl("javascript:refershView(" + title + 
							"," + legend+ "," + categories + "," + seriesJson+ ");");
			 	 	 	}
			 	 	});
				}
	 	 		else
	 	 		{
	 	 			if(chartType.equals("bar"))
					{
	 	 				 webView.loadUrl("file:///android_asset/www/bar.html");
		 	 			 webView.setWebViewClient(new WebViewClient() {
			 	 			@Override
			 	 			public void onPageFinished(WebView view, String url) {
			 	 				webView.loadUrl("javascript:refershView(" + title + "," + legend + "," + categories + "," + seriesJson + ");");
				 	 			}
				 	 	 	});
					}
	 	 			else
	 	 			{
	 	 				 webView.loadUrl("file:///android_asset/www/blank.html");
	 	 			}
	 	 		}
	 	 	}
 	 	}
 	 	else
 	 	{
 	 		 webView.loadUrl("file:///android_asset/www/blank.html");
 	 	}
		
	}
	
	private void initCallback() {
		// callback casts the result to JSONObject and dismisses the wait dialog before the
		// response is interpreted.
		ajaxCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				handleCallback(url, (JSONObject) object, status);
			}

			public void handleCallback(String url, JSONObject json, AjaxStatus status) {
				// loadingDialog is created in requestReport just before the request is sent, so it
				// is set when this runs.
				loadingDialog.dismiss();
				submitCallRecord(url, json, status);
			}
		};
	}
	
	private void requestReport() {
		JSONObject params = new JSONObject();
		try {
			params.put("staffId", session.getStaffInfo().getStaffId());
			params.put("staffName", session.getStaffInfo().getStaffName());
			params.put("Username", session.getStaffInfo().getUsername());
			
			// Signing happens before the dialog is created. If signing throws, no dialog is left
			// open and only the error prompt appears.
			Map<String, Object> signedParameters = RequestBuilder.createSignedParams(reportUrl, params); 
			loadingDialog = createLoadingDialog(R.string.loading_and_wait);
			loadingDialog.show(); 
			query.ajax(reportUrl, signedParameters, JSONObject.class, ajaxCallback);
		} catch (JSONException e) {
			// JSONException can come from params.put. Any other exception gets the generic error
			// prompt.
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
	}
	
	/**
	 * LoginCheckCallback.handleResponse receives the raw result together with this handler.
	 * onSuccess stores the response and draws the chart of the type read in onCreate.
	 */
	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject response) throws Exception {
				report = response;
				showChart(reportType);
	            
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}
	
	/**
	 * Cancelling the wait dialog, for example with the back key, aborts the pending request
	 * through query.ajaxCancel before closing the dialog.
	 */
	private Dialog createLoadingDialog(int resId) {
		DialogFactory factory = new DialogFactory();
		Dialog dlg = factory.createWaitDialog(this, resources.getString(resId));
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dlg;
	}
}
