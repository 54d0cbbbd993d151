/*
 * Shows a page-by-page list of task work orders loaded from a server, with a search header that
 * filters the rows already loaded and popups that choose the sort order and the search field.
 * onCreate builds the views, popups and the shared response callback, then initAdapterAndLoad
 * calls loadRemoteData, whose response reaches submitCallRecord, which appends rows to the adapter
 * and to workOrderData and updates the footer count. Touches on the list go through the
 * GestureDetector to scrollPanel and movePanel, while PanelSlideTask animates the same margins in
 * steps. The adapter posts row selections to mHandler, which picks the action buttons shown, and
 * those buttons open follow-up screens whose ENABLED result reloads page one.
 */
package com.welvitor.app.ui.workform.revision.taskunit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.adapter.list.query.task.WorkOrderAdapter;
import com.welvitor.app.net.BaseAjaxResultHandler;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工单查询（滑动出现对应的详情按钮）
 */
public class TaskWorkformQueryActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnTouchListener, SearchView.OnQueryTextListener {

	private static String TAG = TaskWorkformQueryActivity.class.getSimpleName();
	private PopupWindow searchPopup;
	private PopupWindow orderPopup;
	/**
	 * 工单信息列表
	 */
	private ListView listView;
	/** 加载更多 */
	private LinearLayout footerView;
	/** 底部的更多字样 */
	private TextView footerText;
	/** 加载更多时的加载视图 */
	private LinearLayout loadingView;
	/** listView的适配器 */
	private WorkOrderAdapter adapter;
	/**
	 * Panel holding the four action buttons; initPanelWidth parks it just past the right screen
	 * edge and movePanel slides it in alongside mainLayout.
	 */
	private LinearLayout rightLayout;
	/**
	 * Created in initMainViews and handed to every WorkOrderAdapter, so row touches and panel
	 * touches feed the same gesture state.
	 */
	private GestureDetector gestureDetector;
	private RelativeLayout mainLayout;
	/**
	 * Replaced with a new dialog on each full load and on each footer load.
	 */
	private Dialog loadingDialog;
	private Resources resources;

	/**
	 * Last sort field and direction sent to the server; refreshData and the footer click reuse
	 * them.
	 */
	private String keyWord;
	private String direction;

	/**
	 * Built once in initLoadCallback and reused for every request.
	 */
	private AjaxCallback<JSONObject> callback;

	private Session session;
	private ImageView searchOptionButton;
	private ImageView searchByButton;

	/**
	 * 查询输入框
	 */
	private SearchView searchView;
	/**
	 * Map key that onQueryTextChange filters on; starts as the first entry of the task search-type
	 * array.
	 */
	private String searchType;
	/** 接单 */
	private LinearLayout acceptLayout;
	/** 回单 */
	private LinearLayout replyOrderLayout;
	/** 调度 */
	private LinearLayout dispatchLayout;
	/** 审核 */
	private LinearLayout auditLayout;
	/**
	 * Rows shown and the server's reported total; together they drive the footer text and whether
	 * a footer click fetches more.
	 */
	private long loadedCount = 0;
	private long totalCount = 0;
	/** 当前页面显示的箭头的位置（对应listview中数据第几条） */
	private int currentPosition = 0;

	/** 是否正在加载数据，标志是否在加载数据中 */
	private boolean loading = false;
	private LinearLayout placeHolderLayout = null;
	/** 指定页面：请求哪一页的数据到客户端，由服务器约定使用 */
	private int pageIndex = 1;
	/**
	 * Only ever cleared in submitCallRecord.
	 */
	private boolean pendingRefresh = false;
	/** 标志是否是点击加载更多的事件 */
	private boolean footerClicked = false;
	/**
	 * Set by scrollPanel, cleared in onDown; on finger-up while true, the panel is snapped open or
	 * shut.
	 */
	private boolean isScrolling = false;
	/**
	 * Running total of horizontal scroll since the last onDown, clamped in scrollPanel.
	 */
	private int scrollDistance = 0;
	/**
	 * 这个标志决定右滑隐藏的item是否需要展示
	 */
	private int shouldScroll = 0;
	/**
	 * 一个标记位，方便进行箭头重置的逻辑判断 true 代表 当前没有选中的item 需要重置所有的箭头
	 */
	private boolean resetCurrentArrow = true;
	/**
	 * Arrow buttons of the last two distinct selected rows; switchFlag counts selection changes,
	 * and once it exceeds 1 previousButton has been assigned, so movePanel can reset its arrow.
	 */
	private Button previousButton = null;
	private Button currentButton = null;
	private int switchFlag = 0;
	/** 当前选择记录，点击某条时 和 上次点击某条时的条目号记录 */
	private int previousPosition = -1;
	/**
	 * Every row loaded since the last page-one load; onQueryTextChange filters this list rather
	 * than the adapter, so clearing the query can restore the full set.
	 */
	private List<Map<String, String>> workOrderData = new ArrayList<Map<String, String>>();
	/** 选中的按钮 */
	private Button clickedButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_border_contorl_query_task);
		setupActionBar("任务单待办", true, true);
		
		/**
		 * 用于刷新的右上角按钮
		 */
		View customActionBarView = getActionBar().getCustomView();
		// Right-hand action-bar button that reloads from page one.
		ImageButton refresh = (ImageButton) customActionBarView
				.findViewById(R.id.right_btn);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshData();
			}
		});
		
		// Order matters: the callback must exist before any load, and initMainViews creates
		// gestureDetector before initAdapterAndLoad passes it to the adapter.
		resources = this.getResources();
		session = app.getSession();
		Bundle pars = getIntent().getExtras();
		showActionBar();
		initLoadCallback();
		initMainViews();
		initOrderPopup();
		initSearchPopup();
		// keyWord and direction are still unset here, so the first request is sent without a
		// chosen sort.
		initAdapterAndLoad(keyWord, direction);
	}

	/**
	 * 适配器adapter初始化，并且显示加载框，调用loadRemoteData方法
	 * 
	 * @param keyWord
	 * @param direction
	 */
	private void initAdapterAndLoad(String keyWord, String direction) {
		// A fresh empty adapter drops every earlier row; callers reset pageIndex to 1 first, so
		// the response refills the list from the top.
		List<Map<String, String>> adapterItems = new ArrayList<Map<String, String>>();
		adapter = new WorkOrderAdapter(this, this.app, adapterItems, mHandler,
				gestureDetector);
		listView.setAdapter(adapter);
		/**
		 * 显示加载提示框
		 */
		loadingDialog = createLoadingDialog();
		loadingDialog.show();

		loadRemoteData(keyWord, direction);
	}

	/**
	 * Animates the panel by splitting a distance into fixed steps: params[0] is the distance and
	 * params[1] the signed step, with a negative step opening the panel and a positive one closing
	 * it. Each step is published from the background thread, and onProgressUpdate moves the
	 * layouts on the UI thread.
	 */
	public class PanelSlideTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			return computeSteps(params);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			moveStep(values);
		}

		protected Void computeSteps(Integer... params) {
			int totalSteps = 0;
			if (params.length != 2) {
				Log.e(TAG, "error, params must have 2!");
			}
			// Rounds the step count up; for a distance of 200 and a step of 30, 200/30 is 6 with
			// remainder 20, so 7 steps.
			totalSteps = params[0] / Math.abs(params[1]);
			if (params[0] % Math.abs(params[1]) != 0) {
				totalSteps += 1;
			}
			for (int i = 0; i < totalSteps; i++) {
				// Each progress value carries the distance, the step and the 1-based step number
				// so moveStep can size the last step.
				publishProgress(params[0], params[1], (i + 1));
			}
			return null;
		}

		protected void moveStep(Integer... values) {
			int offset = 0;
			int maxPanelLength = 0;
			int slideLength = 0;

			if (values.length != 3) {
				Log.e(TAG, "error, values must have 3!");
			}

			// For (200, 30, 7): slideLength is 210 and maxPanelLength is -10, so the last offset
			// is 30 - 10 = 20, giving 6×30 + 20 = 200 in total; with a step of -30 the last offset
			// is -20.
			slideLength = Math.abs(values[1]) * (values[2]);
			maxPanelLength = values[0] - slideLength;
			if (values[1] < 0) {
				offset = maxPanelLength > 0 ? values[1] : -(Math.abs(values[1]) - Math.abs(maxPanelLength));
			} else {
				offset = maxPanelLength > 0 ? values[1] : Math.abs(values[1]) - Math.abs(maxPanelLength);
			}
			movePanel(offset);
		}
	}

	/**
	 * 根据TacheName显示相应的隐藏按钮
	 */
	private void updateActionButtons() {
		// Chooses the action button to show for the selected row from its TacheName; a TacheName
		// outside the four handled values leaves the buttons as they were.
		Map<String, String> currentItem = null;

		if (listView != null && listView.getAdapter() != null) {
			// listView.getAdapter() includes the search header at position 0, which is why
			// mHandler stores currentPosition already shifted by one.
			currentItem = (Map<String, String>) listView.getAdapter().getItem(
					currentPosition);
			String currentTacheCode = currentItem.get("TacheName");
			// submitCallRecord stores missing fields as "", so an empty TacheName hides all four
			// buttons.
			if (currentTacheCode == null || "".equals(currentTacheCode)) {
				acceptLayout.setVisibility(View.GONE);
				replyOrderLayout.setVisibility(View.GONE);
				auditLayout.setVisibility(View.GONE);
				dispatchLayout.setVisibility(View.GONE);
				return;
			}
			/** 显示签收按钮 */
			if ("签收".equals(currentTacheCode)) {
				acceptLayout.setVisibility(View.VISIBLE);
				replyOrderLayout.setVisibility(View.GONE);
				auditLayout.setVisibility(View.GONE);
				dispatchLayout.setVisibility(View.GONE);
			} else if ("调度".equals(currentTacheCode)) {
				dispatchLayout.setVisibility(View.VISIBLE);
				acceptLayout.setVisibility(View.GONE);
				replyOrderLayout.setVisibility(View.GONE);
				auditLayout.setVisibility(View.GONE);
			} else if ("审核".equals(currentTacheCode)) {
				auditLayout.setVisibility(View.VISIBLE);
				acceptLayout.setVisibility(View.GONE);
				replyOrderLayout.setVisibility(View.GONE);
				dispatchLayout.setVisibility(View.GONE);
			} else if ("归档".equals(currentTacheCode)) {
				// 显示回单按钮
				replyOrderLayout.setVisibility(View.VISIBLE);
				acceptLayout.setVisibility(View.GONE);
				auditLayout.setVisibility(View.GONE);
				dispatchLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initMainViews() {
		/**
		 * 用于实现服务请求，当点击更多时
		 */
		footerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		/** 将更多的textview 赋值到footerText */
		footerText = (TextView) footerView.findViewById(R.id.tv_msg);
		/**
		 * 加载更多时的加载视图
		 */
		loadingView = (LinearLayout) footerView.findViewById(R.id.loading);
		/**
		 * 工单信息列表
		 */
		listView = (ListView) findViewById(R.id.listViewWorkOrder);
		// The footer is added here, and the search header in initSearchBar, before
		// initAdapterAndLoad sets the adapter.
		listView.addFooterView(footerView);
		/**
		 * 查询
		 */
		initSearchBar();
		/**
		 * 加载更多下的点击事件：点击后显示，加载中
		 */
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog = createLoadingDialog();
				// Only fetches when rows remain; with 10 of 25 loaded it requests the next page,
				// and with 25 of 25 or a total of 0 it does nothing.
				if (loadedCount < totalCount && totalCount != 0) {
					loadingDialog.show();
					footerClicked = true;
					Log.i(TAG, "list_footer clicked. loadRemoteData request.");
					loadRemoteData(keyWord, direction);
					hideFooterText();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getChildAt takes an index among the visible rows, so the first visible position
				// is subtracted; the row is null if scrolled off screen.
				View row = listView.getChildAt(
						currentPosition - listView.getFirstVisiblePosition());
				Button arrow = row != null ? (Button) row.findViewWithTag("1") : null;
				RelativeLayout.LayoutParams mainParam = (RelativeLayout.LayoutParams) mainLayout
						.getLayoutParams();
				// A negative left margin means the right panel is at least partly open; tapping a
				// row slides it shut, restores the arrow and re-enables the row detail buttons.
				if (mainParam.leftMargin < 0) {
					new PanelSlideTask()
							.execute(new Integer[] {
									rightLayout.getLayoutParams().width, 30 });
					if (arrow != null) {
						arrow.setBackgroundResource(R.drawable.arrow2);
					}
					adapter.setTouched(false);
					adapter.setDetailButtonsEnabled(true);
				}
			}
		});

		rightLayout = (LinearLayout) findViewById(io.dcloud.R.id.rightLayout);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		acceptLayout = (LinearLayout) this
				.findViewById(R.id.linearLayoutAccept);
		replyOrderLayout = (LinearLayout) this
				.findViewById(R.id.linearLayoutReplyOrder);
		dispatchLayout = (LinearLayout) this
				.findViewById(R.id.linearLayoutDispatch);
		auditLayout = (LinearLayout) this
				.findViewById(R.id.linearLayoutAudit);

		/**
		 * 设置隐藏列表按钮事件监听
		 */
		acceptLayout.setOnClickListener(actionClickListener);
		replyOrderLayout.setOnClickListener(actionClickListener);
		dispatchLayout.setOnClickListener(actionClickListener);
		auditLayout.setOnClickListener(actionClickListener);
		// Both layouts send touches to onTouch, which feeds gestureDetector.
		rightLayout.setOnTouchListener(this);
		mainLayout.setOnTouchListener(this);
		/**
		 * 初始化手势：上下或左右滑动
		 */
		gestureDetector = new GestureDetector(this);
		// With long press off, a held finger still produces scroll events for the panel.
		gestureDetector.setIsLongpressEnabled(false);

		// Needs mainLayout and rightLayout, so it runs after they are found.
		initPanelWidth();
	}

	/**
	 * 查询
	 */
	private void initSearchBar() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout searchHeader = (LinearLayout) inflater.inflate(
				R.layout.searchview, null);
		// This header takes list position 0, so adapter row n is list position n + 1.
		listView.addHeaderView(searchHeader);
		searchView = (SearchView) searchHeader.findViewById(R.id.srv1);
		searchOptionButton = (ImageView) searchHeader
				.findViewById(R.id.img_btn);
		searchByButton = (ImageView) searchHeader
				.findViewById(R.id.searchby_img_btn);
		listView.setTextFilterEnabled(true);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint("请输入查询内容");

		// 默认的搜索条件
		String[] searchTypeValues = getResources().getStringArray(
				R.array.searchTypeValue_Task);
		searchType = searchTypeValues[0];
		Log.e(TAG, "默认的搜索：" + searchType);
		// Toggles the sort popup below the button.
		searchOptionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderPopup != null && orderPopup.isShowing()) {
					Log.i(TAG, "oPopWindow is about to dismiss.");
					orderPopup.dismiss();
				} else {
					orderPopup.showAsDropDown(v);
				}
			}
		});
		searchByButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchPopup != null && searchPopup.isShowing()) {
					Log.i(TAG, "sPopWindow is about to dismiss.");
					searchPopup.dismiss();
				} else {
					searchPopup.showAsDropDown(v);
				}
			}
		});
	}

	/**
	 * 订单排序
	 */
	private void initOrderPopup() {
		View view = ((LayoutInflater) this
				.getSystemService("layout_inflater")).inflate(
				R.layout.orderby_list_popupwindow_task, null);
		bindOrderPopup(view);
		orderPopup = new PopupWindow(view);
		orderPopup.setFocusable(true);
		// Measuring with unspecified size lets the popup take the content's natural width and
		// height.
		view.measure(0, 0);
		// 获取屏幕的宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		orderPopup.setWidth(view.getMeasuredWidth());
		orderPopup.setHeight(view.getMeasuredHeight());
		// A background is set with outside-touchable so a tap outside the popup dismisses it.
		orderPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		orderPopup.setOutsideTouchable(true);
	}

	/**
	 * 订单查询
	 */
	private void initSearchPopup() {
		View view = ((LayoutInflater) this
				.getSystemService("layout_inflater")).inflate(
				R.layout.search_list_popupwindow_task, null);
		bindSearchPopup(view);
		searchPopup = new PopupWindow(view);
		searchPopup.setFocusable(true);
		view.measure(0, 0);
		// 获取屏幕的宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		searchPopup.setWidth(view.getMeasuredWidth());
		searchPopup.setHeight(view.getMeasuredHeight());
		searchPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg_left));
		searchPopup.setOutsideTouchable(true);
	}

	/**
	 * 绑定订单排序
	 * 
	 * @param v
	 */
	private void bindOrderPopup(View v) {
		final RadioGroup radioGroup = (RadioGroup) v
				.findViewById(R.id.orderby_rg);
		final RadioButton urgeNumAscRadioBtn = (RadioButton) v
				.findViewById(R.id.urgenum_rb_up);
		final RadioButton reportTimeAscRadioBtn = (RadioButton) v
				.findViewById(R.id.reporttime_rb_up);
		final RadioButton urgeNumDescRadioBtn = (RadioButton) v
				.findViewById(R.id.urgenum_rb_down);
		final RadioButton reportTimeDescRadioBtn = (RadioButton) v
				.findViewById(R.id.reporttime_rb_down);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int id) {
						/**
						 * 点击什么，则搜索重新查询第一页信息
						 */
						pageIndex = 1;
						// pageIndex goes back to 1 before reloading so the response clears old
						// rows; each radio button maps to a sort field and direction sent as
						// KeyWord and Direction.
						closePanel();
						if (id == urgeNumAscRadioBtn.getId()) {
							initAdapterAndLoad("UrgeNum", "ASC");
						} else if (id == urgeNumDescRadioBtn.getId()) {
							initAdapterAndLoad("UrgeNum", "DESC");
						} else if (id == reportTimeAscRadioBtn.getId()) {
							initAdapterAndLoad("ReportTime", "ASC");
						} else if (id == reportTimeDescRadioBtn.getId()) {
							initAdapterAndLoad("ReportTime", "DESC");
						}
						orderPopup.dismiss();
					}
				});
	}

	/**
	 * 绑定订单查询
	 * 
	 * @param v
	 */
	private void bindSearchPopup(View v) {
		final RadioGroup rg = (RadioGroup) v.findViewById(R.id.search_rg);
		final RadioButton orderCodeRadioBtn = (RadioButton) v
				.findViewById(R.id.OrderCode_rb);
		final RadioButton orderTitleRadioBtn = (RadioButton) v
				.findViewById(R.id.OrderTitle_rb);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup searchRadioGroup, int id) {
				// Clears the old query when the search field changes, and closes the action panel.
				searchView.setQuery("", false);
				closePanel();
				if (id == orderCodeRadioBtn.getId()) {
					// 已办搜索条件：OrderCode
					searchType = getResources().getStringArray(
							R.array.searchTypeValue_Pel)[0];
				} else if (id == orderTitleRadioBtn.getId()) {
					// 已办搜索条件：OrderTitle
					searchType = getResources().getStringArray(
							R.array.searchTypeValue_Task)[1];
				}
				searchPopup.dismiss();
			}
		});
	}

	/**
	 * 请求完成后对返回参数的处理
	 */
	private void initLoadCallback() {
		// The override dismisses the loading dialog, then hands the parsed JSON to the activity's
		// submitCallRecord.
		callback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				JSONObject json = (JSONObject) object;
				submitCallRecord(url, json, status);
			}

			public void submitCallRecord(String url, JSONObject json,
					AjaxStatus status) {
				loadingDialog.dismiss();
				TaskWorkformQueryActivity.this.submitCallRecord(url, json, status);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};

	}

	/**
	 * 请求服务器数据
	 * 
	 * @param keyWord
	 * @param direction
	 */
	private void loadRemoteData(final String keyWord, String direction) {
		// The sort is stored before the loading check, so even a skipped call changes what the
		// next footer load requests.
		this.keyWord = keyWord;
		this.direction = direction;
		Log.e(TAG, "调用loadRemoteData, 获取服务器的数据");
		// 多次请求只执行一次
		if (loading) {
			return;
		}
		setLoading(true);
		/** 加载中 */
		showLoading(true);
		JSONObject json = new JSONObject();
		// Stays an empty map if building the JSON fails, so the request still goes out.
		Map<String, Object> params = Collections.emptyMap();
		try {
			json.put("JobId", SessionManager.getInstance().getCurrentJob()
					.getJobId());
			json.put("OperName", "queryTaskPageForEBiz");
			json.put("KeyWord", this.keyWord);
			json.put("Direction", this.direction);
			// pageIndex is 1-based and advances only when a page returns rows; the page size is
			// fixed at 10.
			json.put("pageIndex", pageIndex);
			json.put("pageSize", 10);
			params = RequestBuilder.createParams(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" + json.toString());
		String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/task/operations";
		// The response is delivered to the shared callback built in initLoadCallback.
		query.ajax(url, params, JSONObject.class, callback);
	}

	/**
	 * 处理返回数据
	 * 
	 * @param url
	 * @param json
	 * @param status
	 */
	private void submitCallRecord(String url, JSONObject json,
			AjaxStatus status) {
		// Handles the outcome of the response: an error clears both the adapter and workOrderData
		// and resets the footer text.
		BaseAjaxResultHandler resultHandler = new BaseAjaxResultHandler(this) {
			/** 发生获取的返回状态结果发生错误的情况 */
			@Override
			protected void onResultError(int code, String msg) {
				super.onResultError(code, msg);
				adapter.clearItems();
				workOrderData.clear();
				footerText.setText("更多");
			}

			/**
			 * 发生异常
			 */
			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			/**
			 * 返回来后的数据处理
			 */
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				Log.e("returnJson", json.toString());
				long totalCount;
				JSONArray orders = json.optJSONArray("WorkOrderList");
				int length = orders != null ? orders.length() : 0;
				// On page one only workOrderData needs clearing, since initAdapterAndLoad already
				// installed an empty adapter.
				if (pageIndex == 1) {// 查询逻辑 清楚list
					workOrderData.clear();
				}
				// An empty or missing WorkOrderList leaves pageIndex unchanged, so the next footer
				// click asks for the same page again.
				if (orders != null && length != 0) {
					List<Map<String, String>> items = new ArrayList<Map<String, String>>(
							length);
					for (int i = 0; i < length; i++) {
						JSONObject item = orders.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						// Every field defaults to "" so the adapter and updateActionButtons get
						// empty strings, not nulls, for absent keys.
						map.put("WorkOrderID", item.optString("WorkOrderID", ""));
						map.put("OrderCode", item.optString("OrderCode", ""));
						map.put("OrderID", item.optString("OrderID", ""));
						map.put("OrderState",item.optString("OrderState", ""));
						map.put("BeginTime", item.optString("BeginTime", ""));
						map.put("OrderType", item.optString("OrderType", ""));
						map.put("DealStaff", item.optString("DealStaff", ""));
						map.put("OrderTitle", item.optString("OrderTitle", ""));
						map.put("SourceType", item.optString("SourceType", ""));
						map.put("TacheCode", item.optString("TacheCode", ""));
						map.put("TacheName", item.optString("TacheName", ""));
						map.put("UrgeNum", item.optString("UrgeNum", ""));
						items.add(map);
						workOrderData.add(map);
					}
					adapter.appendItems(items);
					pageIndex++;
				}
				// The local totalCount shadows the field, so the field is assigned explicitly
				// below.
				loadedCount = adapter.getCount();
				totalCount = json.optLong("totalCount", 0l);
				TaskWorkformQueryActivity.this.totalCount = totalCount;
				// 接口中返回的总是大于请求的 就显示请求个数
				if(loadedCount > totalCount){
					loadedCount = totalCount;
				}
				// 显示加载数量
				footerText.setText("当前(" + loadedCount + "/" + totalCount
						+ ")" + " 更多");
			}
		};
		// 显示加载更多
		showFooterText();
		setLoading(false);
		// LoginCheckCallback receives the raw response with resultHandler as the handler for its
		// outcome.
		new LoginCheckCallback(this) {
			@Override
			protected void handleError(String url, JSONObject json,
					AjaxStatus status) {
				super.handleError(url, json, status);
			}
		}.handleResponse(url, json, status, resultHandler);
		// Clearing the flag lets the next loadRemoteData run.
		setLoading(false);
		showLoading(false);
		if (footerClicked) {
			footerClicked = false;
		}
		if (pendingRefresh) {
			pendingRefresh = false;
		}
	}

	/**
	 * 显示加载信息
	 * 
	 * @param show
	 */
	private void showLoading(boolean show) {
		// Hiding the footer text while loading keeps the loading view and the count from showing
		// together.
		if (show) {
			hideFooterText();
			if (loadingDialog == null) {
				loadingDialog = createLoadingDialog();
			}
			loadingDialog.show();
		} else {
			showFooterText();
			loadingDialog.dismiss();
		}
	}

	private Dialog createLoadingDialog() {
		Dialog loadingDialog = new DialogFactory().createWaitDialog(
				TaskWorkformQueryActivity.this,
				resources.getString(R.string.loading_and_wait));
		// Cancelling the dialog also cancels the pending ajax request.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return loadingDialog;
	}

	/**
	 * 设置加载状态、标志位信息
	 */
	private synchronized void setLoading(boolean loading) {
		this.loading = loading;
	}

	private void hideFooterText() {
		footerText.setVisibility(View.GONE);
	}

	private void showFooterText() {
		footerText.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新功能 当点击刷新按钮时：设置页码为1，初始化adapter并加载数据
	 */
	private void refreshData() {
		// 先收拾小箭头
		closePanel();
		// closePanel runs first so the arrows and panel are settled before the list is rebuilt.
		pageIndex = 1;
		initAdapterAndLoad(keyWord, direction);
	}

	/**
	 * 关闭面板
	 */
	private void closePanel() {
		RelativeLayout.LayoutParams mainParam = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
		// A margin of 0 means the panel is already shut; only a negative margin slides it closed.
		if (mainParam.leftMargin == 0) {
			return;
		}
		// 自动隐藏右侧面板
		if (mainParam.leftMargin < 0) {
			new PanelSlideTask()
					.execute(new Integer[] {
							rightLayout.getLayoutParams().width, 30 });
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The follow-up screens signal a change with ENABLED, which reloads from page one whatever
		// the request code.
		if (resultCode == BaseConstants.ToggleState.ENABLED) {
			refreshData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On finger-up after a drag, the panel snaps to open or shut; returning the detector's
		// result keeps the gesture stream coming because onDown returns true.
		if (MotionEvent.ACTION_UP == event.getAction() && isScrolling) {
			settlePanel();
		}
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * 整理面板
	 */
	private void settlePanel() {
		RelativeLayout.LayoutParams mainParam = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
		if (mainParam.leftMargin < 0) {
			// Snaps by whichever side is nearer: with a 200-wide panel and margin -120, more than
			// half is open, so the remaining 80 slides in with -30 steps; at -60 the 60 slides
			// back with +30 steps.
			if (Math.abs(mainParam.leftMargin) > rightLayout.getLayoutParams().width / 2) {
				new PanelSlideTask().execute(new Integer[] {
						rightLayout.getLayoutParams().width
								- Math.abs(mainParam.leftMargin), -30 });
			}else{
				new PanelSlideTask().execute(new Integer[] {
						Math.abs(mainParam.leftMargin), 30 });
			}
		}

	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Resets drag state at each touch start; shouldScroll records where the panel started: -1
		// open, 0 shut, 1 shifted right.
		isScrolling = false;
		scrollDistance = 0;
		shouldScroll = 0;
		RelativeLayout.LayoutParams mainParam = (RelativeLayout.LayoutParams) mainLayout
				.getLayoutParams();
		if (mainParam.leftMargin > 0) {
			shouldScroll = 1;
		} else if (mainParam.leftMargin < 0) {
			shouldScroll = -1;
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// distanceX is positive when the finger moves left, which is the direction that opens the
		// panel.
		scrollPanel(distanceX);
		return false;
	}

	/**
	 * 滑动面板
	 * 
	 * @param d
	 */
	private void scrollPanel(float d) {
		int offset = 0;
		isScrolling = true;
		// The running total is used, and the panel moves by that whole total on each call, limited
		// to the room left. With a 200-wide panel at margin 0 and two 10-pixel scrolls, the first
		// moves it by -10 and the second by -20, leaving -30.
		scrollDistance += d;
		// 获取刷新后的左外边距和右外边距
		RelativeLayout.LayoutParams mainParam = (RelativeLayout.LayoutParams) mainLayout
				.getLayoutParams();
		RelativeLayout.LayoutParams rightParam = (RelativeLayout.LayoutParams) rightLayout
				.getLayoutParams();
		if (scrollDistance > 0) {// 滑动距离为正数
			if (mainParam.leftMargin <= 0) {
				if (shouldScroll > 0) {
					return;
				}
				// The room left to open is the panel width minus how far it is already open.
				offset = rightParam.width - Math.abs(mainParam.leftMargin);
			} else if (mainParam.leftMargin > 0) {
				offset = mainParam.leftMargin;
			}
			if (scrollDistance >= offset) {
				scrollDistance = offset;
			}
		} else if (scrollDistance < 0) {// 负数
			// Moving right can only undo an opening; with a margin of 0 or more the limit is 0 and
			// nothing moves.
			if (mainParam.leftMargin < 0) {
				offset = Math.abs(mainParam.leftMargin);
			}
			if (scrollDistance <= -offset) {
				scrollDistance = -offset;
			}
		}
		if (scrollDistance != 0) {
			movePanel(-scrollDistance);
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * 单击时：右侧面板已显示则隐藏，否则向左滑动显示右侧面板。
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		RelativeLayout.LayoutParams mainParam = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
		RelativeLayout.LayoutParams rightParam = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
		// A tap toggles the panel: slide shut if open, otherwise slide fully open.
		if (mainParam.leftMargin < 0) {// 隐藏右侧面板
			new PanelSlideTask().execute(new Integer[] {
					rightLayout.getLayoutParams().width, 30 });
		} else {// 显示右侧面板
			new PanelSlideTask().execute(new Integer[] {
					rightLayout.getLayoutParams().width, -30 });
		}
		return true;
	}

	/**
	 * 按偏移量同时移动主面板和右侧面板，并重置箭头
	 * 
	 * @param offset
	 */
	private void movePanel(int offset) {
		// resetCurrentArrow is false after an action click or back key, so the next move restores
		// that row's arrow once.
		if (!resetCurrentArrow) {
			clickedButton.setBackgroundResource(R.drawable.arrow2);
			resetCurrentArrow = true;
		}
		// switchFlag above 1 means at least two different rows were selected, so previousButton
		// has been set.
		if (switchFlag > 1) {
			previousButton.setBackgroundResource(R.drawable.arrow2);
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
		// Both layouts shift by the same offset and their margins change in opposite directions,
		// so their widths stay fixed and the right panel stays attached to mainLayout's right
		// edge.
		params.leftMargin += offset;
		params.rightMargin -= offset;
		mainLayout.setLayoutParams(params);

		RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
		rightParams.leftMargin += offset;
		rightParams.rightMargin -= offset;
		rightLayout.setLayoutParams(rightParams);
	}

	/**
	 * 现在固定的四个按钮 是接单，归档，调度，审核 根据当前选着的条目来显示这四个按钮。
	 */
	private View.OnClickListener actionClickListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			/**
			 * 创建bundle，用于将数据传递到各个信息界面
			 */
			Bundle bundle = new Bundle();
			// Reads the selected row through the header-including list adapter, matching the
			// shifted currentPosition.
			@SuppressWarnings("unchecked")
			Map<String, String> item = (Map<String, String>) listView
					.getAdapter().getItem(currentPosition);
			bundle.putString("WorkOrderID", item.get("WorkOrderID"));
			bundle.putString("OrderID", item.get("OrderID"));
			bundle.putString("OrderCode",item.get("OrderCode"));
			// The panel slides shut before the target screen opens.
			new PanelSlideTask().execute(new Integer[] {
					rightLayout.getLayoutParams().width, 30 });
			Intent intent = new Intent();
			resetCurrentArrow = false;

			switch (v.getId()) {
			case R.id.linearLayoutReplyOrder:
				intent.setClass(TaskWorkformQueryActivity.this,
						ReplyOrderTaskActivity.class);
				intent.putExtras(bundle);
				// Each screen gets its own request code, though onActivityResult looks only at
				// resultCode.
				startActivityForResult(intent, 0xE8);
				break;
			case R.id.linearLayoutDispatch:
				/**
				 * 调度
				 */
				intent.setClass(TaskWorkformQueryActivity.this,
						TaskDispatchActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0xEa);
				break;
			case R.id.linearLayoutAudit:
				/**
				 * 审核
				 */
				intent.setClass(TaskWorkformQueryActivity.this,
						TaskAuditActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0xE9);
				break;
			case R.id.linearLayoutAccept:
				/**
				 * 接单 签收
				 */
				intent.setClass(TaskWorkformQueryActivity.this,
						TaskSignActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0xE7);
				break;
			}
		}
	};

	/**
	 * 当前操作界面【隐藏的左右两个按钮】 是否可见 根据点击的item在分别显示不同的按钮
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The adapter sends what 1 with the row index in arg1 and the row's arrow button in
			// obj; one is added because listView.getAdapter() includes the search header at
			// position 0.
			if (msg.what == 1) {
				currentPosition = msg.arg1 + 1;
				// Row detail buttons stay disabled while a row is selected, until a list item
				// click closes the panel.
				adapter.setDetailButtonsEnabled(false);
				clickedButton = (Button) msg.obj;
				// Rotates the tracked arrow buttons only when a different row is picked, so
				// reselecting the same row leaves switchFlag as it is.
				if (previousPosition != currentPosition) {
					previousPosition = currentPosition;
					previousButton = currentButton;
					currentButton = clickedButton;
					switchFlag++;
				}
				updateActionButtons();
				// If the selection came during a drag, the panel is snapped at once.
				if (isScrolling) {
					settlePanel();
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 可以实现back键上进行面板收缩效果。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the panel open slides it shut; the key is still passed to super afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			RelativeLayout.LayoutParams mainParam = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
			if (mainParam.leftMargin == 0) {
			} else if (mainParam.leftMargin < 0) {//发生了错位
				new PanelSlideTask().execute(new Integer[] {
						rightLayout.getLayoutParams().width, 30 });
				resetCurrentArrow = false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化滑动面板宽度
	 */
	private void initPanelWidth() {
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams mainParam = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
		// mainLayout spans the screen, and the right panel starts just past the right edge; on a
		// 1080-wide screen with a 300-wide panel, its margins become 1080 and -300.
		mainParam.width = metrics.widthPixels;
		mainLayout.setLayoutParams(mainParam);
		RelativeLayout.LayoutParams rightParam = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
		rightParam.leftMargin = metrics.widthPixels;
		rightParam.rightMargin = -rightParam.width;
		rightLayout.setLayoutParams(rightParam);
		Log.d(TAG, "right l.margin = " + rightParam.leftMargin);
	}

	/**
	 * search bar 查询框监听事件
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		closePanel();
		// Filters only rows already loaded, not the server; with nothing loaded the list is left
		// as is.
		if (workOrderData != null && workOrderData.size() > 0) {
			List<Map<String, String>> items = filterList(workOrderData,
					searchType, newText);
			Log.e(TAG, "===" + items.toString());
			refreshList(items);
		}
		searchView.requestFocus();
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	public void refreshList(List<Map<String, String>> items) {
		// A new adapter replaces the old one; a null or empty result clears the list, while
		// workOrderData keeps every loaded row.
		List<Map<String, String>> adapterItems = new ArrayList<Map<String, String>>();
		adapter = new WorkOrderAdapter(this, this.app, adapterItems, mHandler,
				gestureDetector);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		if (items != null && items.size() > 0) {
			adapter.appendItems(items);
		} else {
			adapter.clearItems();
		}
	}
}
