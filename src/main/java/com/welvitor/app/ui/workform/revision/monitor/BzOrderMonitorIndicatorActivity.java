/*
 * Shows a table of work order indicators for one month, each row with current and previous month
 * values, chain rate and a direction marked by a coloured icon. The month lives both as the text
 * of dateInput and as the year and month fields: the arrow buttons step the fields and rewrite the
 * text, and touching the text opens a month picker. queryIndicators sends job, user, date, year
 * and month behind a wait dialog. callback hands the reply to submitCallRecord, which rebuilds
 * indicatorItems and binds a new IndicatorAdapter that reads that shared list directly.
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

@SuppressLint("NewApi")
public class BzOrderMonitorIndicatorActivity extends BaseActivity implements View.OnTouchListener {
	// 1 菜单返回按钮
	// 2表格指标展示（组件：表格视图，显示表格报表）
	// 3查询日期选择
	private Dialog progressDialog;
	/**
	 * Supplies the current job id and the staff username for each request.
	 */
	private Session session;
	private Resources resources;
	private ListView listView;
	// 返回数据的集合
	private List<Map<String, String>> indicatorItems;
	private AjaxCallback<JSONObject> callback;
	private Button previousMonthButton;
	private Button nextMonthButton;
	private Button queryButton;


	private EditText dateInput;
	/**
	 * Year string and zero-padded two-digit month string, kept in step with dateInput by the arrow
	 * buttons and read again from it after each successful reply.
	 */
	private String year;
	private String month;
	private String title = "修机工单指标监控";
	private String filterText = "";
	private String sortText = "";
	private String statusText = "";
	private String regionText = "";
	private String typeText = "";
	private String extraText = "";
	private IndicatorAdapter adapter;

	@SuppressLint("NewApi") @Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.monitor_indicator_xj);
		//添加标题和返回按钮
		setupActionBar(title, true, true);
		//设置右边刷新按钮
		((ImageButton) getActionBar().getCustomView().findViewById(R.id.right_btn)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				queryIndicators();
			}
		});

		resources = getResources();
		session = app.getSession();
		this.getIntent().getExtras();
		// initViews fills in the date before queryIndicators reads it, and initCallback must run
		// before the request is sent.
		initViews();
		initCallback();
		queryIndicators();
		// listView is looked up after the request is sent, and the success handler calls
		// setAdapter on it, so this relies on the reply arriving only after this line.
		listView = (ListView) findViewById(R.id.object_list_view);
	}

	private void initViews() {
		dateInput = (EditText) findViewById(R.id.indicator_date);
		dateInput.setOnTouchListener(this);
		// The field starts at the current month, and splitting the same yyyy-MM text on the dash
		// gives the year part and the two-digit month part.
		dateInput.setText(DateUtil.format("yyyy-MM"));
		year = DateUtil.format("yyyy-MM").split("-")[0];
		month = DateUtil.format("yyyy-MM").split("-")[1];
		previousMonthButton = (Button) findViewById(R.id.left_select);
		previousMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				int currentYear = Integer.parseInt(year);
				int currentMonth = Integer.parseInt(month);
				// Stepping back, months above 1 drop by one and get a leading zero when the result
				// has one digit: 10 gives 09 while 11 gives 10. January wraps to 12 of the
				// previous year.
				if (currentMonth > 1) {
					month = String.valueOf(currentMonth - 1);
					if (currentMonth < 11) {
						month = "0" + month;
					}
				} else {
					month = "12";
					year = String.valueOf(currentYear - 1);
				}
				// Only the text changes; no query is sent until the query or refresh button is
				// pressed.
				dateInput.setText(year + "-" + month);
			}
		});

		nextMonthButton = (Button) findViewById(R.id.right_select);
		nextMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				int currentYear = Integer.parseInt(year);
				int currentMonth = Integer.parseInt(month);
				// Stepping forward, 8 gives 09 because it is below 9, while 9 gives 10; December
				// wraps to 01 of the next year.
				if (currentMonth < 12) {
					month = String.valueOf(currentMonth + 1);
					if (currentMonth < 9) {
						month = "0" + month;
					}
				} else {
					month = "01";
					year = String.valueOf(currentYear + 1);
				}
				dateInput.setText(year + "-" + month);
			}
		});

		queryButton = (Button) findViewById(R.id.query);
		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				queryIndicators();
			}
		});
	}

	/**
	 * 初始化回调
	 */
	private void initCallback() {
		callback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleResult(url, json, status);
			}

			public void handleResult(String url, JSONObject json, AjaxStatus status) {
				// The wait dialog is dismissed before the reply is processed; progressDialog is
				// the one created by the latest queryIndicators call.
				progressDialog.dismiss();
				submitCallRecord(url, json, status);
			}
		};
	}

	/**
	 * 根据条件进行搜索
	 */
	private void queryIndicators() {
		Map<String, Object> req = null;
		JSONObject params = new JSONObject();
		try {
			params.put("JobId", session.getCurrentJob().getJobId());
			// The raw text of the date field is sent along with the separate Year and Month
			// values.
			params.put("indicatorDate", dateInput.getText());
			params.put("Username", session.getStaffInfo().getUsername());
			params.put("Year", year);
			params.put("Month", month);
			params.put("ServiceType", "SVC0001");
			// The parameters are signed for the indicator endpoint, and the dialog appears just
			// before the asynchronous request starts.
			req = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/ltgz/monitor/indicator", params);
			progressDialog = createLoadingDialog(R.string.loading_and_wait);
			progressDialog.show();
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/ltgz/monitor/indicator", req, JSONObject.class, callback);

		} catch (JSONException e) {
			// A JSON failure while filling the parameters happens before the dialog is created, so
			// no dialog shows and no request is sent; the prompt reports a parsing failure.
			AlertDialogHelper.showDialog(BzOrderMonitorIndicatorActivity.this, R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			//处理其他错误
			AlertDialogHelper.showDialog(BzOrderMonitorIndicatorActivity.this, R.string.opt_prompt, R.string.unknown_error);
			// Any other exception in this block, including one from signing or sending, shows a
			// generic error prompt.
			e.printStackTrace();
		}
	}

	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		// Only success is overridden; other outcomes are left to ResultHandler and
		// LoginCheckCallback and keep the previous indicatorItems.
		ResultHandler handler = new ResultHandler(this) {//callback

			@Override
			protected void onSuccess(JSONObject result) throws Exception {
				JSONArray indicatorArray = result.optJSONArray("WorkOrderList");
				int count = indicatorArray != null ? indicatorArray.length() : 0;
				// Every success replaces indicatorItems with a new list, so rows never build up
				// across queries; an absent or empty array leaves it empty.
				indicatorItems = new ArrayList<Map<String, String>>(count);
				if (indicatorArray != null && count != 0) {
					for (int i = 0; i < count; i++) {
						JSONObject obj = indicatorArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						// Absent keys become empty strings; reportCode is kept for the row click
						// handler.
						map.put("rateName", obj.optString("rateName", ""));
						map.put("currentMon", obj.optString("currentMon", ""));
						map.put("lastMon", obj.optString("lastMon", ""));
						map.put("chainRate", obj.optString("chainRate", ""));
						map.put("direction", obj.optString("direction", ""));
						map.put("reportCode", obj.optString("reportCode", ""));

						indicatorItems.add(map);
					}
				}
				// year and month are read again from the date field here, so the fields follow
				// whatever text it shows when the reply arrives.
				year = dateInput.getText().toString().split("-")[0];
				month = dateInput.getText().toString().split("-")[1];
				adapter = new IndicatorAdapter(BzOrderMonitorIndicatorActivity.this, year, month);
				// clearItems on the already empty list only notifies observers before the new
				// adapter replaces the old one.
				if (indicatorItems.size() == 0) {
					adapter.clearItems();
				}
				listView.setAdapter(adapter);
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}

	@Override public boolean onTouch(View v, MotionEvent event) {
		// Only the initial press on the date field opens the month picker, seeded with the current
		// month rather than the one shown; returning true consumes every touch, so the field never
		// handles touches itself.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
				case R.id.indicator_date:
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
					String today = format.format(new Date());
					DialogFactory factory = new DialogFactory();
					Dialog datePickerDialog = factory.createMonthPickerDialog(BzOrderMonitorIndicatorActivity.this, dateInput, today);
					datePickerDialog.show();
					break;
				default:
					break;
			}
		}
		return true;
	}

	private Dialog createLoadingDialog(int resId) {
		DialogFactory factory = new DialogFactory();
		Dialog dialog = factory.createWaitDialog(this, resources.getString(resId));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				// Cancelling the wait dialog cancels the requests running through query.
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Adapter分类显示
	 */
	public class IndicatorAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private String year;
		private String month;

		/**
		 * Holds no rows itself: every method reads the activity's indicatorItems, so whatever list
		 * submitCallRecord last stored is what it shows; year and month are kept for the row click
		 * handler.
		 */
		public IndicatorAdapter(Context context, String year, String month) {
			this.inflater = LayoutInflater.from(context);
			this.year = year;
			this.month = month;
		}

		/**
		 * 获取行数
		 */
		@Override public int getCount() {
			return indicatorItems.size();
		}

		@Override public Object getItem(int position) {
			return null;
		}

		@Override public long getItemId(int position) {
			return 0;
		}

		/**
		 * 清空适配器数据，
		 */
		public void clearItems() {
			// Clears the list shared with the activity, then asks the list view to redraw.
			indicatorItems.clear();
			notifyDataSetChanged();
		}

		@Override public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Views are inflated and looked up only for a new row; recycled rows reuse the
			// ViewHolder kept in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				//通用行布局，
				convertView = inflater.inflate(R.layout.report_entrance_item, null);
				holder.rateNameView = (TextView) convertView.findViewById(R.id.rateName);
				holder.currentMonView = (TextView) convertView.findViewById(R.id.currentMon);
				holder.lastMonView = (TextView) convertView.findViewById(R.id.lastMon);
				holder.chainRateView = (TextView) convertView.findViewById(R.id.chainRate);
				holder.directionView = (TextView) convertView.findViewById(R.id.direction);
				holder.directionIconView = (TextView) convertView.findViewById(R.id.direction_v);

				holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout11);
				holder.rowLayout.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						String reportCode = indicatorItems.get(position).get("reportCode");
						String qryUrl = indicatorItems.get(position).get("qryUrl");
						String reportName = indicatorItems.get(position).get("rateName");
						Bundle bundle = new Bundle();
						bundle.putSerializable("reportCode", reportCode);
						bundle.putSerializable("month", month);
						bundle.putSerializable("year", year);
						bundle.putSerializable("reportName", reportName);
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.rateNameView.setText(indicatorItems.get(position).get("rateName"));
			holder.currentMonView.setText(indicatorItems.get(position).get("currentMon"));
			holder.lastMonView.setText(indicatorItems.get(position).get("lastMon"));
			holder.chainRateView.setText(indicatorItems.get(position).get("chainRate"));
			holder.directionView.setText(indicatorItems.get(position).get("direction"));
			// The icon turns green for up and red for down; any other direction text leaves its
			// background unchanged.
			if (holder.directionView.getText() != null && holder.directionView.getText().equals("up")) {
				holder.directionIconView.setBackgroundResource(R.drawable.green);
			} else if (holder.directionView.getText() != null && holder.directionView.getText().equals("down")) {
				holder.directionIconView.setBackgroundResource(R.drawable.red);
			}
			return convertView;
		}
	}

	/**
	 * Keeps a row's views in the row's tag so getView looks them up only once per inflated row.
	 */
	public final class ViewHolder {
		public TextView rateNameView;
		public TextView currentMonView;
		public TextView lastMonView;
		public TextView chainRateView;
		public TextView directionView;
		public TextView directionIconView;
		LinearLayout rowLayout;

	}
}
