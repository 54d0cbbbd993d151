/*
 * Shows one report's indicator rates for a given month, both as a list and as a chart comparing
 * that month with the previous one. onCreate reads the report code, month, year and name from the
 * intent, wires the action bar's right button to reload, builds the callback and views, then
 * requests the detail. On success the WorkOrderList array is copied into rateList, which feeds
 * ReportEntryAdapter for the list and buildChartData for the chart strings. loadChart then loads
 * the line page and, after one second, calls its refershView function with those strings. rateList
 * is the state shared by the network callback, the adapter and the chart builder.
 */
package com.welvitor.app.ui.workform.revision.reportform;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.util.ListViewUtil;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ReportDetailActivity extends BaseActivity {
	/**
	 * Action bar title, replaced by the report name when the intent supplies one.
	 */
	private String title = "报表详情";
	private Dialog loadingDialog;
	private Resources resources;
	private AjaxCallback<JSONObject> ajaxCallback;
	private Session session;
	private TextView reportNameView;
	private TextView reportDateView;
	/**
	 * Rows parsed from the response, each a map with rateName, currentMon, lastMon, chainRate and
	 * direction. It stays null until the first successful response with rows.
	 */
	private List<Map<String,String>> rateList;
	private ListView listView;
	WebView webView;
	Handler handler = new Handler();
	
	private String reportCode = "";
	private String month = "";
	private String year = "";
	private String chartType;
	private String lastMonthName = "";
	private String reportName = "";
	/**
	 * Report name as a quoted JavaScript string literal, used as the chart's title argument.
	 */
	private String quotedName = "";
	private String percentLabel = "";
	/**
	 * JavaScript array source built by buildChartData. It stays empty until a response has rows.
	 */
	private String categories = "";
	private String seriesData = "";
	private String pieNames = "";
	private String pieValues = "";
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_detail);
		resources=getResources();
		session = app.getSession();
		
		Bundle bundle=this.getIntent().getExtras(); 
		reportCode=bundle.getString("reportCode");
		month=bundle.getString("month");
		year=bundle.getString("year");
		reportName = bundle.getString("reportName");
		quotedName = JSONObject.quote(reportName);
		// Already wrapped in single quotes, so it goes into the chart call as a string literal in
		// the slot after the title.
		percentLabel = "'百分比(%)'";
	
		if (reportName != null) {
			title = reportName;
		}
		
		setupActionBar(title, true, true);
		
		// the action bar's right button reloads the report
		((ImageButton) getActionBar().getCustomView().findViewById(R.id.right_btn))
				.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) { 
				requestDetail();
			}
		});

		// The callback and views are set up before requestDetail, because the request passes
		// ajaxCallback and the response fills listView and webView.
		createCallback();
		initViews();
		requestDetail();
	}
	
	/**
	* 功能详细描述：初始化显示元素
	*/
	private void initViews() {
		listView = (ListView) findViewById(R.id.object_list_view);
		reportNameView = (TextView)findViewById(R.id.report_name);
		reportDateView = (TextView)findViewById(R.id.report_date);
		
		reportNameView.setText(this.reportName);
		// Shown as the year followed by 年 and the month followed by 月.
		reportDateView.setText(this.year + "年" + this.month + "月");
		
		webView=(WebView)findViewById(R.id.reportwebview);
	 	webView.getSettings().setJavaScriptEnabled(true);
	 	webView.getSettings().setAllowFileAccess(true);
	 	CookieManager.getInstance().setAcceptCookie(true);
	 	webView.getSettings().setNeedInitialFocus(false);
	 	webView.addJavascriptInterface(this, "SurveyUtil");
	 	webView.setWebChromeClient(new ChartWebChromeClient(this));
	 	webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
	}
	
	void buildChartData(){
		// label of the previous month; January and a missing month fall back to December
		String lastMonthLabel = "12月";
		// For example, month "5" gives the label "4月", while "1" or null gives "12月". parseInt
		// throws on non-numeric month text.
		if(this.month != null && !this.month.equals("1")){
			lastMonthLabel = String.valueOf(Integer.parseInt(this.month) - 1) + "月";
		}
		
		// Each array is built as "[ a, b," and then its trailing comma is replaced by "]". For
		// example, two rows with currentMon "95.2%" and "abc" give currentMonthData "[ 95.2,
		// null]".
		if(rateList != null && rateList.size()>0){
			StringBuffer sb_category = new StringBuffer(); 
			sb_category.append("[");
			
			StringBuffer sb_currentMon = new StringBuffer(); 
			sb_currentMon.append("[");
			
			StringBuffer sb_lastMon = new StringBuffer(); 
			sb_lastMon.append("[");
			
			for(int m=0;m<rateList.size();m++){
				Map<String,String> itemInfo = rateList.get(m);
				String currentMon = itemInfo.get("currentMon");
				String lastMon = itemInfo.get("lastMon");
				
				// Rate names are quoted so each is a valid string literal inside the category
				// array.
				sb_category.append(" " + JSONObject.quote(itemInfo.get("rateName")) + ",");
				sb_currentMon.append(" " + toNumberLiteral(currentMon) + ",");
				sb_lastMon.append(" " + toNumberLiteral(lastMon) + ",");
			}
			
			// The length exceeds 2 whenever at least one row was appended, since "[" alone has
			// length 1.
			if(sb_category != null && sb_category.length() > 2){
				categories = sb_category.substring(0, sb_category.length() - 1);
				categories = categories + "]";
			}
			
			String currentMonthData = "";
			String lastMonthData = "";
			if(sb_currentMon != null && sb_currentMon.length() > 2)
				currentMonthData = sb_currentMon.substring(0, sb_currentMon.length() - 1) + "]";
			if(sb_lastMon != null && sb_lastMon.length() > 2)
				lastMonthData = sb_lastMon.substring(0, sb_lastMon.length() - 1) + "]";
			
			// Two series are built: the current month, labelled with the month and 月, and the
			// previous month, labelled with lastMonthLabel. Each data array lines up by index with
			// categories.
			seriesData = "[{ name: " + JSONObject.quote(this.month + "月") + ", data: " + currentMonthData + 
						"}, {name: " + JSONObject.quote(lastMonthLabel) + ",data: " + lastMonthData + " }]";
		}
	}
	
	/**
	 * Strips every percent sign and the surrounding spaces, then keeps the text only if it is a
	 * plain, optionally signed decimal. For example, " 12.5% " gives 12.5 and "-.5" stays -.5,
	 * while "" or "n/a" gives null, which keeps the generated script valid.
	 */
	private static String toNumberLiteral(String value) {
		String v = value == null ? "" : value.replace("%", "").trim();
		return v.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)") ? v : "null";
	}
	
	void loadChart(){
		// Stops any load in progress and clears history before the page is reloaded, which happens
		// on every refresh.
		webView.stopLoading();
        webView.clearFocus();
        webView.clearHistory();
        
        // Fixed to "line" here, so the line branch is the one taken.
        this.chartType = "line";
		 	 
		 	 if(this.chartType!=null&&!this.chartType.equals("")){
		 	 		if(this.chartType.equals("pie")){
						webView.loadUrl("file:///android_asset/www/pie.html");
						// A one-second delay gives the page time to load before refershView is
						// called.
						handler.postDelayed(new Runnable() {
						public void run() {
							 webView.loadUrl("javascript:refershView("+ quotedName + 
										"," + pieNames+ "," + pieValues + ");");
		 	 				
		 	 			}
		 	 		}, 1000);
		 	 	} else {
		 	 		if(this.chartType.equals("line"))
					{
		 	 			webView.loadUrl("file:///android_asset/www/line.html");
		 	 			handler.postDelayed(new Runnable() {
						public void run() {
							 // Arguments: quoted report name, percent label, category array and
							 // series array.
							 webView.loadUrl("javascript:refershView("+ quotedName + 
											"," + percentLabel+ "," + categories + "," + seriesData+ ");");
		 	 			}
				 	}, 1000);	
					}
					else if(this.chartType.equals("bar"))
					{
						webView.loadUrl("file:///android_asset/www/bar.html");
		 	 			handler.postDelayed(new Runnable() {
		 	 			public void run() {
		 	 				  webView.loadUrl("javascript:refershView("+ quotedName + 
												"," + percentLabel+ "," + categories + "," + seriesData+ ");");
		 	 			}
				 	 		}, 1000);
					}
					else
					{
						webView.loadUrl("file:///android_asset/www/blank.html");
					}
	 	 		}
			 	
	 	 	} else {
	 	 		webView.loadUrl("file:///android_asset/www/blank.html");
	 	 	}
	}
	
	/**
	 * The callback dismisses the wait dialog first, then passes the response to submitCallRecord.
	 */
	private void createCallback() {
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
	
	/**
	 * Runs at start and on every tap of the refresh button. Each call creates and shows a new wait
	 * dialog and replaces loadingDialog.
	 */
	private void requestDetail() {
		JSONObject params = new JSONObject();
		String reportUrl = "http://203.0.113.10:8080/MOBILE/api/client/xj/bz/faultorder/reportDetailEntrance";
		try {
			// JobId comes from the session's current job and Username from the staff info. The
			// report code, month and year come from the intent.
			params.put("JobId", session.getCurrentJob().getJobId());
			params.put("Username", session.getStaffInfo().getUsername());
			params.put("reportCode", reportCode);
			params.put("qryMonth", month);
			params.put("qryYear", year);
			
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
				// An absent or empty WorkOrderList returns early, leaving rateList, the list and
				// the chart as they were.
				JSONArray array = response.optJSONArray("WorkOrderList");
				int totalCount = array != null ? array.length() : 0;
				if (array == null || totalCount == 0) {
					return;
				}
				
				// A new list replaces rateList on each successful response, so a reload never
				// appends duplicate rows. Missing fields default to the empty string.
				rateList=new ArrayList<Map<String, String>>(totalCount);
				for (int i = 0; i < totalCount; i++) {
					JSONObject item = array.getJSONObject(i);
					Map<String, String> entityMap = new HashMap<String, String>();
					entityMap.put("rateName", item.optString("rateName", ""));
					entityMap.put("currentMon", item.optString("currentMon", ""));
					entityMap.put("lastMon", item.optString("lastMon", ""));
					entityMap.put("chainRate", item.optString("chainRate", ""));
					entityMap.put("direction", item.optString("direction", ""));
					
					rateList.add(entityMap);
				}
				
				if(rateList!=null&&rateList.size()>0)
				{
					// The adapter reads rateList directly. setListViewHeightBasedOnChildren then
					// sizes the ListView from its rows.
					ReportEntryAdapter adapter=new ReportEntryAdapter(ReportDetailActivity.this);
					listView.setAdapter(adapter);
					ListViewUtil.setListViewHeightBasedOnChildren(listView);
				}
				
				// The chart strings must be rebuilt before loadChart, which reads categories and
				// seriesData.
				buildChartData();
				loadChart();
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}
	
	private Dialog createLoadingDialog(int resId) {
		DialogFactory factory = new DialogFactory();
		Dialog dlg = factory.createWaitDialog(this, resources.getString(resId));
		// Cancelling the wait dialog aborts the pending request through query.ajaxCancel before
		// closing it.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dlg;
	}
	
	/**
	 * Binds rateList rows to report_entrance_item views. getItem and getItemId return fixed
	 * values, so the list position is the only key.
	 */
	public class ReportEntryAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public ReportEntryAdapter(Context context){
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return rateList.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int id) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EntryViewHolder holder = null;
			// Views are inflated once and their child views cached in an EntryViewHolder stored as
			// the tag. Recycled views reuse that holder.
			if(convertView == null){
				holder = new EntryViewHolder();
				convertView = inflater.inflate(R.layout.report_entrance_item, null);
				holder.rateNameView = (TextView)convertView.findViewById(R.id.rateName);
				holder.currentMonView = (TextView)convertView.findViewById(R.id.currentMon);
				holder.lastMonView = (TextView)convertView.findViewById(R.id.lastMon);
				holder.chainRateView = (TextView)convertView.findViewById(R.id.chainRate);
				holder.directionView = (TextView)convertView.findViewById(R.id.direction);
				holder.directionIconView = (TextView)convertView.findViewById(R.id.direction_v);
				holder.layoutContainer = (LinearLayout)convertView.findViewById(R.id.linearLayout11);
				holder.layoutContainer.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View paramView) {
					}
				});
				convertView.setTag(holder);
			}else{
				holder = (EntryViewHolder)convertView.getTag();
			}
			
			holder.rateNameView.setText(rateList.get(position).get("rateName"));
			holder.currentMonView.setText(rateList.get(position).get("currentMon"));
			holder.lastMonView.setText(rateList.get(position).get("lastMon"));
			holder.chainRateView.setText(rateList.get(position).get("chainRate"));
			holder.directionView.setText(rateList.get(position).get("direction"));

			// "up" sets the green background and "down" sets the red one. Any other value sets no
			// background here.
			if (holder.directionView.getText() != null && holder.directionView.getText().equals("up")) {
				holder.directionIconView.setBackgroundResource(R.drawable.green);
			} else if(holder.directionView.getText() != null && holder.directionView.getText().equals("down")){
				holder.directionIconView.setBackgroundResource(R.drawable.red);
			}

			
			return convertView;
		}
	}
	
    /**
     * Cached child views of one list row, kept as that row view's tag.
     */
    public final class EntryViewHolder{
    	public TextView rateNameView;
    	public TextView currentMonView;
    	public TextView lastMonView;
    	public TextView chainRateView;
    	public TextView directionView;
    	public TextView directionIconView;
    	
    	LinearLayout layoutContainer;
    }
}
