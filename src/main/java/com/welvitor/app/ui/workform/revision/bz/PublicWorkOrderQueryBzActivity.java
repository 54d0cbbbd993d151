/*
 * Lists public fault work orders fetched a page at a time from the server. The user can sort them
 * by first-deal time, filter the loaded rows locally, and open a right-hand action panel for the
 * selected row. Requests go out through loadRemoteData and come back through ajaxCallback into
 * submitCallRecord, whose result handler adds rows to workOrderAdapter and to workOrderData, the
 * list that local search filters. The action panel is shown by sliding mainLayout and rightPanel
 * together through their margins, either following a drag (dragPanel, settlePanel) or step by step
 * through PanelAnimator. Arrow taps in a row reach ActivityHandler from the adapter and record
 * which row the panel actions apply to.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.adapter.list.query.WorkformQueryBzAdapter;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.publiccontrol.ReportOrderActivity;
import com.welvitor.app_hn.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi" })
public class PublicWorkOrderQueryBzActivity extends BaseActivity implements
		OnGestureListener, OnTouchListener, OnQueryTextListener {
	// True only while a footer-triggered next page is in flight; appendWorkOrders then adds to the
	// current adapter instead of replacing it.
	private boolean isLoadingMore;

	private Dialog loadingDialog;
	private Resources resources;
	private AjaxCallback<JSONObject> ajaxCallback;
	private ListView listView;
	private LinearLayout footerLayout;
	private TextView footerText;
	private LinearLayout loadingView;

	private WorkformQueryBzAdapter workOrderAdapter;

	private RelativeLayout mainLayout;
	private GestureDetector gestureDetector;

	private LinearLayout rightPanel;
	private LinearLayout reserveLayout; // 预约
	private LinearLayout changeAppointLayout; // 修改预约时间

	// Pixels the panel moves per PanelAnimator step; the sign of the step passed to the animator
	// picks the direction.
	private static final int moveOffset = 30;
	private boolean isScrolling = false;
	// Horizontal distance accumulated since the current touch went down; positive values mean the
	// finger moved left.
	private int scrollDistance = 0;
	// Sign of mainLayout's left margin at touch down: 1 when shifted right, -1 when shifted left
	// (panel showing), 0 at rest.
	private int scrollDirection = 0;
	// False once the panel was closed after an action or back press, so the next movePanel
	// restores currentButton's arrow drawable.
	private boolean arrowNeedsReset = true;

	// Guards loadRemoteData so only one page request runs at a time; cleared after each response.
	private boolean isRequesting = false;
	private boolean isRefreshing = false;

	private Button currentButton;

	private LinearLayout acceptOrderLayout = null; // 受理
	private LinearLayout replyOrderLayout = null; // 回复
	private LinearLayout callPhoneLayout = null; // 呼叫客户
	private LinearLayout spareLayout = null;

	// Sort field and sort order of the last request, sent as KeyWord and Direction; refresh and
	// the footer reuse them.
	private String keyWord;
	private String direction;

	// List position of the row whose arrow was last tapped, counting the search header;
	// itemActionListener reads the work order there.
	private int selectedPosition;

	// Rows shown versus the server's total; the footer asks for more only while loadedCount is
	// below a non-zero totalCount.
	private long loadedCount = 0;
	private long totalCount = 0;

	private Button lastButton = null; // 前一次选择的条目
	private Button selectedButton = null; // 当前选择的条目
	// Counts changes of selected position; from the second one on, movePanel restores lastButton's
	// arrow.
	private int selectionCount = 0;
	private int lastPosition = -1;

	// Every row loaded since the first page, in arrival order; local search filters this list
	// rather than the adapter's contents.
	private List<Map<String, String>> workOrderData = new ArrayList<Map<String, String>>();

	private ImageView orderByButton; // 排序
	private ImageView searchByButton; // 过滤
	private SearchView searchView;

	private PopupWindow orderByPopup;
	private PopupWindow searchPopup;

	private static final int PAGE_SIZE=10;
	
	// One-based page to request next; it advances only when a page returns rows, and is reset to 1
	// before a fresh load.
	private int pageIndex=1; 
	
	// 点击过滤按钮搜索相供的过滤条件
	View.OnClickListener searchTypeListener = null;
	View.OnClickListener emptyClickListener = null;
	// searchview表示的搜索内容
	private String searchType;
	private String searchText = "";
	// View id of the highlighted filter button in the search popup, so its background can be reset
	// when another is chosen.
	private int searchTypeViewId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_pnet_workform_public_query_bz);

		resources = getResources();

		// actionbar初始化
		setupActionBar("故障待办(公有)", true, true);

		ImageButton rightBtn = (ImageButton) getActionBar().getCustomView()
				.findViewById(R.id.right_btn);
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		// The callback and views must exist before reloadList, which builds the adapter with
		// gestureDetector and sends the first request.
		initAjaxCallback();
		initViews();

		// 排序popupwindow
		initOrderByPopup();
		initSearchPopup();

		// First load sorts by FirstDealTime ascending while pageIndex is still 1.
		reloadList("FirstDealTime", "ASC");
	}

	/**
	 * 重新初始化列表
	 * 
	 * @param sortField
	 * @param sort
	 */
	private void reloadList(final String sortField, final String sort) {
		// An empty adapter is attached at once so old rows disappear while the request runs; on
		// success appendWorkOrders replaces it again because isLoadingMore is false.
		List<Map<String, String>> workOrders = new ArrayList<Map<String, String>>();

		workOrderAdapter = new WorkformQueryBzAdapter(this, app, workOrders,
				handler, gestureDetector);
		listView.setAdapter(workOrderAdapter);

		loadingDialog = createLoadingDialog();
		loadingDialog.show();

		loadRemoteData(sortField, sort);
	}

	private void initAjaxCallback() {

		// Every response, success or failure, goes through submitCallRecord and then closes the
		// loading dialog if it is still showing.
		ajaxCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				submitResponse(url, json, status);
			}

			public void submitResponse(String url, JSONObject result,
					AjaxStatus status) {
				submitCallRecord(url, result, status);
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
			}
		};
	}

	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
        // ResultHandler chooses between onSuccess and onResultError; LoginCheckCallback below
        // passes it the response.
        ResultHandler handler = new ResultHandler(app) {
            @Override
            protected void onException(Exception e) {
                super.onException(e);
            }

            @Override
            protected void onResultError(int errorCode, String errorMessage) {
                super.onResultError(errorCode, errorMessage);
                // If work-order list was not loaded correctly,
				// then the footer can only prompt "load more" and doing nothing else.
                workOrderAdapter.clearItems();
                footerText.setText("更多");
            }

            @Override
            protected void onSuccess(JSONObject resultData) throws Exception {
            	Log.e("返回数据", resultData.toString());
            	JSONArray workOrderArray = resultData.optJSONArray("WorkOrderList");
            	// A missing WorkOrderList is treated the same as an empty one.
            	int len = workOrderArray == null ? 0 : workOrderArray.length();
            	if (workOrderArray != null && len != 0) {
            		// pageIndex now names the next page; reaching 2 means page 1 just arrived, so
            		// earlier rows in workOrderData are dropped first. Example: refresh sets
            		// pageIndex to 1, ten rows arrive, it becomes 2 and old data is cleared; a
            		// later footer load moves it to 3 and keeps everything.
            		pageIndex++;
            		if (pageIndex==2) {
					   workOrderData.clear();
					}
    				List<Map<String, String>> faultData = new ArrayList<Map<String, String>>(
    						len);
    				for (int i = 0; i < len; i++) {
						JSONObject row = workOrderArray.getJSONObject(i);
						
						// Each row is flattened into a string map with these keys; absent fields
						// become empty strings.
						Map<String, String> map = new HashMap<String, String>();
						map.put("WorkOrderID", row.optString("WorkOrderID", ""));
						map.put("WorkOrderCode", row.optString("WorkOrderCode", ""));
						map.put("ProfType", row.optString("ProfType", ""));
						map.put("AccNbr", row.optString("AccNbr", ""));
						map.put("FaultPhenomenaComment", row.optString("FaultPhenomenaComment", ""));
						map.put("OrderTitle", row.optString("OrderTitle", ""));
						map.put("FirstDealTime", row.optString("FirstDealTime", ""));
						map.put("ContactName", row.optString("ContactName", ""));
						map.put("ContactTel", row.optString("ContactTel", ""));
						map.put("AlertState", row.optString("AlertState", ""));
						
						faultData.add(map);
						workOrderData.add(map);
    				}
                    appendWorkOrders(faultData);
				} else if (pageIndex == 1) {
					workOrderData.clear();
					workOrderAdapter.clearItems();
				}
            	
                // The count is clamped so the footer never shows more loaded than the total, e.g.
                // 10 rows against a totalCount of 7 reads 7/7.
                loadedCount = workOrderAdapter.getCount();

                // 总数
                totalCount = resultData.optLong("totalCount", 0);
                if (loadedCount > totalCount)
                    loadedCount = totalCount;

                footerText.setText("当前(" + loadedCount + "/"
                        + totalCount + ") 更多");

            }
        };


        LoginCheckCallback callback = new LoginCheckCallback(
                PublicWorkOrderQueryBzActivity.this) {
            @Override
            protected void handleError(String url, JSONObject json,
                    AjaxStatus status) {
                super.handleError(url, json, status);
            }
        };

        callback.handleResponse(url, json, status, handler);

        // Releasing the request guard lets the next loadRemoteData call go out;
        // setLoadingVisible(false) restores the footer text and dismisses the dialog.
        setRequesting(false);
        // hid loading
        setLoadingVisible(false);

        // These flags are cleared only after handleResponse, because appendWorkOrders reads
        // isLoadingMore while the success handler runs.
        if (isLoadingMore) {
            isLoadingMore = false;
        }
        if (isRefreshing) {
            isRefreshing = false;
        }

    }


	private void initViews() {
		listView = (ListView) this.findViewById(R.id.listViewWorkOrder);

		// 列表页脚初始化
		footerLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		footerText = (TextView) footerLayout.findViewById(R.id.tv_msg);
		loadingView = (LinearLayout) footerLayout.findViewById(R.id.loading);
		// Footer and header are added here, before reloadList attaches the first adapter.
		listView.addFooterView(footerLayout);

		// 列表Header初始化
		initSearchHeader();

		footerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is requested once every row is loaded or the total is still zero;
				// isLoadingMore makes the response append to the current adapter.
				loadingDialog = createLoadingDialog();
				if (loadedCount < totalCount && totalCount != 0) {
					loadingDialog.show();
					isLoadingMore = true;
					Log.i("PublicWorkOrderQueryBzActivity",
							"list_footer clicked. loadRemoteData request.");
					loadRemoteData(keyWord, direction);

					hideFooterText();
				}
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Maps the remembered list position to a child index among the visible rows;
				// getChildAt returns null when that row is scrolled off, and the arrow reset is
				// then skipped.
				int index = selectedPosition - listView.getFirstVisiblePosition();
				View arrowRow = listView.getChildAt(index);
				Button nextArrow = arrowRow == null ? null : (Button) arrowRow.findViewWithTag("1");

				LayoutParams lp = (LayoutParams) mainLayout.getLayoutParams();
				// A negative left margin means the panel is open; tapping any row slides it closed
				// by the panel width and re-enables row detail.
				if (lp.leftMargin < 0) {
					new PanelAnimator()
							.execute(new Integer[] { rightPanel
									.getLayoutParams().width, moveOffset });
				
					if (nextArrow != null) {
						nextArrow.setBackgroundResource(R.drawable.arrow2);
					}
					workOrderAdapter.setToggled(false);
					workOrderAdapter.setDetailEnabled(true);
					
				}
			}

		});

		rightPanel = (LinearLayout) this.findViewById(io.dcloud.R.id.rightLayout);
		mainLayout = (RelativeLayout) this.findViewById(R.id.mainLayout);
		acceptOrderLayout = (LinearLayout) this.findViewById(R.id.linearLayoutAcceptOrder);
		replyOrderLayout = (LinearLayout) this.findViewById(R.id.linearLayoutReplyOrder);
		callPhoneLayout = (LinearLayout) this.findViewById(R.id.linearLayoutCallPhone);
		reserveLayout = (LinearLayout) this.findViewById(R.id.linearLayoutWorkOrderReserve);
		changeAppointLayout = (LinearLayout) this.findViewById(R.id.linearLayoutWorkOrderChangeAppoint);
		// Both the content and the panel send touches to onTouch, which drives the drag gesture.
		rightPanel.setOnTouchListener(this);
		mainLayout.setOnTouchListener(this);

		// 回复 受理 呼叫 点击事件处理
		callPhoneLayout.setOnClickListener(itemActionListener);
		acceptOrderLayout.setOnClickListener(itemActionListener);
		replyOrderLayout.setOnClickListener(itemActionListener);

		reserveLayout.setOnClickListener(itemActionListener);
		// Only call and accept stay visible; reply, reserve and change-appointment are hidden,
		// though reserve keeps its listener.
		replyOrderLayout.setVisibility(View.GONE);
		changeAppointLayout.setVisibility(View.GONE);
		reserveLayout.setVisibility(View.GONE);

		
		// The activity is its own gesture listener; long press is off so a held finger still
		// produces scroll events.
		gestureDetector = new GestureDetector(this);
		gestureDetector.setIsLongpressEnabled(false);

		// Runs last because it needs mainLayout and rightPanel, found above.
		initPanelLayout();
	}

	private void initOrderByPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.orderby_list_popupwindow, null);
		bindSortRadio(view);

		orderByPopup = new PopupWindow(view);
		orderByPopup.setFocusable(true);

		// Measuring with UNSPECIFIED sizes the popup to its content's natural width and height.
		view.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int screenWidth = outMetrics.widthPixels;
		orderByPopup.setWidth(view.getMeasuredWidth());
		orderByPopup.setHeight(view.getMeasuredHeight());
		orderByPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		// Focusable and outside-touchable with a background set, so a tap outside closes the
		// popup.
		orderByPopup.setOutsideTouchable(true);

	}

	// 过滤popupwindow
	private void initSearchPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.search_list_popupwindow, null);
		bindSearchTypeButtons(view);

		searchPopup = new PopupWindow(view);
		searchPopup.setFocusable(true);

		view.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int screenWidth = outMetrics.widthPixels;
		searchPopup.setWidth(view.getMeasuredWidth());
		searchPopup.setHeight(view.getMeasuredHeight());
		searchPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg_left));
		searchPopup.setOutsideTouchable(true);
	}

	// 排序选择顺序
	private void bindSortRadio(View popupView) {
		RadioGroup rg = (RadioGroup) popupView.findViewById(R.id.orderby_rg);
		OnCheckedChangeListener listener = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Resetting pageIndex makes the reload fetch page 1, so the response clears
				// earlier rows; any checked id other than accepttime_rb_down sorts ascending.
				pageIndex = 1;
				closeRightPanel();
				reloadList("FirstDealTime", checkedId == R.id.accepttime_rb_down ? "DESC" : "ASC");
				orderByPopup.dismiss();
			}
		};
		rg.setOnCheckedChangeListener(listener);
	}

	// 绑定搜索类型按钮
	private void bindSearchTypeButtons(final View popupView) {
		final ImageButton busiButton = (ImageButton) popupView
				.findViewById(R.id.busi_nbr);
		final ImageButton orderButton = (ImageButton) popupView

		.findViewById(R.id.work_order_code);

		// The business-number button starts as the remembered selection, matching the default
		// searchType set in initSearchHeader.
		searchTypeViewId = busiButton.getId();

		searchTypeListener = new OnClickListener() {

			@Override
			public void onClick(final View v) {
				searchView.setQuery("", false);
				closeRightPanel();

				// Restores the previously highlighted button before marking the new one.
				if (-1 < searchTypeViewId) {
					ImageButton preButton = (ImageButton) popupView
							.findViewById(searchTypeViewId);
					preButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.singleselect));
				}

				searchTypeViewId = v.getId();
				// Business number maps to entry 0 of searchTypeValue_Bz and work order code to
				// entry 2; entry 1 is not used here.
				if (v.getId() == busiButton.getId()) {
					searchType = getResources().getStringArray(
							R.array.searchTypeValue_Bz)[0];
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.singleselected));
				} else if (v.getId() == orderButton.getId()) {
					searchType = getResources().getStringArray(
							R.array.searchTypeValue_Bz)[2];
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.singleselected));
					hideIM(popupView);
				}
				searchPopup.dismiss();

			}
		};
		busiButton.setOnClickListener(searchTypeListener);
		orderButton.setOnClickListener(searchTypeListener);

	}

	// Outside a load-more, a fresh adapter replaces the current one, so a first page or refresh
	// shows only the new rows.
	private void appendWorkOrders(List<Map<String, String>> workOrders) {
		if (!isLoadingMore) {
			createAdapter();
			attachAdapter();
		}
		workOrderAdapter.addItems(workOrders);
	}

	private void createAdapter() {
		List<Map<String, String>> workOrders = new ArrayList<Map<String, String>>();
		workOrderAdapter = new WorkformQueryBzAdapter(this, app, workOrders,
				handler, gestureDetector);
	}

	private void attachAdapter() {
		listView.setAdapter(workOrderAdapter);
	}

	// Adapters receive this handler to report arrow taps; it holds the activity weakly so queued
	// messages do not keep a finished activity reachable.
	private ActivityHandler handler = new ActivityHandler(
			PublicWorkOrderQueryBzActivity.this);

	private void initSearchHeader() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.searchview, null);
		listView.addHeaderView(view);

		searchView = (SearchView) view.findViewById(R.id.srv1);
		orderByButton = (ImageView) view.findViewById(R.id.img_btn); // 排序
		searchByButton = (ImageView) view.findViewById(R.id.searchby_img_btn);

		// 设置searchview
		listView.setTextFilterEnabled(true);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint("请输入查询内容");

		// 获取搜索类型资源数组并选择默认的搜索类型
		String[] resArray = getResources().getStringArray(
				R.array.searchTypeValue_Bz);
		// Entry 0 of the search type array is the default, matching the business-number button
		// highlighted in bindSearchTypeButtons.
		searchType = resArray[0];

		Log.e("PublicWorkOrderQueryBzActivity", "默认的搜索：" + searchType);

		orderByButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same button toggles the popup open and closed.
				if (orderByPopup != null && orderByPopup.isShowing()) {
					Log.i("PublicWorkOrderQueryBzActivity",
							"oPopWindow is about to dismiss.");
					orderByPopup.dismiss();

				} else {
					orderByPopup.showAsDropDown(v);
				}
			}
		});

		searchByButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchPopup != null && searchPopup.isShowing()) {
					Log.i("PublicWorkOrderQueryBzActivity",
							"sPopWindow is about to dismiss.");
					searchPopup.dismiss();
				} else {
					searchPopup.showAsDropDown(v);
				}
			}
		});

	}

	// 加载数据，并解析后显示
	private void loadRemoteData(String keyWord, String direction) {
		Log.d("PublicWorkOrderQueryBzActivity", "调用loadRemoteData, 获取服务器的数据");

		// Saved even when a request is already running, so the next refresh or footer load uses
		// the latest sort.
		this.keyWord = keyWord;
		this.direction = direction;

		// start get order list
		if (!isRequesting) {
			setRequesting(true);
			setLoadingVisible(true);

			String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/bz/faultorder/public/page";
			// POST请求参数
			Map<String, Object> params = null;
			// The body carries the session's user and job, the sort field and order, and the
			// one-based page with a fixed size of ten; RequestBuilder turns it into signed POST
			// parameters.
			JSONObject paramsJson = new JSONObject();
			try {
				paramsJson.put("username", SessionManager.getInstance().getUsername());
	        	paramsJson.put("jobId", SessionManager.getInstance().getCurrentJob().getJobId());
	        	
				paramsJson.put("KeyWord", this.keyWord);
				paramsJson.put("Direction", this.direction);
				paramsJson.put("pageIndex", this.pageIndex);
				paramsJson.put("pageSize", PAGE_SIZE);
				
				params = RequestBuilder.createSignedParams(url, paramsJson);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			query.ajax(url, params, JSONObject.class, ajaxCallback);
		}
	}

	private Dialog createLoadingDialog() {
		DialogFactory df = new DialogFactory();
		Dialog dialog = df.createWaitDialog(this, resources.getString(R.string.loading_and_wait));
		// Cancelling the dialog aborts the shared ajaxCallback, which serves every request of this
		// screen.
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				ajaxCallback.abort();
				dialogInterface.dismiss();
			}
		});

		return dialog;
	}

	private synchronized void setRequesting(boolean requesting) {
		isRequesting = requesting;
	}

	private void hideFooterText() {
		footerText.setVisibility(View.GONE);
	}

	private void showFooterText() {
		footerText.setVisibility(View.VISIBLE);
	}

	// Footer text and loading indicator swap: while loading the text hides and the dialog shows,
	// created on demand if none exists yet.
	private void setLoadingVisible(boolean visible) {
		if (visible) {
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

	// Page 1 is requested with the last sort; since isLoadingMore is false, the response replaces
	// the adapter.
	private void refresh() {
		closeRightPanel();
		isRefreshing = true;
		pageIndex = 1;
		loadRemoteData(keyWord, direction);
	}

	// Only an open panel (negative margin) is animated back by the full panel width; a zero or
	// positive margin is left alone.
	private void closeRightPanel() {
		LayoutParams lp = (LayoutParams) mainLayout.getLayoutParams();
		if (lp.leftMargin == 0)
			return;

		if (lp.leftMargin < 0) {
			new PanelAnimator().execute(new Integer[] {
					rightPanel.getLayoutParams().width, moveOffset });
		}
	}

	// 页面返回
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results for request codes 232 and 235 reload the list only when the other screen reports
		// ToggleState.ENABLED; 235 is the accept screen started by itemActionListener.
		if (232 == requestCode) {
			if (resultCode == BaseConstants.ToggleState.ENABLED.intValue()) {
				refresh();
			}
		} else if (235 == requestCode
				&& resultCode == BaseConstants.ToggleState.ENABLED.intValue()) {
			refresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// When a drag ends, settlePanel snaps the panel fully open or closed; the event still
		// reaches the gesture detector.
		if (MotionEvent.ACTION_UP == event.getAction() && isScrolling) {

			settlePanel();
		}

		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {

		// Each new touch starts a fresh drag: the distance resets and the direction comes from the
		// current margin.
		isScrolling = false;
		scrollDistance = 0;
		scrollDirection = 0;

		LayoutParams lp = (LayoutParams) mainLayout.getLayoutParams();

		if (lp.leftMargin > 0) {
			scrollDirection = 1; // right
		} else if (lp.leftMargin < 0) {
			scrollDirection = -1; // left
		}

		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings are not handled; the ACTION_UP check in onTouch settles the panel instead.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		dragPanel(distanceX);

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		// A tap on the content or panel toggles it: an open panel slides right by its width, a
		// closed one slides left by it.
		LayoutParams lp = (LayoutParams) mainLayout.getLayoutParams();

		if (lp.leftMargin < 0) {
			new PanelAnimator().execute(new Integer[] {
					rightPanel.getLayoutParams().width, moveOffset });
		} else {
			new PanelAnimator().execute(new Integer[] {
					rightPanel.getLayoutParams().width, -moveOffset });
		}

		return true;
	}

	private void movePanel(int offset) {

		// Before any shift, arrows left highlighted by an earlier selection are restored to the
		// plain drawable.
		if (!arrowNeedsReset) {
			currentButton.setBackgroundResource(R.drawable.arrow2);
			arrowNeedsReset = true;
		}

		if (selectionCount > 1) {
			lastButton.setBackgroundResource(R.drawable.arrow2);
		}

		RelativeLayout.LayoutParams lp = (LayoutParams) mainLayout
				.getLayoutParams();
		// Both margins move by the same amount so the content keeps its width; a negative offset
		// slides content left, bringing the panel on screen.
		lp.leftMargin += offset;
		lp.rightMargin -= offset;

		mainLayout.setLayoutParams(lp);

		RelativeLayout.LayoutParams rlp = (LayoutParams) rightPanel
				.getLayoutParams();
		// The panel moves in step with the content, so it stays against the content's right edge.
		rlp.leftMargin += offset;
		rlp.rightMargin -= offset;

		rightPanel.setLayoutParams(rlp);
	}

	// Slides the panel by a total distance in signed steps: doInBackground only publishes one
	// progress per step, and onProgressUpdate does each move on the UI thread.
	public class PanelAnimator extends AsyncTask<Integer, Integer, Void> {

		protected Void computeSteps(Integer... params) {

			if (params.length != 2)
				Log.e("PublicWorkOrderQueryBzActivity",
						"error, params must have 2!");

			// Steps is distance divided by step size, rounded up: 100 pixels at 30 per step gives
			// 3 plus 1, so 4 steps.
			int steps = params[0] / Math.abs(params[1]);
			if (params[0] % Math.abs(params[1]) != 0)
				++steps;

			for (int i = 0; i < steps; ++i) {
				publishProgress(params[0], params[1], i + 1);
			}

			return null;
		}

		protected void movePanelStep(Integer... values) {
			if (values.length != 3)
				Log.e("PublicWorkOrderQueryBzActivity",
						"error, values must have 3!");

			// Values are total distance, signed step and step number; the distance still left
			// after this step decides whether a full step or the leftover is moved.
			int moved = Math.abs(values[1]) * values[2];
			int distance = values[0] - moved; // 剩下的距离
			int offset = 1; // 移动方向

			if (values[1] < 0) // move in left direction
			{
				// Example with distance 100 and step -30: steps 1 to 3 leave 70, 40 and 10, so
				// each moves -30; step 4 leaves -20 and moves -(30-20) = -10, ending exactly 100
				// pixels left. A remainder of exactly 0 moves a full step.
				if (distance > 0) {
					offset = values[1];
				} else {
					int stepLength = Math.abs(values[1]);
					offset = -(stepLength - Math.abs(distance));
				}
			} else // move in right direction
			{
				if (distance > 0) {
					offset = values[1];
				} else {
					int stepLength = Math.abs(values[1]);
					offset = stepLength - Math.abs(distance);
				}
			}

			movePanel(offset);
		}

		@Override
		protected Void doInBackground(Integer... params) {

			return computeSteps(params);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			movePanelStep(values);
		}
	}

	private void dragPanel(float distance) {
		isScrolling = true;
		// GestureDetector's distanceX is positive when the finger moves left, so the running total
		// grows as the user drags the content left to open the panel.
		scrollDistance = (int) (scrollDistance + distance);

		RelativeLayout.LayoutParams lp = (LayoutParams) mainLayout
				.getLayoutParams();
		RelativeLayout.LayoutParams rlp = (LayoutParams) rightPanel
				.getLayoutParams();
		int range = 0;

		if (scrollDistance > 0)
		{
			if (lp.leftMargin <= 0)
			{

				// A leftward drag that began with the content shifted right is ignored.
				if (scrollDirection > 0)
					return;
				// Range is the part of the panel still hidden; e.g. width 300 and margin -100
				// allow at most 200 more.
				range = rlp.width - Math.abs(lp.leftMargin); // 让位置不能超出滑动范围
			} else if (lp.leftMargin > 0)
			{
				range = lp.leftMargin;
			}

			if (scrollDistance >= range) {
				scrollDistance = range;
			}
		} else if (scrollDistance < 0)
		{
			// Dragging right can only close what is open: with the panel closed, range stays 0 and
			// the distance clamps to 0, so nothing moves.
			if (lp.leftMargin < 0) {
				range = Math.abs(lp.leftMargin);
			}

			if (scrollDistance <= -range) {
				scrollDistance = -range;
			}
		}

		if (scrollDistance != 0) {
			// Content moves opposite to scrollDistance, so a positive total shifts it left.
			movePanel(-scrollDistance);
		}
	}

	private void settlePanel() {
		RelativeLayout.LayoutParams lp = (LayoutParams) mainLayout
				.getLayoutParams();

		// More than half open finishes opening, otherwise it closes: width 300 and margin -200
		// animate the remaining 100 left in steps of 30, 30, 30 and 10; margin -100 animates 100
		// back to the right.
		if (lp.leftMargin < 0) {
			if (Math.abs(lp.leftMargin) > rightPanel.getLayoutParams().width / 2) {
				new PanelAnimator()
						.execute(new Integer[] {
								rightPanel.getLayoutParams().width
										- Math.abs(lp.leftMargin), -moveOffset });
			} else {
				new PanelAnimator().execute(new Integer[] {
						Math.abs(lp.leftMargin), moveOffset });
			}
		}
	}

	private void initPanelLayout() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		LayoutParams lp = (LayoutParams) mainLayout.getLayoutParams();
		// Content is pinned to the screen width and the panel is parked just past the right edge,
		// its right margin negative by its own width, so a closed panel is fully off screen.
		lp.width = dm.widthPixels;
		mainLayout.setLayoutParams(lp);

		LayoutParams rlp = (LayoutParams) rightPanel.getLayoutParams();
		rlp.leftMargin = dm.widthPixels;
		rlp.rightMargin = -rlp.width;

		rightPanel.setLayoutParams(rlp);

		Log.d("PublicWorkOrderQueryBzActivity", "right l.margin = "
				+ rlp.leftMargin);
	}

	// Messages whose what is 1 report a tapped arrow, with arg1 as the row and obj as its button;
	// other codes only reach the base handler.
	private static class ActivityHandler extends Handler {

		private final WeakReference<PublicWorkOrderQueryBzActivity> activityRef;

		public ActivityHandler(PublicWorkOrderQueryBzActivity activity) {
			activityRef = new WeakReference<PublicWorkOrderQueryBzActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PublicWorkOrderQueryBzActivity activity = activityRef.get();
			if (activity != null && msg.what == 1) {

				// Adding one accounts for the search header at list position 0, since
				// itemActionListener reads the item through listView.getAdapter(), whose positions
				// include headers.
				activity.selectedPosition = (msg.arg1 + 1);

				activity.workOrderAdapter.setDetailEnabled(false);

				activity.currentButton = (Button) msg.obj;

				// A repeat tap on the same row leaves lastButton, selectedButton and
				// selectionCount unchanged.
				if (activity.lastPosition != activity.selectedPosition) {

					activity.lastPosition = activity.selectedPosition;

					activity.lastButton = activity.selectedButton; // 保存前一次选择
					activity.selectedButton = activity.currentButton;
					activity.selectionCount++;
				}

				// A tap that lands during a drag settles the panel instead of leaving it half
				// open.
				if (activity.isScrolling) {// 箭头条目被静止点击
					activity.settlePanel();
				}
			}
			super.handleMessage(msg);
		}

	}

	// 点击条目弹出项
	private OnClickListener itemActionListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Every action works on the row at selectedPosition, passes its WorkOrderID and
			// WorkOrderCode, and starts closing the panel first.
			Bundle bundle = new Bundle();
			ListAdapter adapter = PublicWorkOrderQueryBzActivity.this.listView
					.getAdapter();
			Map<?, ?> workOrder = (Map<?, ?>) adapter
					.getItem(selectedPosition);

			bundle.putSerializable("WorkOrderID", (Serializable) workOrder.get("WorkOrderID"));
			bundle.putSerializable("WorkOrderCode", (Serializable) workOrder.get("WorkOrderCode"));

			new PanelAnimator()
					.execute(new Integer[] {
							rightPanel.getLayoutParams().width, moveOffset });
			// Tells the next movePanel to restore the tapped row's arrow.
			arrowNeedsReset = false;

			switch (view.getId()) {
			case R.id.linearLayoutCallPhone: // 呼叫客户

				// Dials ContactTel directly; ACTION_CALL needs the CALL_PHONE permission.
				Intent intentPhone = new Intent(Intent.ACTION_CALL);
				intentPhone.setData(Uri.parse("tel:"+(String)workOrder.get("ContactTel")));
				startActivityForResult(intentPhone, 236);
				break;
			case R.id.linearLayoutAcceptOrder: // 受理

				Intent acceptIntent = new Intent(
						PublicWorkOrderQueryBzActivity.this,
						AcceptOrderFaultBzActivity.class);
				acceptIntent.putExtras(bundle);
				// Code 235 is the one onActivityResult answers with a refresh.
				startActivityForResult(acceptIntent, 235);
				break;
			case R.id.linearLayoutWorkOrderReserve:

                Intent intentReserve = new Intent(PublicWorkOrderQueryBzActivity.this,
                        ReplyOrderFaultBzActivity.class);
                intentReserve.putExtras(bundle);
                // The reserve screen also gets a copy of the whole row map.
                intentReserve.putExtra("listParamsMap", new HashMap<Object, Object>(workOrder));
                startActivityForResult(intentReserve, 240);
                break;
            case R.id.linearLayoutFeedBack:
                Intent intent = new Intent(PublicWorkOrderQueryBzActivity.this, ReportOrderActivity.class);
                intent.putExtras(bundle);
                intent.putExtra("OrderClass", "1SA");
                startActivityForResult(intent, 233);
                break;
			}

		}
	};

	// 按了手机硬件返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the panel open, back also starts closing it; the event still goes to super, so
		// default back handling is not consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			LayoutParams lp = (LayoutParams) mainLayout.getLayoutParams();
			if (lp.leftMargin != 0) {
				if (lp.leftMargin < 0) {
					new PanelAnimator()
							.execute(new Integer[] { rightPanel
									.getLayoutParams().width, moveOffset });
					arrowNeedsReset = false;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submit does nothing; filtering happens on every text change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		
		closeRightPanel();
		// 对查询字符过滤
		if (workOrderData != null && workOrderData.size() > 0) {
			List<Map<String, String>> filtered = filterList(workOrderData,
					searchType, newText);
			Log.e("PublicWorkOrderQueryBzActivity", "==="+filtered.toString());
			showSearchResults(filtered);
		}
		searchView.requestFocus();

		return false;
	}

	public void showSearchResults(List<Map<String, String>> results) {
		// A new adapter replaces the current one, so later taps and actions refer to the filtered
		// list; no results leaves it empty.
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();

		workOrderAdapter = new WorkformQueryBzAdapter(this, app, data,
				handler, gestureDetector);
		listView.setAdapter(workOrderAdapter);
		workOrderAdapter.notifyDataSetChanged();
		
		if (results != null && results.size() > 0) {
			workOrderAdapter.addItems(results);
		} else {
			workOrderAdapter.clearItems();
		}
	}
}
