/*
 * Shows monthly install and move indicator rows for a chosen year and month. The year and month
 * fields follow the date field, which the previous and next buttons step and a month picker edits.
 * Loading runs at start-up and from the query button or the action bar button. The signed request
 * goes out with a wait dialog; the callback closes the dialog and hands the response to
 * submitCallRecord. That method rebuilds rateList from WorkOrderList and sets a new RateAdapter,
 * which draws rows straight from the activity's shared rateList field.
 */
package com.welvitor.app.ui.workform.revision.monitor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.welvitor.app.util.DateUtil;
import com.welvitor.app_hn.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 装移机工单指标监控界面
 * 
 */

@SuppressLint("NewApi")
public class KtOrderMonitorIndicatorActivity extends BaseActivity implements
		View.OnTouchListener {

	private String title = "装移机工单指标监控";

	private AjaxCallback<JSONObject> ajaxCallback;

	private ListView listView;

	private RateAdapter rateAdapter;

	private EditText dateInput; // 输入日期

	/**
	 * Four-digit year, read from the current date at start-up and updated by the step buttons.
	 */
	private String year;

	/**
	 * Two-digit month kept in step with year; it is re-read from the date field after each
	 * response.
	 */
	private String month;

	private Button queryButton;

	private Dialog progressDialog;

	/**
	 * Replaced on every successful response; RateAdapter reads this field directly, so a new list
	 * changes what it shows.
	 */
	private List<Map<String, String>> rateList;

	private Resources resources;

	private Session session;

	private Button leftSelectButton;// 时间调整用到的左按钮

	private Button rightSelectButton;// 时间调整用到的右按钮

	private String cachedJobId = "";
	private String cachedUsername = "";
	private String cachedServiceType = "";
	private String cachedQueryUrl = "";

	private String cachedRateName = "";

	private String cachedReportCode = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_indicator_zyj);
		setupActionBar(title, true, true); // 获取ActionBar.

		ImageButton rightBtn = (ImageButton) getActionBar().getCustomView()
				.findViewById(R.id.right_btn);

		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadIndicators(); // 加载指标
			}
		});
		resources = getResources();
		session = app.getSession();
		getIntent().getExtras();
		// initViews must run first because loadIndicators reads dateInput, year and month, and
		// initCallback must come before it because the request needs ajaxCallback.
		initViews(); // 初始化控件
		this.initCallback();
		loadIndicators(); // 加载指标
		// The list view is assigned after the request is sent; it is first used when the
		// asynchronous response is handled.
		listView = (ListView) findViewById(R.id.object_list_view);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		dateInput = (EditText) findViewById(R.id.indicator_date);
		dateInput.setOnTouchListener(this);
		// The field text and the year and month values come from the same "yyyy-MM" string, so
		// they start consistent.
		dateInput.setText(DateUtil.getCurrentDate("yyyy-MM"));
		year = DateUtil.getCurrentDate("yyyy-MM").split("-")[0];
		month = DateUtil.getCurrentDate("yyyy-MM").split("-")[1];
		leftSelectButton = (Button) findViewById(R.id.left_select);
		leftSelectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				int currentYear = Integer.parseInt(year);
				int currentMonth = Integer.parseInt(month);

				// Steps back one month and keeps two digits: "10" becomes 9 and then "09", "11"
				// becomes "10", and "01" wraps to "12" of the previous year. Only the field
				// changes; no query is sent.
				if (currentMonth > 1) {
					month = String.valueOf(currentMonth - 1);
					if (currentMonth < 11) {
						month = "0" + month;
					}
				} else {
					month = "12";
					currentYear = currentYear - 1;
					year = String.valueOf(currentYear);
				}
				dateInput.setText(year + "-" + month);
			}
		});
		rightSelectButton = (Button) findViewById(R.id.right_select);
		rightSelectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				int currentYear = Integer.parseInt(year);
				int currentMonth = Integer.parseInt(month);

				// Steps forward one month: "08" becomes "09", "09" becomes "10", and "12" wraps to
				// "01" of the next year.
				if (currentMonth < 12) {
					month = String.valueOf(currentMonth + 1);
					if (currentMonth < 9) {
						month = "0" + month;
					}
				} else {
					month = "01";
					currentYear = currentYear + 1;
					year = String.valueOf(currentYear);
				}
				dateInput.setText(year + "-" + month);
			}
		});

		queryButton = (Button) findViewById(R.id.query);
		queryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loadIndicators();
			}

		});
	}

	/**
	 * 请求返回即其处理
	 */
	private void initCallback() {

		ajaxCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				submitCallRecord(url, json, status);
			}

			public void submitCallRecord(String url, JSONObject json,
					AjaxStatus status) {
				// Closes the wait dialog before the response is parsed.
				progressDialog.dismiss();
				KtOrderMonitorIndicatorActivity.this.submitCallRecord(url, json, status);
			}
		};

	}

	/**
	 * 请求装移机工单指标数据
	 */
	private void loadIndicators() {

		JSONObject json = new JSONObject();
		try {
			json.put("JobId", session.getCurrentJob().getJobId());
			// The raw field text is sent alongside the separate year and month values.
			json.put("indicatorDate", dateInput.getText());
			json.put("Year",year);
			json.put("Month", month);
			json.put("Username", session.getStaffInfo().getUsername());
			json.put("ServiceType", "SVC0001");
			Map<String, Object> params = RequestBuilder
					.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/ltgz/monitor/indicator", json); // 指标地址

			progressDialog = createLoadingDialog(R.string.loading_and_wait);
			progressDialog.show();

			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/ltgz/monitor/indicator", params,
					JSONObject.class, ajaxCallback);

		} catch (JSONException e) {
			// A JSON error and any other failure each show a prompt instead of sending the
			// request.
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}

	}

	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler rh = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject json) throws Exception {

				JSONArray array = json.optJSONArray("WorkOrderList");

				int len = array != null ? array.length() : 0;

				// A new list is made even when the response has no rows, so the previous rows are
				// always replaced.
				rateList = new ArrayList<Map<String, String>>(len);

				if (len != 0) {
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("rateName", obj.optString("rateName", ""));
						map.put("currentMon", obj.optString("currentMon", ""));
						map.put("lastMon", obj.optString("lastMon", ""));
						map.put("chainRate", obj.optString("chainRate", ""));
						map.put("direction", obj.optString("direction", ""));
						map.put("reportCode", obj.optString("reportCode", ""));

						rateList.add(map);
					}
				}

				// Resyncs year and month from the displayed text, so later step buttons start from
				// what the user sees, however it was set.
				year = dateInput.getText().toString().split("-")[0];
				month = dateInput.getText().toString().split("-")[1];

				rateAdapter = new RateAdapter(KtOrderMonitorIndicatorActivity.this, year, month);
				// An empty result still notifies the list view so that it redraws with no rows.
				if (rateList.size() == 0) {
					rateAdapter.clearItems();
				}
				listView.setAdapter(rateAdapter);
			}
		};

		new LoginCheckCallback(this).handleResponse(url, json, status, rh);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only a press on the date field opens the month picker, and returning true consumes every
		// touch, so the field never handles the touch itself.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v.getId() == R.id.indicator_date) {

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
				String nowDate = sdf
						.format(new Date());
				DialogFactory dialogFactory = new DialogFactory();
				Dialog dialog = dialogFactory.createMonthPickerDialog(this,
						dateInput, nowDate);
				dialog.show();
			}
		}
		return true;
	}

	private Dialog createLoadingDialog(int msgId) {
		DialogFactory dialogFactory = new DialogFactory();

		Dialog dialog = dialogFactory.createWaitDialog(this,
				resources.getString(msgId));

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the wait dialog cancels the request made through query.
				query.ajaxCancel();
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * 内部类
	 * 
	 */
	public class RateAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private String year ;
		
		private String month;

		/**
		 * 构造函数.
		 * 
		 * @param context
		 *            上下文状态
		 */
		public RateAdapter(Context context,String year,String month) {
			inflater = LayoutInflater.from(context);
			this.year = year;
			this.month = month;
		}

		@Override
		public int getCount() {
			System.out.println("list.siz==========>" + rateList.size());
			// rateList is always assigned in onSuccess before any adapter is built.
			return rateList.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		/**
		 * 清空数据
		 */
		public void clearItems() {
			// Clears the activity's shared list itself, not a copy.
			rateList.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewgroup) {

			RateViewHolder holder;
			// Views are inflated and looked up only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if (view == null) {
				holder = new RateViewHolder();
				view = inflater.inflate(R.layout.report_entrance_item, null);
				holder.rateNameView = (TextView) view
						.findViewById(R.id.rateName);
				holder.currentMonView = (TextView) view
						.findViewById(R.id.currentMon);
				holder.lastMonView = (TextView) view
						.findViewById(R.id.lastMon);
				holder.chainRateView = (TextView) view
						.findViewById(R.id.chainRate);
				holder.directionView = (TextView) view
						.findViewById(R.id.direction);
				holder.directionArrowView = (TextView) view
						.findViewById(R.id.direction_v);
				holder.itemLayout = (LinearLayout)view.findViewById(R.id.linearLayout11);	
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View clicked) {
						String reportCode = rateList.get(position).get("reportCode");	
						String qryUrl = rateList.get(position).get("qryUrl");//页面返回数据中的url地址
						String reportName = rateList.get(position).get("rateName");
		                // Collects the clicked row's report code, name and the adapter's year and
		                // month in a Bundle.
		                Bundle b = new Bundle();
		                b.putSerializable("reportCode", reportCode);
		                b.putSerializable("month", month);
		                b.putSerializable("year", year);
		                b.putSerializable("reportName", reportName);
					}
				});
					
				view.setTag(holder);

			} else {
				holder = (RateViewHolder) view.getTag();
			}

			holder.rateNameView.setText(rateList.get(position).get(
					"rateName"));
			holder.currentMonView.setText(rateList.get(position).get(
					"currentMon"));
			holder.lastMonView.setText(rateList.get(position)
					.get("lastMon"));
			holder.chainRateView.setText(rateList.get(position).get(
					"chainRate"));
			holder.directionView.setText(rateList.get(position).get(
					"direction"));

			// "up" shows the green drawable and "down" the red one; any other value leaves the
			// arrow background unchanged.
			if (holder.directionView.getText() != null
					&& holder.directionView.getText().equals("up")) {
				holder.directionArrowView.setBackgroundResource(R.drawable.green);
			} else if (holder.directionView.getText() != null
					&& holder.directionView.getText().equals("down")) {
				holder.directionArrowView.setBackgroundResource(R.drawable.red);
			}

			return view;
		}
	}// end Adapter

	/**
	 * 内部类
	 * 
	 */
	public final class RateViewHolder {

		public TextView rateNameView; // 指标名称

		public TextView currentMonView; // 本月

		public TextView lastMonView; // 上月

		public TextView chainRateView; // 环比

		public TextView directionView; // 方向

		public TextView directionArrowView; // 方向箭头
		
		/**
		 * The clickable area of the row, set up when the row is first inflated.
		 */
		LinearLayout  itemLayout;
	}// ViewHolder 内部类

}// end class
