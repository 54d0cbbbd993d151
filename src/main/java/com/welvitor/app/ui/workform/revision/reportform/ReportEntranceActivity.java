/*
 * Shows the current month's report indicators as a list and opens a detail screen for the tapped
 * row. onCreate computes the query year and month, builds the shared callback and sends a signed
 * request carrying the current job id and username, with a wait dialog shown until the callback
 * dismisses it. The response passes through LoginCheckCallback to a ResultHandler that turns each
 * WorkOrderList element into a map of six string fields and binds ReportEntryAdapter. The fields
 * reportList, progressDialog, queryYear and queryMonth are shared by the request, the callback,
 * the adapter and the row click handler.
 */
package com.welvitor.app.ui.workform.revision.reportform;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报表视图-报表列表界面
 */
@SuppressLint("NewApi")
public class ReportEntranceActivity extends BaseActivity{
	/**
	 * Set once in onCreate as plain numeric strings and forwarded unchanged to
	 * ReportDetailActivity when a row is tapped.
	 */
	private String queryMonth = "";
	private String queryYear = "";
	private String faultOrderId = "";
	private String jobId = "";
	private String title = "报表视图"; // 标题名
	private String userName = "";
	private String reportCode = "";

	private Session session; // 会话对象

	/**
	 * Built once by initCallback and reused by every request, including those started by the
	 * refresh button.
	 */
	private AjaxCallback<JSONObject> callback;
	/**
	 * Replaced by a new wait dialog on each request; the callback dismisses whichever dialog this
	 * field holds when the response arrives.
	 */
	private Dialog progressDialog;
	private Resources resources;
	private ListView listView;
	/**
	 * Rebuilt on each non-empty response and read by both the adapter and the row click listener,
	 * so rows always reflect the latest list.
	 */
	private List<Map<String, String>> reportList; // 报表实体集
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_entrance);
		setupActionBar(title, true, true);
		ImageButton refreshButton = (ImageButton) this.getActionBar().getCustomView()
				.findViewById(R.id.right_btn);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestReportEntrance();
			}
		});

		resources = getResources();
		// The session must be set before requestReportEntrance runs, because the request reads the
		// job id and username from it.
		session = app.getSession();

		// 取上一页传递值
		getIntent().getExtras();
		// 报表按本月查询
		Calendar now = Calendar.getInstance();
		queryYear = String.valueOf(now.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so adding one gives the calendar month; for example index
		// 2 becomes "3".
		queryMonth = String.valueOf(now.get(Calendar.MONTH) + 1);
		// initCallback has to run before the first request, since query.ajax is handed the
		// callback field.
		initCallback();
		requestReportEntrance();
		listView = (ListView) findViewById(R.id.object_list_view);
	}

	/**
	 * 请求报表视图数据
	 */
	private void requestReportEntrance() {
		JSONObject params = new JSONObject();
		try {
			// 报表入口的url
			String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/bz/faultorder/reportEntrance";

			params.put("JobId", session.getCurrentJob().getJobId());
			params.put("Username", session.getStaffInfo().getUsername());
			// The url and JSON parameters go to RequestBuilder, which returns the map actually
			// sent with the request.
			Map<String, Object> signedParams = RequestBuilder.createSignedParams(url,
					params);

			// 显示等待对话框并请求数据
			progressDialog = createLoadingDialog(R.string.loading_and_wait);
			// The dialog is assigned before the request starts so the callback has a dialog to
			// dismiss.
			progressDialog.show();

			query.ajax(url, signedParams, JSONObject.class, callback);
		} catch (JSONException e) {
			// A JSONException from building the parameters shows the parse-failure prompt; any
			// other exception shows the generic unknown-error prompt.
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}

	/**
	 * 创建callback
	 */
	private void initCallback() {
		callback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				submitCallRecord(url, jo, status);
			}

			// Dismisses the wait dialog, then delegates to the activity's method of the same name;
			// the qualified call is needed because an unqualified one would resolve to this inner
			// method and call itself.
			public void submitCallRecord(String url, JSONObject json,
					AjaxStatus status) {
				progressDialog.dismiss();
				ReportEntranceActivity.this.submitCallRecord(url, json, status);
			}
		};
	}
	
	/**
	 * 根据后台返回信息组装页面
	 */
	private void submitCallRecord(String url, JSONObject jo, AjaxStatus status) {
		// onSuccess receives the response body once LoginCheckCallback has handled the raw result.
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {

				// 报表信息数组
				
				JSONArray jsonArray = json.optJSONArray("WorkOrderList");
				// 数组长度
				int length = jsonArray == null ? 0 : jsonArray.length();
				
				// An absent or empty WorkOrderList returns early, leaving any list and adapter
				// already shown as they were.
				if (jsonArray == null || length == 0) {
					return;
				}
				
				// 报表Map列表
				reportList = new ArrayList<Map<String, String>>(length);

				// 遍历报表JSON对象到Map对象
				for (int i = 0; i < length; i++) {
					// getJSONObject throws JSONException if an element is not an object, and that
					// exception leaves onSuccess, which is declared to throw.
					JSONObject obj = jsonArray.getJSONObject(i);

					// Map组装形式的报表
					Map<String, String> reportEntity = new HashMap<String, String>();
					// optString with an empty default turns every missing key into an empty string
					// rather than null.
					reportEntity.put("rateName", obj.optString("rateName", ""));
					reportEntity.put("currentMon", obj.optString("currentMon", ""));
					reportEntity.put("lastMon", obj.optString("lastMon", ""));
					reportEntity.put("chainRate", obj.optString("chainRate", ""));
					reportEntity.put("direction", obj.optString("direction", ""));
					reportEntity.put("reportCode", obj.optString("reportCode", ""));
					reportList.add(reportEntity);
				}
				if(reportList!=null && reportList.size()>0){
					// 绑定listview
					ReportEntryAdapter adapter = new ReportEntryAdapter(ReportEntranceActivity.this);
					listView.setAdapter(adapter);
					
				}
			}
		};

		new LoginCheckCallback(this).handleResponse(url, jo, status, handler);
	}
	
	/**
	 * 创建等待对话框
	 */
	private Dialog createLoadingDialog(int msgResId) {
		DialogFactory factory = new DialogFactory();
		Dialog dialog = factory
				.createWaitDialog(this, resources.getString(msgResId));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog, for example with the back key, also aborts the request in
				// flight through query.ajaxCancel.
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	/**
	 * 报表信息显示的listview
	 */
	public class ReportEntryAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ReportEntryAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The adapter is only created after reportList holds at least one entry, so the count
			// is always taken from a filled list.
			return reportList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ReportEntryHolder holder;
			// Views are inflated and looked up only when no recycled view is supplied; recycled
			// rows reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new ReportEntryHolder();
				convertView = inflater
						.inflate(R.layout.report_entrance_item, null);
				holder.rateName = (TextView) convertView
						.findViewById(R.id.rateName);
				holder.currentMon = (TextView) convertView
						.findViewById(R.id.currentMon);
				holder.lastMon = (TextView) convertView
						.findViewById(R.id.lastMon);
				holder.chainRate = (TextView) convertView
						.findViewById(R.id.chainRate);
				holder.direction = (TextView) convertView
						.findViewById(R.id.direction);
				holder.directionArrow = (TextView) convertView
						.findViewById(R.id.direction_v);
				holder.container = (LinearLayout) convertView
						.findViewById(R.id.linearLayout11);
				holder.container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {					

						// The position comes from the container's tag rather than from getView's
						// argument, because the listener is attached once per inflated view while
						// the tag is updated on every bind.
						int pos = (Integer) v.getTag();
						// 接口编码
						String reportCode = reportList.get(pos).get("reportCode");
						// 跳转路径
						String qryUrl = reportList.get(pos).get("qryUrl");
						// 报表类型名称
						String reportName = reportList.get(pos).get("rateName");
						
						// 封装要传递的值
						Bundle bundle = new Bundle();
						// The detail screen receives the report code, the display name and the
						// one-based month and year strings as Serializable extras.
						bundle.putSerializable("reportCode", reportCode);
						bundle.putSerializable("month", queryMonth);
						bundle.putSerializable("year", queryYear);
						bundle.putSerializable("reportName", reportName);
						Intent intent = new Intent();	
						// 跳转到处理页面
						intent.setClass(ReportEntranceActivity.this,
								ReportDetailActivity.class);
						// 数据传递到下一页
						intent.putExtras(bundle);
						startActivity(intent);	
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ReportEntryHolder) convertView.getTag();
			}

			// Refreshing the tag on every bind keeps a recycled row's click pointing at the row it
			// currently shows.
			holder.container.setTag(position);
			// 装载数据
			holder.rateName.setText(reportList.get(position).get("rateName"));
			holder.currentMon.setText(reportList.get(position).get("currentMon"));
			holder.lastMon.setText(reportList.get(position).get("lastMon"));
			holder.chainRate.setText(reportList.get(position).get("chainRate"));
			holder.direction.setText(reportList.get(position).get("direction"));
			
			// "up" gives the arrow a green background and "down" a red one; any other value leaves
			// the arrow's background as it was.
			if(holder.direction.getText() !=null && holder.direction.getText().equals("up")){
				holder.directionArrow.setBackgroundResource(R.drawable.green);
				
			}else if(holder.direction.getText() !=null && holder.direction.getText().equals("down")){
				holder.directionArrow.setBackgroundResource(R.drawable.red);
			}
			return convertView;
		}
	}

	// ListView中项对应的JAVABEAN类
	public final class ReportEntryHolder {
		public TextView rateName;
		public TextView currentMon;
		public TextView lastMon;
		public TextView chainRate;
		public TextView direction;
		public TextView directionArrow;
		LinearLayout container;
	}
}
