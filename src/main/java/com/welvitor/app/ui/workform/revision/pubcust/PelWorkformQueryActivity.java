/*
 * Shows a paged list of work orders fetched from a remote endpoint. Each row can slide open a
 * panel of actions that start other screens with the selected row's fields. startQuery installs a
 * fresh adapter and calls loadRemoteData, whose response goes through loadCallback to
 * submitCallRecord, which appends rows, advances pageIndex and updates the footer counter; footer
 * clicks fetch the next page with the same sort. The panel moves by shifting the margins of
 * mainLayout and rightLayout together, either step by step through SlideTask or directly from drag
 * gestures, and a negative mainLayout left margin means the panel is open. Search text filters the
 * rows already held in allItems rather than sending a request.
 */
package com.welvitor.app.ui.workform.revision.pubcust;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.widget.SearchView;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.adapter.workorder.pel.PelWorkformQueryAdapter;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.bz.AcceptOrderFaultBzActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.kt.CancelOrderKtActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.ToSendActivity;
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
 * Acts as its own gesture, touch and search-text listener, so one gestureDetector serves both the
 * list area and the action panel.
 */
@SuppressLint("NewApi")
public class PelWorkformQueryActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, android.view.View.OnTouchListener,
		SearchView.OnQueryTextListener {
	private static String TAG = PelWorkformQueryActivity.class.getSimpleName();
	/**
	 * Animates the panel by splitting a distance into fixed-size steps: execute takes the total
	 * pixel distance and a signed step, where a negative step slides left to open the panel and a
	 * positive step slides right to close it. The background thread only counts steps and
	 * publishes them, and each step reaches slideStep on the UI thread through onProgressUpdate,
	 * so the layout changes stay on the main thread.
	 */
	public class SlideTask extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			return this.runSlideSteps(params);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			this.slideStep(values);
		}

		/**
		 * The step count is the distance divided by the step size, rounded up. For example,
		 * distance 200 with step 30 gives 6 full steps plus one for the remainder of 20, so 7
		 * progress updates. Each update carries the distance, the step and its 1-based index.
		 */
		protected Void runSlideSteps(Integer... params) {
			if (params.length != 2)
				Log.e(TAG, "error, params must have 2!");
			int steps = params[0] / Math.abs(params[1]);
			if (params[0] % Math.abs(params[1]) != 0)
				++steps;
			for (int i = 0; i < steps; ++i)
				publishProgress(params[0], params[1], i + 1);
			return null;
		}

		/**
		 * Moves a full step until that step would pass the target, then moves only what is left.
		 * With distance 200 and step 30, indexes 1 to 6 leave w at 170 down to 20 and each moves
		 * 30. Index 7 gives value 210 and w -10, so the last move is 30 - 10 = 20, totalling
		 * exactly 200. The step's sign keeps the direction.
		 */
		protected void slideStep(Integer... values) {
			if (values.length != 3)
				Log.e(TAG, "error, values must have 3!");
			int value = Math.abs(values[1]) * values[2];
			int w = values[0] - value;
			if (values[1] < 0) { // slide to left
				if (w > 0)
					slideMenu(values[1]);
				else
					slideMenu(-(Math.abs(values[1]) - Math.abs(w)));
			} else {
				if (w > 0)
					slideMenu(values[1]);
				else
					slideMenu(Math.abs(values[1]) - Math.abs(w));
			}
		}
	}

	private Button leftArrowButton;
	private LinearLayout rightLayout;
	private RelativeLayout mainLayout;
	private LinearLayout replyOrderLayout;
	private LinearLayout applyPauseLayout;
	private LinearLayout reportOrderLayout;
	private LinearLayout acceptOrderLayout;
	private LinearLayout pauseLayout;
	private LinearLayout unPauseLayout;
	private LinearLayout finishLayout;
	private LinearLayout cancelOrderLayout;
	private GestureDetector gestureDetector;
	private SearchView searchView;
	private Dialog loadingDialog;
	private LinearLayout footerLoading;
	private TextView footerText;
	private LinearLayout footerView;
	private Resources resources;
	private ListView listView;
	private AjaxCallback<JSONObject> loadCallback;
	/**
	 * Rows held by the adapter after the last response, capped at totalCount; the footer compares
	 * it with totalCount to decide whether another page may be loaded.
	 */
	private long lastLoadedCount = 0;
	private long totalCount = 0;
	/**
	 * ListView position of the row whose panel was last opened, counting the search header as
	 * position 0; the action handlers read their item from here.
	 */
	private int selectedPosition = 0;
	/**
	 * Set while a request is in flight, so loadRemoteData sends nothing new until the response has
	 * been handled.
	 */
	private boolean loading = false;
	/**
	 * Sort field and direction of the last request, reused for footer paging and for the refresh
	 * button; both stay null until a sort option is chosen.
	 */
	private String keyWord;
	private String direction;
	private Session session;
	private ImageView filterButton, searchByButton;
	private PopupWindow orderByPopup;
	private PopupWindow searchPopup;
	private LinearLayout callPhoneLayout = null;
	private LinearLayout cancelLayout = null;
	private LinearLayout addLayout = null;
	private LinearLayout turnSendLayout = null;
	View.OnClickListener searchOptionListener = null;
	View.OnClickListener orderOptionListener = null;
	/**
	 * Holds the chosen sort button as "viewId,ASC" or "viewId,DESC", so the next choice can find
	 * the old button and restore its unselected image.
	 */
	private String sortState = "";
	/**
	 * Id of the highlighted search-by button; -1 means none is highlighted.
	 */
	private int searchOptionId = -1;
	private PelWorkformQueryAdapter adapter;
	/**
	 * 1-based page to request next; set to 1 before a fresh query and advanced only after a
	 * non-empty page arrives.
	 */
	private int pageIndex = 1;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	/**
	 * Marks that onScroll has moved the panel during the current gesture, so a finger lift should
	 * snap it open or shut.
	 */
	private boolean dragging = false;
	private int dragOffset = 0;
	/**
	 * Sign of mainLayout's left margin when the gesture began, recorded by onDown and checked by
	 * dragMenu.
	 */
	private int dragDirection = 0;
	/**
	 * When false, the next slideMenu call first resets leftArrowButton to the left arrow image and
	 * then sets this back to true.
	 */
	private boolean pendingReset = true;
	/**
	 * Track the arrow buttons of the last two distinct rows opened; once switchCount exceeds 1,
	 * slideMenu also resets the previous row's arrow.
	 */
	private Button prevButton = null;
	private Button currentButton = null;
	private int switchCount = 0;
	private int lastPosition = -1;
	private String searchType;
	/**
	 * Row map last read by updateActionButtons; phoneCall builds its number from it.
	 */
	private Map currentItem;
	/** 全部数据 */
	private List<Map<String,String>> allItems = new ArrayList<Map<String,String>>();
	String phoneFlag = "0";
	/**
	 * Passed to every adapter this class creates. A message with what 1 carries a row index in
	 * arg1 and that row's arrow Button in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Adds one because the search header added with addHeaderView sits at position 0
				// of listView.getAdapter().
				selectedPosition = msg.arg1+1;
				// Detail stays off while a panel is open and is turned back on when onItemClick
				// closes the panel.
				adapter.setDetailEnabled(false);
				leftArrowButton = (Button) msg.obj;
				// Only a change of row shifts the button history, so reopening the same row does
				// not count as a switch.
				if (lastPosition != selectedPosition) {
					lastPosition = selectedPosition;
					prevButton = currentButton;
					currentButton = leftArrowButton;
					switchCount++;
				}

				updateActionButtons();

				// If a drag was under way, the panel settles to fully open or fully closed.
				if (dragging)
					snapMenu();
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Handles each panel action it is attached to. It copies identifying fields of the selected
	 * row into a bundle, slides the panel shut, then starts the screen for the tapped action.
	 * Results return to onActivityResult, which does not look at the request code.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			Map item = (Map) listView.getAdapter().getItem(selectedPosition);
			bundle.putString("WorkOrderID", (String) item.get("WorkOrderID"));
			bundle.putString("OrderID", (String) item.get("OrderID"));
			bundle.putString("WorkOrderCode", (String) item.get("OrderCode"));
			// Both keys carry the row's OrderCode value.
			bundle.putString("OrderCode", (String) item.get("OrderCode"));
			bundle.putString("FaultProvince", (String) item.get("FaultProvince"));
			// slide task start
			new SlideTask().execute(
					rightLayout.getLayoutParams().width, 3 * 10);
			// Makes the first slide step of the closing animation also reset leftArrowButton's
			// image.
			pendingReset = false;
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.linearLayoutCancelOrder:// 作废;

				intent = new Intent(PelWorkformQueryActivity.this, CancelOrderKtActivity.class);
				intent.putExtras(bundle);
				PelWorkformQueryActivity.this.startActivityForResult(intent, 237);
				
			break;
			case R.id.linearLayoutReplyOrder:// 回复
				intent.setClass(PelWorkformQueryActivity.this,
						PelReplyOrderBzActivity.class);
				intent.putExtras(bundle);

				PelWorkformQueryActivity.this.startActivityForResult(intent,
						232);
				break;
			case R.id.linearLayoutReportOrder:// 申报
			{
				intent.setClass(PelWorkformQueryActivity.this,PelFeedbackBzActivity.class);
				intent.putExtras(bundle);
				PelWorkformQueryActivity.this.startActivityForResult(intent,
						233);
			}
				break;
			case R.id.linearLayoutApplyPause:// 申请
				intent.setClass(PelWorkformQueryActivity.this,
						PelHangupApplyActivity.class);
				intent.putExtras(bundle);
				PelWorkformQueryActivity.this.startActivityForResult(intent,
						231);
				break;
			case R.id.linearLayoutAcceptOrder:// 接单
				{
				intent.setClass(PelWorkformQueryActivity.this,AcceptOrderFaultBzActivity.class);
				intent.putExtras(bundle);
				PelWorkformQueryActivity.this.startActivityForResult(intent,
						233);
				}
				break;
			case R.id.linearLayoutCallPhone:// 电话
			{
				// Dials the row's CustLinkTel at once with ACTION_CALL, which needs the call-phone
				// permission; an empty value gives a bare tel: URI.
				android.content.Intent intentFromPhoneCall = new android.content.Intent(Intent.ACTION_CALL);
				intentFromPhoneCall.setData((Uri.parse("tel:" + item
						.get("CustLinkTel"))));
				PelWorkformQueryActivity.this.startActivityForResult(intentFromPhoneCall, 235);
			}
				break;
			case R.id.linearLayoutTurnSend:// 转派

				// The transfer screen gets fixed order class and service type values in addition
				// to the row fields.
				bundle.putSerializable("OrderClass", "1SA");
				bundle.putSerializable("ServiceType", "SVC0068");

				intent.setClass(PelWorkformQueryActivity.this,
						ToSendActivity.class);
				intent.putExtras(bundle);
				PelWorkformQueryActivity.this.startActivityForResult(intent,
						300);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * The order of steps matters. loadCallback must exist before the first request. initViews
	 * creates listView, gestureDetector and the panel layouts that startQuery and the popups use.
	 * The popups are built before their header buttons can be tapped. The first query passes the
	 * still-null keyWord and direction.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_border_contorl_query_pel);
		this.setupActionBar("政企障碍", true, true);
		ActionBar actionBar = this.getActionBar();
		// The refresh button lives in the custom action bar view prepared by setupActionBar.
		View customView = actionBar.getCustomView();
		ImageButton button = (ImageButton) customView.findViewById(R.id.right_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadFirstPage();
			}
		});
		this.resources = this.getResources();
		this.session = app.getSession();
		Bundle bundle = this.getIntent().getExtras();
		this.showActionBar();
		this.initLoadCallback();
		initViews();

		initOrderPopup();

		initSearchPopup();

		this.startQuery(this.keyWord, this.direction);
	}

	/**
	 * Replaces the adapter with an empty one so this query's results start a new list, then shows
	 * a loading dialog and requests the page at pageIndex. Callers that want the first page set
	 * pageIndex to 1 beforehand.
	 */
	private void startQuery(String keyWord, String direction) {
		List<Map<String,String>> items = new ArrayList<Map<String,String>>();
		adapter = new PelWorkformQueryAdapter(this, this.app,
				items, handler, gestureDetector);
		listView.setAdapter(adapter);

		loadingDialog = this.createLoadingDialog();
		loadingDialog.show();
		loadRemoteData(keyWord, direction);
	}

	/**
	 * Reads the item at selectedPosition and shows apply-pause and reply only for an unpaused
	 * order, meaning IsPause is "0", empty, or the text "null". Any other value, such as "1",
	 * hides both, and so does a null IsPause.
	 */
	private void updateActionButtons() {
		if (listView != null && listView.getAdapter() != null) {
			currentItem = (Map)(listView.getAdapter().getItem(selectedPosition));
			final String isPause = (String)currentItem.get("IsPause");
			// 未暂停时显示申请暂停和回复
			if (isPause != null
					&& (isPause.equals("0") || isPause.equals("")|| isPause.equals("null"))) {
				applyPauseLayout
						.setOnClickListener(itemClickListener);
				replyOrderLayout
						.setOnClickListener(itemClickListener);
				applyPauseLayout.setVisibility(View.VISIBLE);
				replyOrderLayout.setVisibility(View.VISIBLE);
			} else {
				applyPauseLayout.setVisibility(View.GONE);
				replyOrderLayout.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * The footer and the search header are added here, before startQuery calls setAdapter.
	 */
	private void initViews() {
		this.footerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		this.footerText = (TextView) this.footerView
				.findViewById(R.id.tv_msg);
		this.footerLoading = (LinearLayout) this.footerView
				.findViewById(R.id.loading);

		this.listView = (ListView) findViewById(R.id.listViewWorkOrder);
		listView.addFooterView(this.footerView);
		this.initSearchHeader();

		// Requests the next page only while fewer rows are loaded than the server's total. For
		// example, with 10 of 25 loaded it fetches page 2 with the same sort. With nothing left,
		// or before any total is known, the click shows nothing.
		this.footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog = createLoadingDialog();
				if (lastLoadedCount < totalCount && totalCount != 0) {
					loadingDialog.show();
					loadingMore = true;
					Log.i(TAG,
							"list_footer clicked. loadRemoteData request.");
					loadRemoteData(keyWord, direction);
					hideFooter();
				}
			}
		});

		this.listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// getChildAt takes an index among the visible rows, so the list position
						// is offset by the first visible position; a row scrolled off screen gives
						// null and its arrow is left alone.
						View child = listView.getChildAt(
								selectedPosition - listView.getFirstVisiblePosition());
						Button button = child == null ? null
								: (Button) child.findViewWithTag("1");
						// While a panel is open, tapping any row closes it instead of acting on
						// the row.
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout
								.getLayoutParams();
						if (params.leftMargin < 0) {// 已经打开状态
							new SlideTask().execute(
									rightLayout.getLayoutParams().width, 3 * 10);
							if (button != null)
								button.setBackgroundResource(R.drawable.leftarrow);
							adapter.setDetailEnabled(true);
						}

					}
				});
		rightLayout = (LinearLayout) findViewById(io.dcloud.R.id.rightLayout);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		applyPauseLayout = (LinearLayout) findViewById(R.id.linearLayoutApplyPause);
		reportOrderLayout = (LinearLayout) findViewById(R.id.linearLayoutReportOrder);
		replyOrderLayout = (LinearLayout) findViewById(R.id.linearLayoutReplyOrder);
		callPhoneLayout = (LinearLayout) findViewById(R.id.linearLayoutCallPhone);
		acceptOrderLayout = (LinearLayout) findViewById(R.id.linearLayoutAcceptOrder);
		this.cancelOrderLayout = (LinearLayout) findViewById(R.id.linearLayoutCancelOrder);
		
		turnSendLayout = (LinearLayout) findViewById(R.id.linearLayoutTurnSend);
		addLayout = (LinearLayout) findViewById(R.id.linearLayoutAdd);
		pauseLayout = (LinearLayout) findViewById(R.id.linearLayoutPause);
		unPauseLayout = (LinearLayout) findViewById(R.id.linearLayoutUnPause);
		cancelLayout = (LinearLayout) findViewById(R.id.linearLayoutCancel);
		finishLayout = (LinearLayout) findViewById(R.id.linearLayoutFinish);
		this.cancelOrderLayout
		.setOnClickListener(itemClickListener);
		
		callPhoneLayout
		.setOnClickListener(itemClickListener);
		reportOrderLayout
		.setOnClickListener(itemClickListener);
		acceptOrderLayout.setOnClickListener(itemClickListener);
		turnSendLayout.setOnClickListener(itemClickListener);
		// Both the list area and the panel forward touches to onTouch and from there to the shared
		// gestureDetector.
		this.rightLayout.setOnTouchListener(this);
		this.mainLayout.setOnTouchListener(this);
		// With long press disabled, a held finger that then moves is still reported as a scroll.
		gestureDetector = new GestureDetector(this);
		gestureDetector.setIsLongpressEnabled(false);
		// Needs mainLayout and rightLayout, so it runs after both are found.
		this.initMenuLayout();

	}

	/**
	 * Puts the search view and the sort and search-by buttons in a list header, so they scroll
	 * with the rows and take list position 0. The default search type is entry 0 of
	 * searchTypeValue_Pel.
	 */
	private void initSearchHeader() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.searchview, null);
		this.listView.addHeaderView(layout);
		this.searchView = (SearchView) layout.findViewById(R.id.srv1);
		 this.filterButton = (ImageView) layout
		 .findViewById(R.id.img_btn);
		 this.searchByButton = (ImageView) layout
		 .findViewById(R.id.searchby_img_btn);

		this.listView.setTextFilterEnabled(true);
		this.searchView.setOnQueryTextListener(this);
		this.searchView.setSubmitButtonEnabled(false);
		this.searchView.setIconifiedByDefault(false);
		searchView.setQueryHint("请输入查询内容");
		this.searchType = getResources().getStringArray(R.array.searchTypeValue_Pel)[0];
		Log.e(TAG, "默认的搜索：" +this.searchType );
		// Each header button toggles its popup, so a second tap dismisses it.
		this.filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderByPopup != null && orderByPopup.isShowing() == true) {
					Log.i(TAG, "oPopWindow is about to dismiss.");
					orderByPopup.dismiss();
				} else {
					orderByPopup.showAsDropDown(v);
				}
			}
		});
		this.searchByButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchPopup != null && searchPopup.isShowing() == true) {
					Log.i(TAG, "sPopWindow is about to dismiss.");
					searchPopup.dismiss();
				} else {
					searchPopup.showAsDropDown(v);
				}
			}
		});
	}

	/**
	 * Sizes the popup to its content measured with unspecified bounds; the background drawable
	 * together with the outside-touchable flag lets a tap outside dismiss it.
	 */
	private void initOrderPopup() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(
				R.layout.orderby_list_popupwindow_pel, null);
		this.bindOrderOptions(popupView);

		this.orderByPopup = new PopupWindow(popupView);
		this.orderByPopup.setFocusable(true);
		popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// 获得屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mWidth = dm.widthPixels;
		this.orderByPopup.setWidth(popupView.getMeasuredWidth()); // 显示空间的宽度
		this.orderByPopup.setHeight(popupView.getMeasuredHeight()); // 显示空间的高度

		this.orderByPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.blank));
		this.orderByPopup.setOutsideTouchable(true);
	}

	/**
	 * Built the same way as the sort popup, around the search-by layout.
	 */
	private void initSearchPopup() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(
				R.layout.search_list_popupwindow_pel, null);
		this.bindSearchOptions(popupView);

		this.searchPopup = new PopupWindow(popupView);
		this.searchPopup.setFocusable(true);
		popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// 获得屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mWidth = dm.widthPixels;
		this.searchPopup.setWidth(popupView.getMeasuredWidth()); // 显示空间的宽度
		this.searchPopup.setHeight(popupView.getMeasuredHeight()); // 显示空间的高度

		this.searchPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.blank));
		this.searchPopup.setOutsideTouchable(true);

	}

	private void bindOrderOptions(final View popupView) {// 排序类型和排序方式
		final ImageButton faultCountdownAscButton = (ImageButton) popupView
				.findViewById(R.id.fault_countdown_asc);
		final ImageButton claimTimeAscButton = (ImageButton) popupView
				.findViewById(R.id.claim_time_asc);
		final ImageButton faultCountdownDescButton = (ImageButton) popupView
				.findViewById(R.id.fault_countdown_desc);
		final ImageButton claimTimeDescButton = (ImageButton) popupView
				.findViewById(R.id.claim_time_desc);
		// The default state names the fault-countdown descending button, so the first choice
		// resets that button's image.
		sortState = faultCountdownDescButton.getId() + ",DESC";// 默认按故障倒计时降序
		this.orderOptionListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the search text and closes any open panel before the new sorted query.
				searchView.setQuery("", false);
				restoreMenu();
				if (sortState != null && !"".equals(sortState)) {
					// The old button id is parsed back from sortState, and its direction part
					// picks the unselected ascending or descending image.
					ImageButton oldButton = (ImageButton) popupView
							.findViewById(Integer.parseInt((sortState
									.split(","))[0]));
					if ("ASC".equals(sortState.split(",")[1])) {
						oldButton.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.asc_unselected));
					} else {
						oldButton.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.desc_unselected));
					}
				}
				// A new sort starts again from page 1, and startQuery drops the old adapter.
				pageIndex = 1;
				// The countdown buttons sort by LimitValue and the claim time buttons by
				// ReportTime, each in the direction the button names.
				if (v.getId() == faultCountdownAscButton.getId()) {
					startQuery("LimitValue", "ASC");
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.asc_selected));
					sortState = v.getId() + ",ASC";
				}
				if (v.getId() == claimTimeAscButton.getId()) {
					startQuery("ReportTime", "ASC");
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.asc_selected));
					sortState = v.getId() + ",ASC";
				} else if (v.getId() == faultCountdownDescButton
						.getId()) {
					startQuery("LimitValue", "DESC");
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.desc_selected));
					sortState = v.getId() + ",DESC";
				} else if (v.getId() == claimTimeDescButton.getId()) {
					startQuery("ReportTime", "DESC");
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.desc_selected));
					sortState = v.getId() + ",DESC";
				}
				orderByPopup.dismiss();

			}
		};
		claimTimeAscButton.setOnClickListener(this.orderOptionListener);
		faultCountdownAscButton.setOnClickListener(this.orderOptionListener);
		faultCountdownDescButton.setOnClickListener(this.orderOptionListener);
		claimTimeDescButton.setOnClickListener(this.orderOptionListener);
	}

	/**
	 * Chooses which field the local text filter uses: work order code picks entry 0 of
	 * searchTypeValue_Pel, customer name entry 1, business number entry 2. Only the highlight and
	 * searchType change; no request is sent.
	 */
	private void bindSearchOptions(final View popupView) {
		final ImageButton busiNbrButton = (ImageButton) popupView
				.findViewById(R.id.busi_nbr);
		final ImageButton custNameButton = (ImageButton) popupView
				.findViewById(R.id.cust_name);
		final ImageButton workOrderCodeButton = (ImageButton) popupView
				.findViewById(R.id.work_order_code);

		this.searchOptionId = busiNbrButton.getId();

		this.searchOptionListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchView.setQuery("", false);
				restoreMenu();

				if (-1 < searchOptionId) {
					ImageButton oldButton = (ImageButton) popupView
							.findViewById(searchOptionId);
					oldButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.singleselect));
				}
				searchOptionId = v.getId();
				if (v.getId() == workOrderCodeButton.getId()) {
					searchType =getResources().getStringArray(R.array.searchTypeValue_Pel)[0];
					workOrderCodeButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.singleselected));
					hideIM(popupView);
				} else if (v.getId() == custNameButton.getId()) {
					searchType = getResources().getStringArray(R.array.searchTypeValue_Pel)[1];
					custNameButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.singleselected));
				} else if (v.getId() == busiNbrButton.getId()) {
					searchType = getResources().getStringArray(R.array.searchTypeValue_Pel)[2];
					busiNbrButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.singleselected));
				}
				searchPopup.dismiss();
			}
		};
		busiNbrButton.setOnClickListener(this.searchOptionListener);
		custNameButton.setOnClickListener(this.searchOptionListener);
		workOrderCodeButton.setOnClickListener(this.searchOptionListener);
	}

	/**
	 * One callback is reused for every request. It dismisses the loading dialog, hands the result
	 * to submitCallRecord, and checks the dialog again afterwards.
	 */
	private void initLoadCallback() {
		this.loadCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object result, AjaxStatus status) {
				// The cast matches the JSONObject.class type given to ajax.
				handleResult(url, (JSONObject) result, status);
			}

			public void handleResult(String url, JSONObject resultJson,
					AjaxStatus status) {
				loadingDialog.dismiss();
				PelWorkformQueryActivity.this.submitCallRecord(url, resultJson,
						status);

				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

			}
		};
	}

	/**
	 * Stores the sort arguments even when a request is already running. Only if none is running
	 * does it mark loading, hide the footer text, show the dialog and post one page request. The
	 * request names the operation, the current job, the sort field and direction, pageIndex, and a
	 * page size of 10.
	 */
	private void loadRemoteData(String keyWord, String direction) {
		this.keyWord = keyWord;
		this.direction = direction;
		Log.e(TAG, "调用loadRemoteData, 获取服务器的数据");
		if (!loading) {
			this.setLoadingFlag(true);
			
			this.setLoadingVisible(true);
			
			JSONObject json = new JSONObject();
			Map<String, Object> params = Collections.emptyMap();
			try {
				json.put("JobId", SessionManager.getInstance().getCurrentJob()
						.getJobId());
				json.put("OperName", "queryPubCustPageForEBiz");
				json.put("KeyWord", this.keyWord);
				json.put("Direction", this.direction);
				json.put("pageIndex", this.pageIndex);
				json.put("pageSize", 10);
				// If building the JSON fails, params stays an empty map and the request is still
				// sent.
				params = RequestBuilder.createParams(json);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.e(TAG, "请求参数json:" + json.toString());
			// query is not declared in this class; the response arrives later on loadCallback,
			// after ajax has returned.
			this.query
					.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/pubcust/operations",
							params, JSONObject.class, this.loadCallback);
		}
	}

	/**
	 * Runs after each response. A ResultHandler defines how success or failure updates the list
	 * and footer, the loading flag is cleared, and the response with that handler goes to a
	 * LoginCheckCallback. Loading state, dialog and paging flags are then reset.
	 */
	private void submitCallRecord(String url, JSONObject json,
			AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onResultError(int errorCode, String errorMsg) {
				super.onResultError(errorCode, errorMsg);
				// An error result empties the list and leaves the footer with the plain "more"
				// text.
				adapter.clearItems();
				footerText.setText("更多");
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onSuccess(JSONObject resultJson) throws Exception {
				Log.e("returnJson", resultJson.toString());
				JSONArray works = resultJson.optJSONArray("WorkOrderList");
				int length = works != null ? works.length() : 0;
				// A first-page response replaces allItems, while later pages extend it.
				if (pageIndex == 1) {
					allItems.clear();
				}
				// Each field is read with an empty-string default, so an absent key becomes ""
				// rather than null.
				if (null != works && length != 0) {
					List<Map<String,String>> orderList = new ArrayList<Map<String,String>>(
							length);
					for (int i = 0; i < length; i++) {
						JSONObject element = works.getJSONObject(i);
						Map<String,String> item = new HashMap<String, String>();
						item.put("WorkOrderID", element.optString("WorkOrderID", ""));
						item.put("OrderCode", element.optString("OrderCode", ""));
						item.put("OrderID", element.optString("OrderID", ""));						
						item.put("BusiType", element.optString("BusiType", ""));
						item.put("CustName", element.optString("CustName", ""));
						item.put("OrderType", element.optString("OrderType", ""));
						item.put("WorkOrderStateName",element.optString("WorkOrderStateName", ""));
						item.put("WorkOrderState",element.optString("WorkOrderState", ""));
						item.put("LimitValue", element.optString("LimitValue", ""));
						item.put("CustLinkTel",element.optString("CustLinkTel", ""));
						item.put("ReportTime", element.optString("ReportTime", ""));
						item.put("CircuitNo", element.optString("CircuitNo", ""));
						item.put("FaultProvince", element.optString("FaultProvince", ""));
						item.put("IsPause", element.optString("IsPause", ""));
						item.put("AlertState", element.optString("AlertState", ""));
						orderList.add(item);
						allItems.add(item);
					}
					adapter.addItems(orderList);
					// pageIndex advances only when rows arrived, so an empty page is requested
					// again on the next footer click.
					pageIndex++;
				}
				// The count comes from the adapter, which may hold rows from several pages.
				// Example: with 20 rows held and totalCount 15, the cap gives 15, the footer shows
				// 15/15, and no further page is allowed.
				lastLoadedCount = adapter.getCount();
				totalCount = resultJson.optLong("totalCount", 0);
				if (lastLoadedCount > totalCount) {
					lastLoadedCount = totalCount;
				}
				footerText.setText("当前(" + lastLoadedCount + "/" + totalCount
						+ ") 更多");
			}

		};
		// The footer and the loading flag are reset before the response is handled, and again
		// afterwards with the dialog hidden.
		showFooter();
		this.setLoadingFlag(false);
		LoginCheckCallback loginCheck = new LoginCheckCallback(this) {
			@Override
			protected void handleError(String url, JSONObject json,
					AjaxStatus status) {
				super.handleError(url, json, status);
			}
		};

			loginCheck.handleResponse(url, json, status, handler);
		this.setLoadingFlag(false);
		this.setLoadingVisible(false);
		if (this.loadingMore)
			this.loadingMore = false;
		if (this.refreshing)
			this.refreshing = false;
	}

	/**
	 * Hides the footer text while loading and shows it afterwards, creating a dialog only if none
	 * exists yet.
	 */
	private void setLoadingVisible(boolean flag) {
		if (flag) {
			this.hideFooter();
			if (null == loadingDialog)
				loadingDialog = this.createLoadingDialog();
			loadingDialog.show();
		} else {
			this.showFooter();
			loadingDialog.dismiss();
		}

	}

	/**
	 * Cancelling the dialog, for example with the back key, cancels the pending request through
	 * query.ajaxCancel.
	 */
	private Dialog createLoadingDialog() {
		Dialog dialog = new DialogFactory().createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// cancel request
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dialog;
	}

	private void hideFooter() {
		this.footerText.setVisibility(View.GONE);
	}

	private void showFooter() {
		this.footerText.setVisibility(View.VISIBLE);
	}

	private synchronized void setLoadingFlag(boolean flag) {
		this.loading = flag;
	}

	/**
	 * Used by the refresh button and after a child screen returns ENABLED: it closes the panel and
	 * reruns the current sort from page 1.
	 */
	private void reloadFirstPage() {
		this.restoreMenu();
		this.pageIndex = 1;
		this.startQuery(this.keyWord, this.direction);
	}

	/**
	 * Slides the panel shut only when mainLayout's left margin is negative. It uses
	 * leftArrowButton, which the handler sets when a row's panel is opened.
	 */
	private void restoreMenu() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout
				.getLayoutParams();
		if (0 != params.leftMargin && 0 > params.leftMargin) {// 已经打开状态
			leftArrowButton.setBackgroundResource(R.drawable.leftarrow);
			new SlideTask().execute(rightLayout.getLayoutParams().width, 3 * 10);
		}
	}

	/**
	 * Any child result equal to ENABLED reloads the first page, whatever the request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == BaseConstants.ToggleState.ENABLED.intValue()) {
			this.reloadFirstPage();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A finger lift after a drag snaps the panel, and the event is still passed to the gesture
	 * detector.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (MotionEvent.ACTION_UP == event.getAction() && dragging) {
			this.snapMenu(); // when slide item, finger leave screen
		}
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Decides by how far the panel is open. With a 200-pixel panel and left margin -120, more than
	 * half is shown, so it slides the remaining 80 left to open fully; at -60 it slides 60 right
	 * to close.
	 */
	private void snapMenu() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout
				.getLayoutParams();
		if (params.leftMargin < 0) {
			leftArrowButton.setBackgroundResource(R.drawable.leftarrow);
			if (Math.abs(params.leftMargin) > rightLayout.getLayoutParams().width / 2) {
				new SlideTask().execute(rightLayout.getLayoutParams().width
						- Math.abs(params.leftMargin), -3 * 10);
			} else {
				new SlideTask().execute(Math.abs(params.leftMargin), 3 * 10);
			}
		}
	}

	/**
	 * Returns true so the detector keeps delivering scroll and tap events for this gesture.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		dragging = false;
		dragOffset = 0;
		dragDirection = 0;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout
				.getLayoutParams();
		if (params.leftMargin > 0) {
			dragDirection = 1;
		} else if (params.leftMargin < 0) {
			dragDirection = -1;
		}

		return true;
	}

	/**
	 * Flings are not handled; the snap on finger lift settles the panel instead.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * distanceX is the previous x minus the current x, so a leftward finger move is positive and
	 * opens the panel.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		dragMenu(distanceX);
		return false;
	}

	/**
	 * Clamps each scroll step so the panel moves only between fully closed and fully open.
	 * Example: with a 200-pixel panel, left margin -150 and distanceX 80, the limit is 50, so the
	 * margin ends at exactly -200.
	 */
	private void dragMenu(float distanceX) {
		dragging = true;
		dragOffset = (int) distanceX;
		RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) mainLayout
				.getLayoutParams();
		RelativeLayout.LayoutParams detailParams = (RelativeLayout.LayoutParams) rightLayout
				.getLayoutParams();
		if (dragOffset > 0) {
			int max;
			// A leftward drag is ignored if mainLayout's left margin was positive when the gesture
			// began.
			if (mainParams.leftMargin <= 0) {
				if (dragDirection > 0) {
					return;
				}
				max = detailParams.width - Math.abs(mainParams.leftMargin);
			} else if (mainParams.leftMargin > 0) {
				max = mainParams.leftMargin;
			} else {
				max = 0;
			}
			if (dragOffset >= max) {
				dragOffset = max;
			}
		} else if (dragOffset < 0) {
			int max;
			if (mainParams.leftMargin < 0) {
				max = Math.abs(mainParams.leftMargin);
			} else {
				max = 0;
			}
			if (dragOffset <= -max) {
				dragOffset = -max;
			}
		}
		if (dragOffset != 0) {
			// Negated because opening moves the margins left, toward smaller values.
			slideMenu(-dragOffset);
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * A tap toggles the panel: open slides it shut by the full panel width, closed slides it open
	 * by the same width.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout
				.getLayoutParams();
		RelativeLayout.LayoutParams detailParams = (RelativeLayout.LayoutParams) rightLayout
				.getLayoutParams();
		if (params.leftMargin < 0) {
			leftArrowButton.setBackgroundResource(R.drawable.leftarrow);
			new SlideTask().execute(rightLayout.getLayoutParams().width, 3 * 10);
		} else {// 目前处于main状态
			new SlideTask().execute(rightLayout.getLayoutParams().width, -3 * 10);
		}
		return true;
	}

	/**
	 * Shifts both layouts by the same amount, so the panel stays attached to the right edge of the
	 * main view; positive values move right and close, negative values move left and open. Left
	 * and right margins change in opposite directions, so each layout keeps its width.
	 */
	private void slideMenu(int slide) {

		if (!pendingReset) {
			leftArrowButton.setBackgroundResource(R.drawable.leftarrow);
			pendingReset = true;
		}

		// prevButton is set once switchCount reaches 2.
		if (switchCount > 1) {
			prevButton.setBackgroundResource(R.drawable.leftarrow);
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout
				.getLayoutParams();
		params.leftMargin += slide;
		params.rightMargin -= slide;
		mainLayout.setLayoutParams(params);

		RelativeLayout.LayoutParams detailParams = (RelativeLayout.LayoutParams) rightLayout
				.getLayoutParams();
		detailParams.leftMargin += slide;
		detailParams.rightMargin -= slide;
		rightLayout.setLayoutParams(detailParams);
	}

	/**
	 * On the first back press, an open panel starts closing, and the key is still passed on to
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout
					.getLayoutParams();
			if (0 != params.leftMargin && 0 > params.leftMargin) {// 已经打开状态
				new SlideTask().execute(rightLayout.getLayoutParams().width,
						3 * 10);
				pendingReset = false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Places the panel just past the right screen edge: the main view spans the screen width and
	 * the panel's left margin equals that width. Example: on a 720-pixel screen with a 200-pixel
	 * panel, the panel margins become 720 and -200, and sliding both by -200 opens it at 520 while
	 * the main view's left margin becomes -200.
	 */
	private void initMenuLayout() {
		final DisplayMetrics dm = this.getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) mainLayout
				.getLayoutParams();
		mainParams.width = dm.widthPixels;
		mainLayout.setLayoutParams(mainParams);
		RelativeLayout.LayoutParams detailParams = (RelativeLayout.LayoutParams) rightLayout
				.getLayoutParams();
		detailParams.leftMargin = dm.widthPixels;
		detailParams.rightMargin = -detailParams.width;
		rightLayout.setLayoutParams(detailParams);
		Log.d(TAG, "right l.margin = " + detailParams.leftMargin);
	}

	/**
	 * Returning false leaves submission to the search view, since filtering already happens on
	 * every text change.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	/**
	 * Filters the loaded rows on every text change, using filterList with the field in searchType,
	 * and shows the result in a new adapter. With nothing loaded, the list is left as it is.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		this.restoreMenu();
		
		if (allItems != null && allItems.size() > 0) {
			List<Map<String, String>> retItems = filterList(allItems, searchType, newText);
			Log.e(TAG, "==="+retItems.toString());
			this.refreshList(retItems);
		}
		
		searchView.requestFocus();
		return false;
	}
    /**
     * Swaps in a new adapter holding only the given rows; null or empty input leaves it empty.
     */
    public void refreshList(List<Map<String,String>> items) {
    	List<Map<String,String>> orderList = new ArrayList<Map<String,String>>();
    	adapter = new PelWorkformQueryAdapter(PelWorkformQueryActivity.this, PelWorkformQueryActivity.this.app,
    			orderList, handler, gestureDetector);
    	listView.setAdapter(adapter);
    	adapter.notifyDataSetChanged();
    	if (null == items || items.size() <= 0) {
		      adapter.clearItems();
		      return;
	     }
	 adapter.addItems(items);
    }
    
    /**
     * Asks the user to confirm a number before dialling. The edit box is prefilled from a fixed
     * prefix, the row's Sonbr and its ContactPhone, and can be changed. An empty entry shows a
     * toast instead of dialling, and a failure to start the call is only logged. If no row has
     * been read yet, a notice dialog reports the contact phone as empty.
     */
    public void phoneCall(View v) {
		phoneFlag = "1";
		if (currentItem != null) {
			
			String sonbr = "" + currentItem.get("Sonbr");
			final EditText et = new EditText(PelWorkformQueryActivity.this);
			et.setInputType(InputType.TYPE_CLASS_PHONE);
				et.setText("11832506"+sonbr+currentItem.get("ContactPhone"));
			AlertDialog.Builder builder = new AlertDialog.Builder(PelWorkformQueryActivity.this);
			builder.setMessage(R.string.confirm_phone_number);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setView(et);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							final String input = et.getText().toString().trim();
							if ("".equals(input)) {
								Toast.makeText(PelWorkformQueryActivity.this,
										R.string.input_phone_number,
										Toast.LENGTH_LONG).show();

							} else {
								dialog.dismiss();
								try {
									Uri uri = Uri.parse("tel:" + input);
									Log.d(TAG, input);
									Intent intent = new Intent(
											Intent.ACTION_CALL, uri);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								} catch (Exception e) {
									Log.e(TAG, "拨打电话 异常\n" + e.toString());
								}
							}
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			// 参数都设置完成了，创建并显示出来
			builder.create().show();

		} else {

			new DialogFactory().createConfirmDialog(this, "提示", "联系电话为空",
					"确定").show();
		}
	}
}
