/*
 * Shows a paged list of work orders fetched from a remote endpoint, with a search header, sort and
 * search-type popups, and a sliding panel of actions for the selected row. The refresh button,
 * search button, sort choices, onResume and ENABLED activity results all go through refreshList,
 * which builds a fresh adapter and calls loadRemoteData for page 1. The response reaches
 * submitCallRecord, which appends the parsed rows and advances pageNum, and a tap on the footer
 * then fetches the next page. The adapter reports row arrow taps to SlideHandler, which records
 * the selected row and updates the visible actions. Touch gestures and SlideAnimTask slide
 * mainLayout and rightLayout together by changing their margins.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.adapter.list.query.PnetWorkformQueryAdapter;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.publiccontrol.ToSendActivity;
import com.welvitor.app_hn.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工单处理页面
 */
@SuppressLint("NewApi")
public class PnetWorkformQueryBzActivity extends BaseActivity implements 
	GestureDetector.OnGestureListener, View.OnTouchListener, SearchView.OnQueryTextListener {
	private static String TAG = PnetWorkformQueryBzActivity.class.getSimpleName();
	private SearchView searchView;
	private ImageView searchButton, searchTypeButton, orderByButton;

	private LinearLayout footerView;
	private TextView footerText;
	private LinearLayout loadingView;
	/**
	 * Held in fields so that every button in one popup shares a single listener instance.
	 */
	View.OnClickListener searchTypeClickListener = null, sortClickListener = null;
	// keep searchType and sortOrder
	private String sortState = "";
	/**
	 * View id of the highlighted search-type button; -1 means none is highlighted yet, so nothing
	 * is reset on the first click.
	 */
	private int searchTypeSelectedId = -1;
	/**
	 * Drive the footer text and decide whether a footer tap loads more; loadedCount is clamped so
	 * it never shows more than totalCount.
	 */
	private long loadedCount = 0, totalCount = 0;
	/**
	 * Index passed to adapter.getItem by the action buttons; SlideHandler sets it from message
	 * arg1.
	 */
	private int selectedPosition = 0; // keep current clicked position.
	/**
	 * Guards loadRemoteData against overlapping requests: set true before a request and back to
	 * false after each response is handled.
	 */
	private boolean loadingInProgress = false;
	private LinearLayout transferLayout, callPhoneLayout, spareLayout,
			applyPauseLayout, acceptOrderLayout, reportOrderLayout,
			replyOrderLayout;
	private String staffId;
	private Session session;
	private PnetWorkformQueryAdapter adapter;
	private PopupWindow sPopWindow, oPopWindow;
	private Dialog loadingDialog;
	private LinearLayout rightLayout;
	private RelativeLayout mainLayout;
	/**
	 * 1-based page requested next; reset to 1 on refresh and advanced only after a non-empty page
	 * arrives.
	 */
	private int pageNum = 1;
	private boolean refreshPending = false;
	/**
	 * Set by a footer tap and cleared once the response has been handled.
	 */
	private boolean loadMoreRequested = false;
	// 拖动, 快速滑动

	private boolean isDragging = false;
	/**
	 * Horizontal distance of the latest scroll step, clamped in dragBy so the panel cannot pass
	 * its open or closed limits.
	 */
	private int dragOffset = 0;
	private int dragDirection = 0; // 0-stop, 1 - right, -1 - left
	/**
	 * False means the arrow drawable still has to be restored to leftarrow; the next moveSlide
	 * does that and sets this back to true.
	 */
	private boolean arrowReset = true;
	/**
	 * Arrow buttons of the last two distinct selected rows; once switchCount exceeds 1, moveSlide
	 * resets previousButton's arrow.
	 */
	private Button previousButton = null, currentButton = null;
	private int switchCount = 0;
	/**
	 * Starts at -1 so the first selection always counts as a row switch in SlideHandler.
	 */
	private int lastSelectedPosition = -1;
	private GestureDetector mGestureDetector;
	private ListView mListView;
	private Button arrowButton;
	private Resources resources;
	/**
	 * Built once in initAjaxCallback and reused for every page request.
	 */
	private AjaxCallback<JSONObject> listCallback; // ajax 回调
	private String staffUserKey = "";
	private String ebizPrefix = "";

	/**
	 * Overwritten in initSearchView with the first entry of searchTypeValue_Pnet, and sent as
	 * SearchType.
	 */
	private String searchType = "WorkOrderCode"; //搜索类型
	/**
	 * Updated on every keystroke by onQueryTextChange and sent as SearchValue with the next
	 * request.
	 */
	private String queryText = "";
	/**
	 * Sort field and direction are sent as KeyWord and Direction; the sort popup changes them
	 * before it reloads.
	 */
	private String orderField = "CreateDate";
	private String orderDirection = "DESC";
	/**
	 * Passed to each new adapter so row arrow taps come back as messages on the UI thread.
	 */
	private SlideHandler handler = new SlideHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_border_contorl_query_pnet);
		setupActionBar("网络障碍", true, true);
		// 刷新箭头
		ImageButton refreshButton = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.right_btn);
		refreshButton.setOnClickListener(new View.OnClickListener(){ 
			@Override
			public void onClick(View item) {
				refreshList();
			}});
		this.resources = getResources();
		this.session = app.getSession();
		Bundle bundle = getIntent().getExtras();
		this.showActionBar();

		// Concatenating with "" turns the numeric staff id into a String.
		this.staffId = app.getSession().getStaffInfo().getStaffId() + ""; // 获取员工id
		this.staffUserKey = "EBIZ-"+staffId;
		this.ebizPrefix = "EBIZ";

		// The callback must exist before any request is made; no data loads here, because onResume
		// starts the first load.
		this.initAjaxCallback();
		this.initListView();
		this.initOrderByPopup();
		this.initSearchPopup();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the screen becomes visible, including on return from the action screens,
		// so the list is always rebuilt from page 1.
		refreshList();
	}

	/**
	 * Reads IsPause of the selected row: "0", "" or "null" count as not paused and show the pause,
	 * accept, reply and transfer actions with listeners attached; any other value, such as "1",
	 * hides those four. Call and report stay wired from initListView.
	 */
	private void updateOperationButtons() {
		if(mListView != null && mListView.getAdapter() != null) {
			Map<String, String> order = (Map<String, String>)adapter.getItem(selectedPosition);
			String isPause = order.get("IsPause");
			
			if (isPause != null && (isPause.equals("0") || isPause.equals("")|| isPause.equals("null"))) { // 未停单
				applyPauseLayout.setOnClickListener(itemClickListener);
				acceptOrderLayout.setOnClickListener(itemClickListener);
				
				
				replyOrderLayout.setOnClickListener(itemClickListener);
				transferLayout.setOnClickListener(itemClickListener);
				applyPauseLayout.setVisibility(View.VISIBLE);
				replyOrderLayout.setVisibility(View.VISIBLE);
				acceptOrderLayout.setVisibility(View.VISIBLE);
				transferLayout.setVisibility(View.VISIBLE);
			} else {
				applyPauseLayout.setVisibility(View.GONE);
				replyOrderLayout.setVisibility(View.GONE);
				acceptOrderLayout.setVisibility(View.GONE);
				transferLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 初始化列表视图
	 */
	private void initListView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		this.footerView = (LinearLayout) inflater.inflate(R.layout.list_footer, null);
		this.footerText = (TextView) this.footerView.findViewById(R.id.tv_msg);
		this.loadingView = (LinearLayout) this.footerView.findViewById(R.id.loading);
		this.mListView = (ListView) findViewById(R.id.listViewWorkOrder);
		// Header and footer views are added before setupAdapter first calls setAdapter, which
		// older ListView versions require.
		this.mListView.addFooterView(footerView);

		// 设置搜索视图：辅助添加搜索视图到列表
		initSearchView();
		// Row clicks do nothing here; row selection reaches this screen through SlideHandler
		// messages from the adapter.
		this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

		// Loads the next page only when rows remain: with 10 loaded of 25 total it requests the
		// current pageNum (2); with totalCount 0 a tap does nothing.
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog = createLoadingDialog();
				if (loadedCount < totalCount && totalCount != 0) {
					loadingDialog.show();
					loadMoreRequested = true;
					Log.i(TAG, "list_footer clicked. loadRemoteData request.");
					loadRemoteData();
					showFooterLoading();
				}
			}
		});

		this.rightLayout = (LinearLayout) findViewById(io.dcloud.R.id.rightLayout);
		this.mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

		this.applyPauseLayout = (LinearLayout) findViewById(R.id.linearLayoutApplyPause);
		this.acceptOrderLayout = (LinearLayout) findViewById(R.id.linearLayoutAcceptOrder);
		this.reportOrderLayout = (LinearLayout) findViewById(R.id.linearLayoutReportOrder);
		this.replyOrderLayout = (LinearLayout) findViewById(R.id.linearLayoutReplyOrder);
		this.callPhoneLayout = (LinearLayout) findViewById(R.id.linearLayoutCallPhone);
		this.transferLayout = (LinearLayout) findViewById(R.id.zhuanpailayout);

		// Call and report are always wired; the other four actions are wired and shown only in
		// updateOperationButtons.
		this.callPhoneLayout.setOnClickListener(itemClickListener);
		this.reportOrderLayout.setOnClickListener(itemClickListener);
		
		// Both layouts route touches to onTouch, which forwards them to mGestureDetector for the
		// drag logic.
		this.rightLayout.setOnTouchListener(PnetWorkformQueryBzActivity.this); // 非箭头：
																				// 相关控件

		this.mainLayout.setOnTouchListener(PnetWorkformQueryBzActivity.this);

		// With long press disabled, a finger held still before moving keeps producing onScroll
		// events instead of ending in a long press.
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(false);

		// Runs last because it needs both mainLayout and rightLayout to have been looked up.
		this.initSlidingLayout();
	}

	/**
	 * 初始化searchView
	 */
	private void initSearchView() {
		LinearLayout searchViewLayout = (LinearLayout) LayoutInflater
				.from(PnetWorkformQueryBzActivity.this).inflate(
						R.layout.searchview, null);
		// The search bar is a list header, so it scrolls with the rows.
		this.mListView.addHeaderView(searchViewLayout);

		this.searchView = (SearchView) searchViewLayout.findViewById(R.id.srv1);
		this.orderByButton = (ImageView) searchViewLayout.findViewById(R.id.img_btn);
		this.searchButton = (ImageView) searchViewLayout.findViewById(R.id.search_btn);
		this.searchTypeButton = (ImageView) searchViewLayout
				.findViewById(R.id.searchby_img_btn);

		// Disabled so typed text never filters the adapter locally; searching happens only on the
		// server.
		mListView.setTextFilterEnabled(false);
		// setup Listener
		searchView.setOnQueryTextListener(PnetWorkformQueryBzActivity.this);

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads page 1 with the queryText and searchType currently held.
				refreshList();
			}
		});

		searchView.setSubmitButtonEnabled(false);
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint("请输入查询内容");
		
		// Same default that setupSearchTypeButtons marks as selected, so the request and the popup
		// agree from the start.
		searchType = getResources().getStringArray(R.array.searchTypeValue_Pnet)[0]; // default
		Log.e(TAG, "默认的搜索：" + searchType);
		orderByButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap toggles the sort popup below the button.
				if (oPopWindow != null && oPopWindow.isShowing()) {
					Log.i(TAG, "oPopWindow is about to dismiss.");
					oPopWindow.dismiss();
				} else {
					oPopWindow
							.showAsDropDown(v);
				}
			}
		});

		searchTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sPopWindow != null && sPopWindow.isShowing()) {
					Log.i(TAG, "sPopWindow is about to dismiss.");
					sPopWindow.dismiss();
				} else {
					sPopWindow
							.showAsDropDown(v);
				}
			}
		});
	}

	/**
	 * initialize the Ajax callback function
	 */
	private void initAjaxCallback() {
		// Every page response, whatever its outcome, is delegated to submitCallRecord after the
		// wait dialog is dismissed.
		listCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object json, final AjaxStatus status) {
				handleResult(url, (JSONObject)json, status);
			}
			
			public void handleResult(String url, final JSONObject json,
					final AjaxStatus status) {
				loadingDialog.dismiss();
				submitCallRecord(url, json, status);
			
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
	}

	/**
	 * 工单列表获取回调函数
	 * 
	 * @param url
	 * @param json
	 * @param status
	 */
	private void submitCallRecord(final String url, final JSONObject json,
			final AjaxStatus status) {

		// onResultError clears the list and resets the footer; onSuccess appends the page to the
		// current adapter.
		ResultHandler rh = new ResultHandler(PnetWorkformQueryBzActivity.this) {
			@Override
			protected void onResultError(int errorCode, String message) {
				super.onResultError(errorCode, message);
				adapter.clearItems();
				footerText.setText("更多");
			};

			@Override
			protected void onException(Exception ex) {
				super.onException(ex);
			};

			@Override
			protected void onSuccess(JSONObject rv) throws Exception {
				Log.e("returnJson", rv.toString());
				JSONArray array = rv.optJSONArray("WorkOrderList");

				// A missing WorkOrderList counts as an empty page.
				int length = array != null ? array.length() : 0;
				// An empty page leaves the adapter and pageNum unchanged, so the next footer tap
				// asks for the same page again.
				if (array != null && length != 0) {
					List<Map<String, String>> datas = new ArrayList<Map<String, String>>(
							length);

					// Each row is copied into a string map; missing keys become "", so IsPause is
					// never null for parsed rows.
					for (int i = 0; i < length; i++) {
						JSONObject row = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("WorkOrderID", row.optString("WorkOrderID", ""));
						map.put("OrderCode", row.optString("OrderCode", ""));
						map.put("WorkOrderCode", row.optString("WorkOrderCode", ""));
						map.put("OrderID", row.optString("OrderID", ""));
						map.put("AccNbr", row.optString("AccNbr", ""));
						
						map.put("OrderID", row.optString("OrderID", ""));
						
						map.put("ContactName", row.optString("ContactName", ""));
						map.put("ContactTel", row.optString("ContactTel", ""));
						map.put("Address", row.optString("Address", ""));
						map.put("OrderTitle", row.optString("OrderTitle", ""));
						map.put("FaultPhenomenaComment", row.optString("FaultPhenomenaComment", ""));
						map.put("FirstDealTime", row.optString("FirstDealTime", ""));
						map.put("AcceptStaff", row.optString("AcceptStaff", ""));
						map.put("IsPause", row.optString("IsPause", ""));
						datas.add(map);
					}
					adapter.addItems(datas);
					// Advanced only after rows were added, so the next footer tap requests the
					// following page.
					pageNum++;
				}

				// Counts the adapter's rows; for example 30 rows with totalCount 25 shows
				// "当前(25/25) 更多". A missing totalCount reads as 0 and disables footer loading.
				loadedCount = adapter.getCount();
				totalCount = rv.optLong("totalCount", 0);
				if (loadedCount > totalCount)
					loadedCount = totalCount;
				footerText.setText("当前(" + loadedCount + "/" + totalCount
						+ ") 更多");
			}
		};

		LoginCheckCallback lcc = new LoginCheckCallback(
				PnetWorkformQueryBzActivity.this) {
			@Override
			protected void handleError(String url, JSONObject obj,
					AjaxStatus status) {
				super.handleError(url, obj, status);
			}
		};

		// The ResultHandler is passed so that the response outcome can reach its callbacks.
		lcc.handleResponse(url, json, status, rh);

		// Runs after handling, whatever the outcome, so that the next loadRemoteData is not
		// blocked by loadingInProgress.
		setLoadingState(false);
		showLoading(false);
		if (loadMoreRequested) {
			loadMoreRequested = false;
		}
		if (refreshPending) {
			refreshPending = false;
		}
	}

	/**
	 * show the process bar.
	 * 
	 * @param show
	 */
	private void showLoading(boolean show) {
		// When showing, the wait dialog is created on demand if none exists yet.
		if (show) {
			showFooterLoading();
			if (loadingDialog == null) {
				loadingDialog = createLoadingDialog();
			}
			loadingDialog.show();
		} else {
			hideFooterLoading();
			loadingDialog.dismiss();
		}
	}

	private Dialog createLoadingDialog() {
		Dialog loadingDialog;
		loadingDialog = new DialogFactory().createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		// Cancelling the wait dialog aborts the pending ajax request through query.ajaxCancel.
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
	 * 是否正在从远端加载
	 * 
	 * @param loading
	 */
	private synchronized void setLoadingState(boolean loading) {
		// Synchronized so that reads and writes of the flag from different threads stay
		// consistent.
		this.loadingInProgress = loading;
	}

	/**
	 * show the loading state in footer view
	 */
	private void showFooterLoading() {
		this.loadingView.setVisibility(View.VISIBLE);
		this.footerText.setVisibility(View.GONE);
	}

	/**
	 * hide the loading state in footer view
	 */
	private void hideFooterLoading() {
		this.loadingView.setVisibility(View.GONE);
		this.footerText.setVisibility(View.VISIBLE);
	}

	/**
	 * refresh view
	 */
	private void refreshList() {
		// Resets paging and replaces the adapter, which discards every row loaded so far.
		this.pageNum = 1;
		setupAdapter();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result equal to ToggleState.ENABLED reloads; other result codes leave the list as
		// it is.
		if (resultCode == BaseConstants.ToggleState.ENABLED.intValue()) {
			this.refreshList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 点标题向左或右滑动

	/**
	 * 辅助响应滑动 client 点击 + 回弹 move 滑动
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Releasing the finger after a drag snaps the panel open or shut; the event still goes to
		// the detector afterwards.
		if (MotionEvent.ACTION_UP == event.getAction() && isDragging) {
			slideBack(); // 滑动状态下，回弹
		}
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * 滑动回弹到小箭头处
	 */
	private void slideBack() {

		RelativeLayout.LayoutParams mainLayoutLp = (RelativeLayout.LayoutParams) mainLayout
				.getLayoutParams();
		// Acts only when the panel is at least partly open (negative leftMargin). With panel width
		// 300: leftMargin -200 is past half, so it animates the remaining 100 left with step -30
		// to open fully; leftMargin -100 animates 100 right with step 30 to close.
		if (mainLayoutLp.leftMargin < 0) {
			arrowButton
					.setBackgroundResource(R.drawable.leftarrow);

			if (Math.abs(mainLayoutLp.leftMargin) > rightLayout
					.getLayoutParams().width / 2) {
				new SlideAnimTask()
						.execute(new Integer[] {
								rightLayout.getLayoutParams().width
										- Math.abs(mainLayoutLp.leftMargin),
								-30 });
			} else {
				new SlideAnimTask()
						.execute(new Integer[] {
								Math.abs(mainLayoutLp.leftMargin), 30 });
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Each new touch clears the drag state and takes its direction from the sign of
		// mainLayout's leftMargin: positive gives 1, negative gives -1.
		isDragging = false;
		dragOffset = 0;
		dragDirection = 0;
		RelativeLayout.LayoutParams mainLayoutLp = (RelativeLayout.LayoutParams) mainLayout
				.getLayoutParams();
		if (mainLayoutLp.leftMargin > 0)
			dragDirection = 1;
		else if (mainLayoutLp.leftMargin < 0) {
			arrowButton
					.setBackgroundResource(R.drawable.leftarrow);
			dragDirection = -1;
		} else
			dragDirection = 0;
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings are ignored; sliding relies on onScroll and on the snap in onTouch.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// GestureDetector's distanceX is the previous x minus the current x, so it is positive
		// when the finger moves left.
		dragBy(distanceX);
		return false;
	}

	/**
	 * Clamps the step to the distance still available. With panel width 300 and leftMargin -250,
	 * distanceX 80 is cut to 50, so the panel stops fully open at -300. With leftMargin -20,
	 * distanceX -50 is cut to -20, closing it exactly at 0. When closed, a rightward drag yields 0
	 * and nothing moves.
	 */
	private void dragBy(float distanceX) {

		isDragging = true;
		dragOffset = (int) distanceX;

		RelativeLayout.LayoutParams mainLayoutLp = (RelativeLayout.LayoutParams) mainLayout
				.getLayoutParams();
		RelativeLayout.LayoutParams rightLayoutLp = (RelativeLayout.LayoutParams) rightLayout
				.getLayoutParams();

		int partialWidth = 0;
		if (dragOffset > 0) {
			int rightWidth = rightLayoutLp.width;
			// 默认向左滑，禁止向右
			if (mainLayoutLp.leftMargin <= 0) {
				if (dragDirection > 0) // 不操作，防止抖动
					return;
				else
					partialWidth = rightWidth - Math.abs(mainLayoutLp.leftMargin); // 可打开距离
																				// 防止穿透
			} else if (mainLayoutLp.leftMargin > 0) {
				partialWidth = mainLayoutLp.leftMargin > 0 ? mainLayoutLp.leftMargin
						: 0; // 可关闭距离
			}
			if (dragOffset >= partialWidth)
				dragOffset = partialWidth;
		} else if (dragOffset < 0) {
			partialWidth = mainLayoutLp.leftMargin < 0 ? Math
					.abs(mainLayoutLp.leftMargin) : 0; // 可关闭距离
			if (dragOffset <= -partialWidth) {
				dragOffset = -partialWidth;
			}
		}
		if (dragOffset != 0) {
			// Negated because a leftward finger movement (positive offset) must decrease
			// leftMargin.
			moveSlide(-dragOffset);
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		RelativeLayout.LayoutParams mainLayoutLp = (RelativeLayout.LayoutParams) mainLayout
				.getLayoutParams();
		RelativeLayout.LayoutParams rightLayoutLp = (RelativeLayout.LayoutParams) rightLayout
				.getLayoutParams();
		// A tap toggles the panel: when open it animates right by the full panel width, otherwise
		// it animates left by the full panel width.
		if (mainLayoutLp.leftMargin < 0) {
			arrowButton
					.setBackgroundResource(R.drawable.leftarrow);
			new SlideAnimTask().execute(new Integer[] {
					rightLayout.getLayoutParams().width, 30 });
		} else {
			if (arrowButton != null) {
				arrowButton
						.setBackgroundResource(R.drawable.rightarrow);
			}
			new SlideAnimTask().execute(new Integer[] {
					rightLayout.getLayoutParams().width, -30 });
		}
		return true;
	}

	/**
	 * 滑动步骤
	 * 
	 * @param width
	 */
	private void moveSlide(int width) {
		if (!arrowReset) {
			arrowButton
					.setBackgroundResource(R.drawable.leftarrow);
			arrowReset = true;
		}

		// From the second row switch on, previousButton is non-null and its arrow is reset so only
		// the current row keeps its arrow state.
		if (switchCount > 1) {
			previousButton
					.setBackgroundResource(R.drawable.leftarrow);
		}

		RelativeLayout.LayoutParams mainLp = (RelativeLayout.LayoutParams) this.mainLayout
				.getLayoutParams();
		// Margin<0,向左移动，显示部分标题x值为负值
		mainLp.leftMargin += width;// <0
		mainLp.rightMargin -= width;// >0
		this.mainLayout.setLayoutParams(mainLp);

		RelativeLayout.LayoutParams rightLp = (RelativeLayout.LayoutParams) this.rightLayout
				.getLayoutParams();
		// The panel shifts by the same delta as the main layout so the two stay joined, for
		// example from screen width to screen width minus 30.
		rightLp.leftMargin += width;// <屏幕宽
		rightLp.rightMargin -= width;// >负宽
		this.rightLayout.setLayoutParams(rightLp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			RelativeLayout.LayoutParams mLp = (RelativeLayout.LayoutParams) this.mainLayout
					.getLayoutParams();
			// Back with the panel open animates it shut and flags the arrow for reset; the key
			// event is still passed on to super.
			if (mLp.leftMargin == 0) {
			} else if (mLp.leftMargin < 0) {
				arrowButton
						.setBackgroundResource(R.drawable.leftarrow);
				new SlideAnimTask().execute(new Integer[] {
						rightLayout.getLayoutParams().width, 30 });
				arrowReset = false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds the activity through a WeakReference so queued messages do not keep it alive; a
	 * message arriving after it is collected is dropped.
	 */
	private static class SlideHandler extends Handler {
		private final WeakReference<PnetWorkformQueryBzActivity> activityRef;

		public SlideHandler(PnetWorkformQueryBzActivity activity) {
			this.activityRef = new WeakReference<PnetWorkformQueryBzActivity>(activity);
		}

		@Override
		public void handleMessage(Message m) {
			PnetWorkformQueryBzActivity activity = activityRef.get();
			
			if(activity == null) return;
			// what 1 carries the tapped row position in arg1 and that row's arrow Button in obj.
			if (m.what == 1) {
				activity.selectedPosition = m.arg1;
				activity.adapter.setDetailEnabled(false); // 触发底部弹出,禁止滑动
				
				activity.arrowButton = (Button) m.obj; // 记录当前最新的箭头处点击
				// Bookkeeping runs only when the row changes, so repeated taps on the same row do
				// not advance switchCount.
				if (activity.lastSelectedPosition != activity.selectedPosition) { // 不同行,reset状态
					
					activity.lastSelectedPosition = activity.selectedPosition;
					activity.previousButton = activity.currentButton;
					activity.currentButton = activity.arrowButton;
					activity.switchCount++;
					
				}
				// 重要
				activity.updateOperationButtons(); // clicked button to update

				// A tap that arrives during a drag also snaps the panel open or shut.
				if (activity.isDragging) {
					activity.slideBack();
				}
			}
		}
	}

	/**
	 * 操作按钮点击，进入对应的工单处理页面
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every action receives the selected row's four ids, and the panel starts sliding shut
			// before the next screen opens.
			Bundle bundle = new Bundle();
			Map<String, String> workOrder = (Map<String, String>) adapter.getItem(selectedPosition);
			bundle.putString("OrderID", workOrder.get("OrderID"));
			bundle.putString("WorkOrderID", workOrder.get("WorkOrderID"));
			bundle.putString("OrderCode", workOrder.get("OrderCode"));
			bundle.putString("WorkOrderCode", workOrder.get("WorkOrderCode"));
			
			new SlideAnimTask()
					.execute(new Integer[] {
							rightLayout.getLayoutParams().width, 30 });
			arrowReset = false; // 箭头待复位

			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.linearLayoutApplyPause: // 申请停单 按钮
				intent.setClass(PnetWorkformQueryBzActivity.this,
						PnetApplyPauseBzActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 231);
				break;
			case R.id.linearLayoutReportOrder: // 报竣
				intent.setClass(PnetWorkformQueryBzActivity.this,
						PnetReportOrderBzActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 233);
				break;
			case R.id.linearLayoutReplyOrder: // 回复业务流水号
				intent.setClass(PnetWorkformQueryBzActivity.this,
						PnetReplyOrderBzActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 232);
				break;
			case R.id.linearLayoutAcceptOrder: // 签收
				intent.setClass(PnetWorkformQueryBzActivity.this,
						PnetSignOrderBzActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 234);
				break;
			// Transfer adds two fixed extras on top of the shared ids.
			case R.id.zhuanpailayout:
				bundle.putSerializable("OrderClass", "10S");
				bundle.putSerializable("ServiceType", "SVC0056");
				Intent intent_zhuanpai = new Intent(PnetWorkformQueryBzActivity.this,ToSendActivity.class);
				intent_zhuanpai.putExtras(bundle);
				startActivityForResult(intent_zhuanpai,300);
				break;
			case R.id.linearLayoutCallPhone:// 打电话
				// ACTION_CALL dials straight away rather than opening the dialer, which requires
				// the CALL_PHONE permission.
				Intent call_intent = new Intent(Intent.ACTION_CALL);				
				call_intent.setData(Uri.parse("tel:" + workOrder.get("ContactTel")));
				startActivityForResult(call_intent, 235);
				break;
			}
		}
	};

	/**
	 * 初始化滑动布局
	 */
	private void initSlidingLayout() {

		DisplayMetrics dm = getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout
				.getLayoutParams();
		// The main layout fills the screen width, and the panel starts just past the right edge.
		// For example, a 1080 px screen with a 300 px panel gives leftMargin 1080 and rightMargin
		// -300; moveSlide(-300) then brings the panel to 780/0.
		params.width = dm.widthPixels;
		mainLayout.setLayoutParams(params);

		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rightLayout
				.getLayoutParams();
		rlp.leftMargin = dm.widthPixels;
		rlp.rightMargin = -rlp.width;
		rightLayout.setLayoutParams(rlp);
		Log.d(TAG, "right l.margin = " + rlp.leftMargin);
	}

	/**
	 * 提交输入结果时，进行相应的处理
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting closes the panel and resets paging but sends no request itself; the data
		// reloads only through the search button, refresh or onResume.
		this.closeSlideMenu();
		this.pageNum = 1;
		Log.e(TAG, queryText);
		searchView.requestFocus();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Stores every edit so that the next request uses the latest text; returning true marks
		// the change as handled.
		queryText = newText;
		Log.d(TAG, queryText);
		return true;
	}

	/**
	 * 实现回弹效果，关闭滑动菜单
	 */
	private void closeSlideMenu() {
		RelativeLayout.LayoutParams mLp = (RelativeLayout.LayoutParams) this.mainLayout
				.getLayoutParams();
		// Acts only when the panel is open; unlike the back key, it leaves arrowReset unchanged.
		if (mLp.leftMargin == 0) {
			// No Action
		} else if (mLp.leftMargin < 0) {
			this.arrowButton
					.setBackgroundResource(R.drawable.leftarrow);
			new SlideAnimTask().execute(new Integer[] {
					rightLayout.getLayoutParams().width, 30 });
		}
	}

	/**
	 * AsyncTask 管理一个后台活动且不需要操作线程和处理器。
	 *
	 */
	public class SlideAnimTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * 在后台执行
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			this.publishSteps(params);
			return null;
		}

		/**
		 * 执行在UI线程中，在调用publishProgress后执行
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			this.applySlideStep(values);
		}

		/**
		 * 发布动画步骤
		 * 
		 * @param params
		 */
		protected Void publishSteps(Integer... params) {
			if (params.length != 2) {
				Log.e(TAG, "error, params must have 2!");
			}
			// [距离,速度]<0表向右，[0，屏幕宽]
			int steps = (params[0] / Math.abs(params[1]));
			if (params[0] % Math.abs(params[1]) != 0) {
				++steps;
			}

			// Each progress entry carries distance, step and the 1-based step index.
			for (int i = 0; i < steps; i++) {
				// 滑动参数，方向，步骤
				this.publishProgress(new Integer[] { params[0], params[1],
						i + 1 });
			}
			return null;
		}

		/**
		 * 应用动画步骤
		 * 
		 * @param values
		 */
		protected void applySlideStep(Integer... values) {
			if (values.length != 3) {
				Log.e(TAG, "error, values must have 3!");
			}

			// The last step moves only what remains. Trace for distance 100, step -30: steps 1 to
			// 3 move -30 each (rest 70, 40, 10); step 4 has traveled 120, rest -20, so it moves
			// -(30-20) = -10, for a total of -100.
			int traveled = Math.abs(values[1]) * values[2]; // 步长*步数=已走
			int rest = values[0] - traveled; // 剩余=目标-已走
			int moveWidth = 0;
			if (values[1] < 0) { // 向左
				moveWidth = rest > 0 ? values[1] : -(Math.abs(values[1])
						- Math.abs(rest));
			} else { // 向右,
				moveWidth = rest > 0 ? values[1] : Math.abs(values[1])
						- Math.abs(rest);
			}
			
			moveSlide(moveWidth);
		}

	}

	/**
	 * 设置 listView's adapter
	 */
	private void setupAdapter() {
		
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		// Each refresh builds an empty adapter and gives it the handler and the gesture detector,
		// so row taps and row swipes reach this activity.
		adapter = new PnetWorkformQueryAdapter(this,
				PnetWorkformQueryBzActivity.this.app, list, handler, mGestureDetector);
		this.mListView.setAdapter(adapter);
		this.mListView.setDividerHeight(20);
		// Any old wait dialog is dismissed before a new one is shown, so only one stays on screen.
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
		this.loadingDialog = createLoadingDialog();
		this.loadingDialog.show();
		loadRemoteData();// 获取服务器上的数据
	}

	/**
	 * 远端获取维修工单列表数据
	 */
	private void loadRemoteData() {
		Log.d(TAG, "调用loadRemoteData, 获取服务器的数据");
		// Ignored while a request is in flight; the flag is cleared in submitCallRecord.
		if (!this.loadingInProgress) {
			setLoadingState(true);
			showLoading(true);
			JSONObject reqObj = new JSONObject();
			Map<String , Object> params = null;
			// 精确查询时的搜索内容、排序条件
			try {
				reqObj.put("username",  SessionManager.getInstance().getUsername());
				reqObj.put("jobId", SessionManager.getInstance().getCurrentJob().getJobId());
				reqObj.put("KeyWord", orderField);
				reqObj.put("Direction", orderDirection);  //控制升序或者降序
				reqObj.put("PageNum", pageNum);
				// Fixed page size of 10, so page 3 covers rows 21 to 30 of the server's ordering.
				reqObj.put("pageSize", 10);
				reqObj.put("SearchType", searchType);
				reqObj.put("SearchValue", queryText);
				reqObj.put("ServiceType", "SVC0047");				
				// The request JSON is turned into signed parameters by RequestBuilder.
				params = RequestBuilder.createSignedParams("http://203.0.113.82:8080/MOBILE/api/client/xj/bz/workorder/pnet/page", reqObj);
			} catch (JSONException e) {
				e.printStackTrace();
				setLoadingState(false);
				showLoading(false);
			}
			Log.e(TAG, "请求参数json:" + reqObj.toString());
			// Whatever the outcome, the response goes to listCallback.
			query.ajax("http://203.0.113.82:8080/MOBILE/api/client/xj/bz/workorder/pnet/page", params, JSONObject.class,listCallback);
		}
	}

	/**
	 * initialize the ordering options.
	 */
	private void initOrderByPopup() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View oPopWindowView = layoutInflater.inflate(
				R.layout.orderby_list_popupwindow_pnet, null);

		// 找到布局中的资源控件。
		setupSortButtons(oPopWindowView);

		// 设置popwindow
		this.oPopWindow = new PopupWindow(oPopWindowView);
		this.oPopWindow.setFocusable(true);

		// 获取屏幕的分辨率
		oPopWindowView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.oPopWindow.setWidth(oPopWindowView.getMeasuredWidth());
		this.oPopWindow.setHeight(oPopWindowView.getMeasuredHeight());
		// A background drawable set together with outside-touchable lets a tap outside the popup
		// dismiss it.
		this.oPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank));
		
		// click whole area outside of the popup window, then popup windows will be hidden.
		this.oPopWindow.setOutsideTouchable(true);
	}
	
	/**
	 * initialize the searching options.
	 */
	private void initSearchPopup() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// 加载资源文件。
		View sPopWindowView = layoutInflater.inflate(
				R.layout.search_list_popupwindow_pnet, null);
		
		// 找到布局中的资源控件。
		setupSearchTypeButtons(sPopWindowView);

		// 设置popwindow
		this.sPopWindow = new PopupWindow(sPopWindowView);
		this.sPopWindow.setFocusable(true);

		// 获取屏幕的分辨率
		sPopWindowView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.sPopWindow.setWidth(sPopWindowView.getMeasuredWidth());
		this.sPopWindow.setHeight(sPopWindowView.getMeasuredHeight());
		this.sPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank));
		
		// click whole area outside of the popup window, then popup windows will be hidden.
		this.sPopWindow.setOutsideTouchable(true);
	}

	/**
	 * @param contentView
	 */
	private void setupSortButtons(final View contentView) {
		final ImageButton ascBtn = (ImageButton) contentView.findViewById(R.id.accept_time_acs);
		final ImageButton descBtn = (ImageButton) contentView.findViewById(R.id.accept_time_desc);
		
		//默认:null + 不可点状态；不能设置默认按钮是否可点击，只能将id+状态存内存
		sortState = ascBtn.getId()+",DESC";
		this.sortClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the query box without submitting it, then closes the panel before the
				// list reloads.
				searchView.setQuery("", false);
				closeSlideMenu(); //close sliding first

				if(sortState == null || "".equals(sortState)) {}
				else {
					// Restores the unselected icon of the previous choice: a stored "ASC" belongs
					// to descBtn, so it gets desc_unselected; "DESC" belongs to ascBtn and gets
					// asc_unselected.
					ImageButton btn = (ImageButton) contentView.findViewById(Integer.parseInt(sortState.split(",")[0]));
					if("ASC".equals(sortState.split(",")[1])) {
						btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.desc_unselected));
					}else{
						btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.asc_unselected));
					}
					btn = null;
				}
				
				// descBtn requests ASC and ascBtn requests DESC; the direction is set before
				// refreshList because the request reads it immediately.
				if(view.getId() == descBtn.getId()) {
					orderField = "CreateDate";  //选中的字段名
					orderDirection = "ASC";
					refreshList();
					
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.desc_selected)); //选中的图标
					// Tapping descBtn stores "<descBtn id>,ASC", so the next click resets that
					// button to desc_unselected.
					sortState = view.getId()+",ASC"; //sortState = 图标id,排序状态 == 图标背景 ， 排序字段 == refreshList
				} else if(view.getId() == ascBtn.getId()){
					orderField = "CreateDate";  //选中的字段名
					orderDirection = "DESC";
					refreshList();
					
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.asc_selected)); //选中的图标
					sortState = view.getId()+",DESC"; //sortState = 图标id,排序状态 == 图标背景 ， 排序字段 == refreshList
				}
				oPopWindow.dismiss();
			}
		};
		descBtn.setOnClickListener(sortClickListener);
		ascBtn.setOnClickListener(sortClickListener);
	}

	private void setupSearchTypeButtons(final View contentView) {
		final ImageButton workOrderCodeBtn = (ImageButton) contentView.findViewById(R.id.work_order_code);

		// default
		searchTypeSelectedId  = workOrderCodeBtn.getId();
		this.searchTypeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchView.setQuery("", false);
				closeSlideMenu(); //close sliding first
				//重置
				if(-1 < searchTypeSelectedId) {
					ImageButton btn = (ImageButton) contentView.findViewById(searchTypeSelectedId);
					btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.singleselect));
					btn = null;
				}
				
				searchTypeSelectedId = view.getId(); //当前选择的类型id
				if (view.getId() == workOrderCodeBtn.getId()) {
					// Sets the search type without reloading; the new type is used by the next
					// request.
					searchType = getResources().getStringArray(R.array.searchTypeValue_Pnet)[0]; 
					workOrderCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.singleselected));
					hideIM(contentView);
				} 
				sPopWindow.dismiss();
			}
		};

		workOrderCodeBtn.setOnClickListener(searchTypeClickListener);
	}

}
