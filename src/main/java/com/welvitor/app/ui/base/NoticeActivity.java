/*
 * Shows a pull-to-refresh list of notices. On open, it reads stored notices from
 * AppContext.appDatabase; if there are none, it asks the server with "-1" bounds. Each response
 * stores the server's endNoticeTime in preferences as the start bound for the next refresh. Each
 * response also places the returned notices above the rows already shown and saves them to the
 * database. A notice passed in the Intent is time-stamped, added at the end and saved. The loading
 * flag stops a second request while one is still in flight.
 */
package com.welvitor.app.ui.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.AppContext;
import com.welvitor.app.bean.base.AppNotice;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.DateUtils;
import com.welvitor.app.widget.PullToRefreshListView;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {

	/**
	 * Set when a request is sent and cleared in submitCallRecord after the response is handled.
	 */
	private boolean loading = false;
	private int pageIndex = 0;

	private NoticeAdapter adapter;
	private PullToRefreshListView listView;

	private Resources resources;
	private TextView footerMore;
	private ProgressBar footerProgress;
	private View footerView;
	private AjaxCallback<JSONObject> ajaxCallback;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		setupActionBar("公告消息", true, false);
		resources = this.getResources();

		initCallback();
		initListView();

		// If this returns no rows, the first list comes from the server instead.
		List<AppNotice> notices = AppContext.appDatabase.listNotices(0, 10);
		if (notices == null || notices.size() == 0) {
			// "-1" for both bounds is the same default the preference getters return when nothing
			// has been saved.
			loadRemoteData(
					"-1", 
					"-1", 
					2);
		} else {
			adapter.appendNotices(notices);
		}
		// 接收入参
		Bundle bundle = getIntent().getExtras();
		// The notice gets the current time rather than any time it carried, and it goes after the
		// stored rows.
		if (bundle != null && bundle.containsKey("notice")) {
			AppNotice notice = (AppNotice) bundle.get("notice");
			notice.setNoticeTime(DateUtils.getCurrentTime());
			adapter.addNotice(notice);
			AppContext.appDatabase.saveNotice(notice);
		}
	}


	private void initListView() {
			// 加载列表底部栏
			footerView = this.getLayoutInflater().inflate(
					R.layout.listview_footer, null);
			footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
			footerMore = (TextView) footerView.findViewById(R.id.listview_foot_more);

			List<AppNotice> list = new ArrayList<AppNotice>();
			adapter = new NoticeAdapter(this, list);

			listView = (PullToRefreshListView) this
					.findViewById(R.id.notice_list);
			listView.addFooterView(footerView);
			listView.setAdapter(adapter);
			// listview的OnItemClick监听
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {

					// 点击头部、底部栏无效
					if (position == 0 || view == footerView)
						return;
				}
			});

			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					Log.i("下拉刷新", "开始");
					// Uses the saved start and end times, each "-1" if never stored; the start
					// time is the endNoticeTime of the last successful response.
					loadRemoteData(
							getStartNoticeTime(), 
							getEndNoticeTime(), 
							2);
				}
			});
	}


	private void initCallback() {
		// 实例化AsyncQuery回调对象
		ajaxCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object jo, AjaxStatus status) {
				// The cast matches the JSONObject.class type requested in loadRemoteData.
				onCallback(url, (JSONObject) jo, status);
			}

			public void onCallback(String url, JSONObject jo, AjaxStatus status) {
				submitCallRecord(url, jo, status);
				// 数据绑定完成, 继续在UIT中执行
				listView.onRefreshComplete();
				hideFooter();
			}
		};
	}

	private void loadRemoteData(String startTime, String endTime, int mode) {
			Log.i("NoticeActivity", "调用loadRemoteData, 获取服务器的数据");
				// A call made while a request is in flight does nothing.
				if (!this.loading) {
					this.setLoading(true);

					
					Map<String, String> params = new HashMap<String, String>();
					params.put("startNoticeTime", startTime);
					params.put("endNoticeTime", endTime);
					
					Map<String, Object> requestParam = null;
					try {
						// Builds the signed parameter map for the same URL that the request below
						// is sent to; a JSON failure shows a dialog and sends nothing.
						requestParam = RequestBuilder.createSignedParams(
								"http://203.0.113.10:8080/MOBILE/api/client/common/notice/list",
								params);
					} catch (JSONException e) {
						e.printStackTrace();
						new DialogFactory().createConfirmDialog(
								NoticeActivity.this,
								"提示",
								getResources().getString(R.string.json_parser_failed),
								"确定").show();
						return;
					}
					// query is inherited, not declared in this class; the answer arrives through
					// ajaxCallback.
					query.ajax(
							"http://203.0.113.10:8080/MOBILE/api/client/common/notice/list",
							requestParam, 
							JSONObject.class, 
							ajaxCallback);
				}
	}


	/**
	 * LoginCheckCallback checks the response first and hands it to the ResultHandler, whose
	 * onSuccess receives the result object.
	 */
	private void submitCallRecord(String url, JSONObject jsonObject, AjaxStatus status) {
		// 处理返回结果
		ResultHandler processor = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject result) throws Exception {
				Log.e("公告返回", result.toString());
				String endNoticeTime = result.optString("endNoticeTime");
				// Saved before the list is read, so even an empty list moves the next refresh's
				// start bound forward.
				saveStartNoticeTime(endNoticeTime);

				JSONArray noticeArr = result.optJSONArray("noticeList");
				Log.i("noticeArr-->", ""+noticeArr);
				// A missing or empty noticeList leaves the list and the database unchanged.
				int size = noticeArr == null ? 0 : noticeArr.length();
				if (noticeArr != null && size != 0) {

					List<AppNotice> notices = new ArrayList<AppNotice>(size);
					for (int i = 0; i < size; i++) {
						// Each element is turned back into a JSON string and mapped with the
						// ResultHandler's mapper; a failure throws out of onSuccess.
						AppNotice element = mapper.readValue(
								noticeArr.getString(i),
								AppNotice.class);
						notices.add(element);
					}

					// Fetched notices go above the rows already shown, in the server's order.
					adapter.prependNotices(notices);

					AppContext.appDatabase.saveNotices(notices);
					
				}
			}
		};
		// 调用登录验证处理器
		LoginCheckCallback loginCheckCb = new LoginCheckCallback(this);
		loginCheckCb.handleResponse(url, jsonObject, status, processor);
		// Runs after handleResponse returns, whatever the outcome, so the next refresh can send a
		// request.
		setLoading(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	

	/**
	 * synchronized only orders writes to the flag.
	 */
	private synchronized void setLoading(boolean b) {
		this.loading  = b;
	}

	private void hideFooter() {
		footerProgress.setVisibility(View.GONE);
		footerMore.setVisibility(View.GONE); // 隐藏按钮
	}

	/**
	 * Keeps the list it is given rather than a copy; the add methods change it and call
	 * notifyDataSetChanged so the ListView redraws.
	 */
	private class NoticeAdapter extends BaseAdapter {
		private Context context; // 环境对象
		private LayoutInflater inflater; // 布局管理器
		private List<AppNotice> notices = new ArrayList<AppNotice>(); // 公告列表

		private NoticeAdapter(Context context, List<AppNotice> notices) {
			this.context = context;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 设置公告列表
			if (notices != null) {
				this.notices = notices;
			}
		}

		public int getCount() {
			return notices.size();
		}

		public Object getItem(int position) {
			return notices.get(position); // 返回公告记录
		}

		public long getItemId(int position) {
			// The id is the position, so prepending shifts every existing row's id.
			return position; // 将公告记录的位置作为ID
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when there is none to recycle; the holder travels in
			// the view's tag, and its fields are looked up again on every bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.notification_item, null);

				holder = new ViewHolder(); // 创建ViewHolder对象
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			} // 将数据绑定到View中

			holder.titleView = (TextView) convertView.findViewById(R.id.notifi_title_tv); // 获取标题视图
			holder.titleView.setText(notices.get(position).getTitle()); // 设置标题文本

			holder.contentView = (TextView) convertView.findViewById(R.id.notifi_content_tv); // 获取正文视图
			holder.contentView.setText(notices.get(position).getContent()); // 设置正文文本

			holder.timeView = (TextView) convertView.findViewById(R.id.notifi_time_tv); // 获取消息时间视图
			String noticeTime = notices.get(position).getNoticeTime();
			holder.timeView.setText(noticeTime); // 设置消息时间文本

			return convertView;
		}

		public synchronized void addNotice(AppNotice item) {
			notices.add(item);
			notifyDataSetChanged();
		}

		public synchronized void prependNotices(List<AppNotice> items) {
			notices.addAll(0, items);
			notifyDataSetChanged();
		}

		public synchronized void appendNotices(List<AppNotice> items) {
			notices.addAll(items);
			notifyDataSetChanged();
		}

		/**
		 * 封装列表项空间，优化界面运行性能
		 */
		public class ViewHolder {

			TextView titleView; // 消息标题
			TextView contentView; // 消息正文
			TextView timeView; // 消息时间

		}

	}


	/**
	 * commit writes the value before returning, so a refresh started right after reads the new
	 * start time.
	 */
	private void saveStartNoticeTime(String time) {
		SharedPreferences settings = getSharedPreferences(
				resources.getString(R.string.preferences_key),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(resources.getString(R.string.preferences_start_notice_time), time);
		editor.commit();
	}


	private String getStartNoticeTime() {
		SharedPreferences settings = getSharedPreferences(
				resources.getString(R.string.preferences_key),
				Context.MODE_PRIVATE);
		// Returns "-1" until the first response has stored an endNoticeTime.
		return settings.getString(resources.getString(R.string.preferences_start_notice_time), "-1");
	}

	
	private String getEndNoticeTime() {
		SharedPreferences settings = getSharedPreferences(
				resources.getString(R.string.preferences_key),
				Context.MODE_PRIVATE);
		// Reads a separate preference key; "-1" if absent.
		return settings.getString(resources.getString(R.string.preferences_end_notice_time), "-1");
	}

}
