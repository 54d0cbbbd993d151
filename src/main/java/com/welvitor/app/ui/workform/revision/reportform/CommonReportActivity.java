package com.welvitor.app.ui.workform.revision.reportform;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.WebView;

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

	private String reportType;
	private String reportUrl;
	private Dialog loadingDialog;
	private Resources resources;
	private AjaxCallback<JSONObject> ajaxCallback;
	private Session session;
	
	WebView webView;
	
	Handler handler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_report_template);
		
		resources=getResources();
		session = app.getSession();
		Bundle bundle=this.getIntent().getExtras(); 
		if(bundle!=null)
		{
			reportType=bundle.getString("reportType");
			this.reportUrl = "http://203.0.113.10:8080/MOBILE/api/client" + bundle.getString("url");
			
			initCallback();
			requestReport();
		}
	}
	
	void showChart(String Type)
	{
		
		webView=(WebView)findViewById(R.id.reportwebview);
 	 	webView.getSettings().setJavaScriptEnabled(true);
 	 	webView.getSettings().setAllowFileAccess(true);
 	 	CookieManager.getInstance().setAcceptCookie(true);
 	 	webView.getSettings().setNeedInitialFocus(false);
 	 	webView.addJavascriptInterface(this, "SurveyUtil");
 	 	webView.setWebChromeClient(new ChartWebChromeClient(this));
 	 	webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
 	 	
 	 	if(Type!=null&&!Type.equals(""))
 	 	{
	 	 	if(Type.equals("pie"))
	 	 	{
	 			webView.loadUrl("file:///android_asset/www/pie.html");
	 			handler.post(new Runnable() {
	 	 			public void run() {
	 	 	 	 	}
	 	 	 	});
	 	 	}
	 	 	else
	 	 	{
	 	 		
	 	 		if(Type.equals("line"))
				{
	 	 			webView.loadUrl("file:///android_asset/www/line.html");
	 	 			handler.post(new Runnable() {
					String title="'月度平均温度'";
					String legend="'温度'";
					String categories = "['一月','二月', '三月', '四月', '五月', '六月', '七月', '八月','九月','十月', '十一月','十二月']";
					String series1Data = "[10.0, 7, 5, 9, 9, 9, 12, 13, 14, 15, 16," +
							"17]";
					String series2Data = "[-0.2, 0.8, 5.7, 11.3, 17.0, 22.0, 24.8, 24.1, 20.1, 14.1, 8.6, 2.5]";
					String series3Data = "[-0.9, 0.6, 3.5, 8.4, 13.5, 17.0, 18.6, 17.9, 14.3, 9.0, 3.9, 1.0]";
					String series4Data = "[3.9, 4.2, 5.7, 8.5, 11.9, 15.2, 17.0, 16.6, 14.2, 10.3, 6.6, 4.8]";
					String seriesJson = "[{ name: '东京', data: " + series1Data + 
							"}, {name: '纽约',data: " + series2Data
							+ " }, { name: '柏林',data: " + series3Data
								+ " }, { name: '伦敦', data:" + series4Data
							+ " }]";
			 	 	public void run() {
			 	 		webView.loadUrl("javascript:refershView(" + title + 
							"," + legend+ "," + categories + "," + seriesJson+ ");");
			 	 	 	}
			 	 	});
				}
	 	 		else
	 	 		{
	 	 			if(Type.equals("bar"))
					{
	 	 				 webView.loadUrl("file:///android_asset/www/bar.html");
		 	 			 handler.post(new Runnable() {
			 	 			public void run() {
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
		ajaxCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				handleCallback(url, (JSONObject) object, status);
			}

			public void handleCallback(String url, JSONObject json, AjaxStatus status) {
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
			
			Map<String, Object> signedParameters = RequestBuilder.createSignedParams(reportUrl, params); 
			loadingDialog = createLoadingDialog(R.string.loading_and_wait);
			loadingDialog.show(); 
			query.ajax(reportUrl, signedParameters, JSONObject.class, ajaxCallback);
		} catch (JSONException e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
	}
	
	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject response) throws Exception {
				
				showChart(reportType);
	            
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}
	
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
