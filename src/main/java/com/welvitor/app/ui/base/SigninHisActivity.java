/*
 * Shows the logged-in staff member's sign-in history in a pull-to-refresh list filled from a
 * server request. onCreate builds the shared AJAX callback first, then the list, then sends the
 * first request. loadRemoteData posts the staff id and shows a cancellable wait dialog. The
 * callback closes the dialog and passes the reply to submitCallRecord, which parses it and adds
 * rows, then resets the pull-to-refresh header and the footer. Scrolling to the footer shows the
 * loading footer and calls loadLocalData, and cancelling the wait dialog aborts the pending
 * request through the same callback object.
 */
package com.welvitor.app.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.adapter.base.SigninHistoryAdapter;
import com.welvitor.app.bean.base.AppStaffSignin;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.widget.PullToRefreshListView;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 出勤记录活动类
 * 
 */
public class SigninHisActivity extends BaseActivity {

	private Resources resources;
	
	private Dialog progressDialog;

	/**
	 * Created once in createCallback and reused for every request, so the dialog's cancel listener
	 * can abort whichever request is pending.
	 */
	private AjaxCallback<JSONObject> ajaxCallback;
	
	/**
	 * loadRemoteData sends a request only while this is false; submitCallRecord sets it back to
	 * false after each reply.
	 */
	private boolean loading = false;
	
	private int page = 0;
	
	private View footerView;
	
	private ProgressBar loadingBar;
	
	private TextView footerText;
	
	private SigninHistoryAdapter adapter;
	
	private PullToRefreshListView listView;
	
	private static final String className = "SigninHisActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_his);
		resources = getResources();
		// The callback must exist before loadRemoteData runs, because the request passes
		// ajaxCallback directly.
		createCallback();// 创建回调函数

		// 初始化列表控件
        setupListView();
        
        // 加载远程数据
        loadRemoteData(2);
	}
	
	private void setupListView() {
		// 1.0 初始化控件
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		loadingBar = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		footerText = (TextView) footerView.findViewById(R.id.listview_foot_more);
		
		List<AppStaffSignin> values = new ArrayList<AppStaffSignin>();
		adapter = new SigninHistoryAdapter(this, values);
		
		listView = (PullToRefreshListView) findViewById(R.id.notice_list);
		// The footer is added before setAdapter; on older Android versions addFooterView must come
		// first.
		listView.addFooterView(footerView);// 设置列表底部视图
		listView.setAdapter(adapter);
		
		// 条目点击事件，如果不想条目有点击效果，如点击后变色等效果，则修改样式文件即可
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
					// 点击头部、底部栏无效
					if (position == 0 || view == footerView)
						return;
					
				
			}
		});

		// 绑定监听器,监听拉动刷新，应当在首次加载数据后调用
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadRemoteData(2);
					}
				});

		// 为ListView添加滑动事件
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 1、当停留在第一行时查看是否需要下拉刷新操作
				listView.onScrollStateChanged(view, scrollState);

				// 2.0 设置列表底部视图显示方式(加载到最底部时,提示加载事件条)
				// 只有刷新和初次加载才隐藏FooterView
				if (adapter.getCount() == 0) {
					// With no rows the footer would be the last visible item straight away, so an
					// empty list never triggers the loading footer.
					return;
				}
	
				// 判断滚动到底部
				boolean scrollEnd = false;
				try {
					// The end is reached when the footer's adapter position equals the last
					// visible position; any exception here is treated as "not at the end" rather
					// than breaking scrolling.
					if (view.getPositionForView(footerView) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
	
				Log.d(className, "是否达到底部: " + (scrollEnd?"是":"否"));

				// 2.1 SCROLL_STATE_FLING
				// -->SCROLL_STATE_TOUCH_SCROLL-->SCROLL_STATE_IDLE
				// 飞速滚动、滚动时接触滚动-->自由滚动-->空闲状态
				if (scrollEnd == true) {
					// Tag 2 is set on the list before the loading footer is shown; loadLocalData
					// is then called with the current page, a page size of 10 and mode 3.
					listView.setTag(2);
					footerText.setText(R.string.load_ing);
					loadingBar.setVisibility(View.VISIBLE);
					// 当前page判定从哪里获取数据，从加载更多获取数据，数据库有多少就读取多少(未实现)
					loadLocalData(page, 10, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// 滚动中-->部滚动
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

		});
	}
	
	private void createCallback() {
		ajaxCallback = new JsonAjaxCallback() {

			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				// The reply is cast to JSONObject, matching the JSONObject.class type requested in
				// loadRemoteData.
				handleCallback(url, (JSONObject) json, status);
			}

			public void handleCallback(String url, JSONObject json, AjaxStatus status) {
				// The dialog may already be gone if the user cancelled it, hence the isShowing
				// check.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				submitCallRecord(url, json, status);
				
				// Runs after the reply is handled whether or not it succeeded, so the
				// pull-to-refresh header and the footer are always reset.
				listView.onRefreshComplete();
				hideFooter();
			}
		};

	}
	
	/**
	 * 根据传的页数等参数获取本地数据(先判断数据库是否可用,可用则从数据库中获取,否则直接从接口中获取)
	 * 
	 * @param pageIndex
	 *            页号
	 * @param pageSize
	 *            页大小
	 * @param mode
	 *            是刷新还是加载更多
	 */
	private void loadLocalData(int pageIndex, int pageSize, final int mode) {
		Log.d(className, "调用loadLocalData, 获取SQLITE的数据");
	}

	/**
	 * 获取远程数据
	 * 
	 * @param mode
	 *            是刷新还是加载更多
	 */
	private void loadRemoteData(int mode) {
		Log.d(className, "调用loadRemoteData, 获取服务器的数据");
				
		if (!loading) {
			JSONObject paramsJson = new JSONObject();
			Map<String, Object> params = null;
			
			try {
				// The request carries only the staff id from SessionManager; RequestBuilder turns
				// this JSON into the parameter map that is posted.
				paramsJson.put("staffId", SessionManager.getInstance().getStaffInfo().getStaffId());
				// 生成请求参数Map<String, Object>
				params = RequestBuilder.createParams(paramsJson);

				// 初始化加载进度条
				progressDialog = createProgressDialog();
				progressDialog.show();
				
			} catch (Exception e) {
				AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
				e.printStackTrace();
			}

			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/staff/signin/list", params, JSONObject.class, ajaxCallback);
		}
	}
	
	
	private void submitCallRecord(final String url, final JSONObject json,
			final AjaxStatus status) {

		ResultHandler resultHandler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				
				// The array is read under the key "sigininList"; a missing or empty array returns
				// early and leaves the adapter unchanged.
				JSONArray array = json.optJSONArray("sigininList");
				int size = array == null ? 0 : array.length();
				if (array == null || size == 0) return;
				
				List<AppStaffSignin> signinList = new ArrayList<AppStaffSignin>(size);
				for (int i = 0; i < size; i++) {
					// Each element is read as a JSON string and mapped to AppStaffSignin with the
					// handler's mapper; the whole batch then goes to adapter.addSignins at once.
					signinList.add(mapper.readValue(array.getString(i), AppStaffSignin.class));
				}
				adapter.addSignins(signinList);	
			}
		};

		// Checking the response is left to LoginCheckCallback, which is given the handler above to
		// use on the reply.
		new LoginCheckCallback(this).handleResponse(url, json, status, resultHandler);
		
		// The loading flag is cleared after handling whatever the outcome.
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
	 * synchronized so that writes to loading take the activity's lock.
	 */
	private synchronized void setLoading(boolean loading) {
		this.loading = loading;
	}
		
	/**
	 * 隐藏列表底部栏(加载条)
	 */
	private void hideFooter() {
		// 2.2 重置footerView的显示
		loadingBar.setVisibility(View.GONE);
		// Both the bar and the text are hidden, so the footer stays in the list but shows nothing.
		footerText.setVisibility(View.GONE);
	}
	
	private Dialog createProgressDialog() {
		Dialog dialog = new DialogFactory().createWaitDialog(this, "正在请求服务器");
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Aborting the shared callback stops the pending request, and the dialog is then
				// closed.
				if (ajaxCallback != null) {
					ajaxCallback.abort();
				}
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
