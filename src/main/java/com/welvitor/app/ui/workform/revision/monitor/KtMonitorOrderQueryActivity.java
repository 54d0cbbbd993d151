/*
 * Shows a paged list of work orders fetched from the server, with a header for search text, a
 * sort-order popup and a search-type popup, and a footer that loads the next page. reloadData
 * starts a fresh query: it resets the page to 1, installs an empty adapter, shows a wait dialog
 * and calls requestData. requestData stores the sort field and direction, builds and signs the
 * JSON parameters, and posts them to ajaxCallback. The response goes through submitCallRecord,
 * which appends rows, advances pageIndex and updates the footer counts. The isLoading flag keeps a
 * second request from starting while one is in flight.
 */
package com.welvitor.app.ui.workform.revision.monitor;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.adapter.workorder.query.WorkOrderQueryKtAdapter;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class KtMonitorOrderQueryActivity extends BaseActivity implements
OnQueryTextListener {

	/**
	 * Header controls inflated in initSearchHeader; the two image buttons toggle the popups built
	 * later by initOrderByPopup and initSearchTypePopup, which is fine because the popups are only
	 * looked up at click time.
	 */
	private SearchView searchView;
	private ImageView orderByButton;
	private ImageView searchButton;
	private ImageView searchTypeButton;
	private static final String TAG = KtMonitorOrderQueryActivity.class
			.getSimpleName();
	private LinearLayout footerView;
	private TextView footerText;
	private ListView listView;
	private WorkOrderQueryKtAdapter adapter;
	/**
	 * Guards requestData against overlapping requests; set true just before a request and cleared
	 * in submitCallRecord or on a JSON error.
	 */
	private boolean isLoading;
	/**
	 * Replaced by reloadData and the footer click; the callback dismisses whichever dialog the
	 * field holds when the response arrives.
	 */
	private Dialog loadingDialog;
	private JsonAjaxCallback<JSONObject> ajaxCallback;
	private Resources resources;
	private PopupWindow orderByPopup;
	private PopupWindow searchTypePopup;
	/**
	 * Listeners are built in setupSortItems and setupSearchTypeItems, and each one is shared by
	 * every button of its popup.
	 */
	View.OnClickListener sortListener = null;
	View.OnClickListener searchTypeListener = null;
	/**
	 * Holds "<button id>,ASC" or "<button id>,DESC" for the highlighted sort button, so the next
	 * click can restore that button's unselected drawable.
	 */
	private String sortState = "";
	/** 描述：搜索按钮选中ID */
	private int searchTypeId = -1;

	/** 搜索关键 */
	private String keyWord;

	/**
	 * Number of rows the adapter holds after the last response, across all loaded pages; the
	 * footer compares it with totalCount.
	 */
	private int loadedCount;
	private boolean isLoadMore;
	/**
	 * Taken from the response's "totalCount", or 0 when the field is missing.
	 */
	private long totalCount;
	/** 排序方向 */
	private String direction;

	/**
	 * 1-based page to request next; reset to 1 on every reload and increased only when a response
	 * carries rows, e.g. a first page of 10 rows moves it to 2 for the next footer click.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Collects every row received since the last reset; it is cleared when the first non-empty
	 * page after a reset arrives.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	/**
	 * Overwritten in initSearchHeader with the first entry of the search-type array, matching the
	 * button marked as default.
	 */
	private String searchType = "accNbr";
	/**
	 * Updated on every text change in the SearchView and sent as SearchValue.
	 */
	private String searchValue = "";
	private boolean needResetAdapter;
	/**
	 * Order kind from the intent extras; it is sent as OrderType and copied into every row.
	 */
	private String orderType;
	/**
	 * Passed to the adapter; it stays "open_KT" when the order kind is one of the two count kinds.
	 */
	private String defaultOrderType = "open_KT";
	private String staffId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_workform_private_query_kt);
		resources = getResources();
		// 当前用户id
		staffId = SessionManager.getInstance().getStaffInfo().getStaffId()+"";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String title = bundle.getString("title");
			orderType = bundle.getString("orderType");
			// Count-type kinds keep the default adapter type; any other kind is given to the
			// adapter as it is.
			if (!orderType.equals("dealingCounts_KT") && !orderType.equals("sendCounts_KT")) {
				defaultOrderType = orderType;
			}
			setupActionBar(title, true, true);
		} else {
			setupActionBar("装机工单列表", true, true);
		}
		
		// The refresh button lives in the custom action bar view, so this lookup must follow
		// setupActionBar.
		ImageButton refreshBtn = (ImageButton) getActionBar().getCustomView().findViewById(
                R.id.right_btn);
		refreshBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refresh();
				
			}
		});
		
		
		// The callback must exist before any request is made, and the list view before reloadData
		// sets an adapter on it.
		initAjaxCallback();
		initListView();
		initOrderByPopup();
		initSearchTypePopup();
		// First load asks the server for page 1 sorted by CreateDate ascending.
		reloadData("CreateDate", "ASC");
	}

	/**
	 * Starts a new query from page 1 with the given server sort field and direction, using the
	 * current searchType and searchValue.
	 */
	private void reloadData(String keyWord, String direction) {
		pageIndex = 1;
		// 重新创建空的Adapter并绑定到listView
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// A new empty adapter makes the old rows disappear at once, before the response arrives.
		adapter = new WorkOrderQueryKtAdapter(this, app, list, defaultOrderType);
		listView.setAdapter(adapter);
		listView.setDividerHeight(20);

		// A new wait dialog is stored in the field so the response callback dismisses this one.
		loadingDialog = createLoadingDialog();
		loadingDialog.show();
		requestData(keyWord, direction);
	}

	/**
	 * Builds the list with the search header and a clickable "more" footer that requests the next
	 * page.
	 */
	private void initListView() {
		footerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.tv_msg);

		listView = (ListView) findViewById(R.id.listViewWorkOrder);
		// The footer and header are added before reloadData first calls setAdapter, which older
		// ListView versions require.
		listView.addFooterView(footerView);
		initSearchHeader();

		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog = createLoadingDialog();
				// Nothing happens when every row is loaded or the server reported none; e.g. with
				// 10 of 25 loaded, the stored sort field and direction are requested again with
				// pageIndex already at 2.
				if (loadedCount >= totalCount || totalCount == 0) {

				} else {
					loadingDialog.show();
					isLoadMore = true;
					Log.i(TAG,
							"list_footer clicked. loadRemoteData request.");
					requestData(keyWord,
							direction);
					hideFooterText();

				}

			}
		});

	}

	/**
	 * Inflates the search row as a list header and wires its query field, search button and the
	 * two popup toggles.
	 */
	private void initSearchHeader() {
		LinearLayout header = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.searchview, null);
		listView.addHeaderView(header);
		// 初始化SearChview、查询、排序、类型
		searchView = (SearchView) header.findViewById(R.id.srv1);
		orderByButton = (ImageView) header.findViewById(R.id.img_btn);
		searchButton = (ImageView) header.findViewById(R.id.search_btn);
		searchTypeButton = (ImageView) header.findViewById(R.id.searchby_img_btn);
		// 关闭headerView上的过滤策略
		listView.setTextFilterEnabled(false);
		// 监听SearchView
		searchView.setOnQueryTextListener(this);
		//为查询按钮添加点击事件，点击则查询。
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads from page 1 with the last sort settings and the current search type and
				// text.
				refresh();
			}
		});
		searchView.setSubmitButtonEnabled(false);
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint("请输入查询内容");
		// Index 0 of the array matches busiNbr, the button that setupSearchTypeItems marks as
		// selected by default.
		searchType = getResources().getStringArray(R.array.searchTypeValue_Kt)[0];
		Log.e(TAG, "默认的搜索：" + searchType);
		orderByButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the sort popup, anchored below the tapped button.
				if (orderByPopup != null && orderByPopup.isShowing()) {
					Log.i(TAG, "oPopWindow is about to dismiss.");
					orderByPopup.dismiss();
				} else {
					orderByPopup.showAsDropDown(v);
				}
			}
		});
		searchTypeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the search-type popup in the same way as the sort popup.
				if (searchTypePopup != null && searchTypePopup.isShowing()) {
					Log.i(TAG, "sPopWindow is about to dismiss.");
					searchTypePopup.dismiss();
				} else {
					searchTypePopup.showAsDropDown(v);
				}
			}
		});
	}

	/**
	 * Builds the sort popup, sized to its content.
	 */
	private void initOrderByPopup() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater
				.inflate(R.layout.orderby_list_popupwindow, null); // popupView即popupWindow的布局
		setupSortItems(popupView);
		orderByPopup = new PopupWindow(popupView);
		orderByPopup.setFocusable(true);
		// Measuring with UNSPECIFIED gives the layout's natural size, which becomes the popup's
		// width and height.
		popupView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		orderByPopup.setWidth(popupView.getMeasuredWidth());
		orderByPopup.setHeight(popupView.getMeasuredHeight());
		// A background together with outside-touchable lets a touch outside the popup dismiss it,
		// and focusable lets it take key events.
		orderByPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.blank));
		orderByPopup.setOutsideTouchable(true);
	}
	/**
	 * Builds the search-type popup the same way as the sort popup.
	 */
	private void initSearchTypePopup() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater
				.inflate(R.layout.search_list_popupwindow_kt, null); // popupView即popupWindow的布局
		setupSearchTypeItems(popupView);
		searchTypePopup = new PopupWindow(popupView);
		searchTypePopup.setFocusable(true);
		popupView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		searchTypePopup.setWidth(popupView.getMeasuredWidth());
		searchTypePopup.setHeight(popupView.getMeasuredHeight());
		searchTypePopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.blank));
		searchTypePopup.setOutsideTouchable(true);
	}

	/**
	 * 描述：给排序的所有button添加监听，处理popup中的升序、降序按钮
	 * 
	 * @param root
	 */
	private void setupSortItems(final View root) {
		final ImageButton booktimeAsc = (ImageButton) root
				.findViewById(R.id.booktime_acs);
		final ImageButton acceptTimeAsc = (ImageButton) root
				.findViewById(R.id.accept_time_acs);
		final ImageButton pressTimesAsc = (ImageButton) root
				.findViewById(R.id.press_times_acs);
		final ImageButton deadlineAsc = (ImageButton) root
				.findViewById(R.id.deadline_acs);
		final ImageButton specialTypeAsc = (ImageButton) root
				.findViewById(R.id.specialType_acs);
		final ImageButton installAddressAsc = (ImageButton) root
				.findViewById(R.id.installAddress_acs);
		final ImageButton booktimeDesc = (ImageButton) root
				.findViewById(R.id.booktime_desc);
		final ImageButton acceptTimeDesc = (ImageButton) root
				.findViewById(R.id.accept_time_desc);
		final ImageButton pressTimesDesc = (ImageButton) root
				.findViewById(R.id.press_times_desc);
		final ImageButton deadlineDesc = (ImageButton) root
				.findViewById(R.id.deadline_desc);
		final ImageButton specialTypeDesc = (ImageButton) root
				.findViewById(R.id.specialType_desc);
		final ImageButton installAddressDesc = (ImageButton) root
				.findViewById(R.id.installAddress_desc);

		// 设置默认的按钮被点击了。
		sortState = booktimeDesc.getId() + ",DESC";
		// 给按钮设置监听
		sortListener = new OnClickListener() {
			public void onClick(View v) {
				// Clearing the query text also resets searchValue through onQueryTextChange, so a
				// new sort lists orders without the old search text.
				searchView.setQuery("", false);
				// 将上次选中的按钮的背景改为未选中的。
				if (sortState != null && !"".equals(sortState)) {
					ImageButton imgBtn = (ImageButton) root
							.findViewById(Integer.parseInt(sortState.split(",")[0]));
					if ("ASC".equals(sortState.split(",")[1])) {
						imgBtn.setBackgroundResource(R.drawable.asc_unselected);
					} else {
						imgBtn.setBackgroundResource(R.drawable.desc_unselected);
					}
				}
				// 将本次点击的按钮，改为被选中的，并记录下选中的按钮及升序降序状态。
				if (v.getId() == booktimeAsc.getId()) {
					reloadData("BokTime", "ASC");
					v.setBackgroundResource(R.drawable.asc_selected);
					sortState = v.getId() + ",ASC";

				} else if (v.getId() == acceptTimeAsc.getId()) {
					reloadData("CreateDate", "ASC");
					v.setBackgroundResource(R.drawable.asc_selected);
					sortState = v.getId() + ",ASC";
				} else if (v.getId() == pressTimesAsc.getId()) {
					reloadData("PressTimes", "ASC");
					v.setBackgroundResource(R.drawable.asc_selected);
					sortState = v.getId() + ",ASC";
				} else if (v.getId() == deadlineAsc.getId()) {
					reloadData("Deadline", "ASC");
					v.setBackgroundResource(R.drawable.asc_selected);
					sortState = v.getId() + ",ASC";
				} else if (v.getId() == specialTypeAsc.getId()) {
					reloadData("FacultyType", "ASC");
					v.setBackgroundResource(R.drawable.asc_selected);
					sortState = v.getId() + ",ASC";
				} else if (v.getId() == installAddressAsc.getId()) {
					reloadData("Address", "ASC");
					v.setBackgroundResource(R.drawable.asc_selected);
					sortState = v.getId() + ",ASC";
				} else if (v.getId() == booktimeDesc.getId()) {
					reloadData("BokTime", "DESC");
					v.setBackgroundResource(R.drawable.desc_selected);
					sortState = v.getId() + ",DESC";
				} else if (v.getId() == acceptTimeDesc.getId()) {
					reloadData("CreateDate", "DESC");
					v.setBackgroundResource(R.drawable.desc_selected);
					sortState = v.getId() + ",DESC";
				} else if (v.getId() == pressTimesDesc.getId()) {
					reloadData("PressTimes", "DESC");
					v.setBackgroundResource(R.drawable.desc_selected);
					sortState = v.getId() + ",DESC";
				} else if (v.getId() == deadlineDesc.getId()) {
					reloadData("Deadline", "DESC");
					v.setBackgroundResource(R.drawable.desc_selected);
					sortState = v.getId() + ",DESC";
				} else if (v.getId() == specialTypeDesc.getId()) {
					reloadData("FacultyType", "DESC");
					v.setBackgroundResource(R.drawable.desc_selected);
					sortState = v.getId() + ",DESC";
				} else if (v.getId() == installAddressDesc.getId()) {
					reloadData("Address", "DESC");
					v.setBackgroundResource(R.drawable.desc_selected);
					sortState = v.getId() + ",DESC";
				}
				// 用户点击了排序时，是本次排序按钮变为被点击的样式，然后隐藏popup
				orderByPopup.dismiss();
			}
		};
		booktimeAsc.setOnClickListener(sortListener);
		acceptTimeAsc.setOnClickListener(sortListener);
		pressTimesAsc.setOnClickListener(sortListener);
		deadlineAsc.setOnClickListener(sortListener);
		specialTypeAsc.setOnClickListener(sortListener);
		installAddressAsc.setOnClickListener(sortListener);

		booktimeDesc.setOnClickListener(sortListener);
		acceptTimeDesc.setOnClickListener(sortListener);
		pressTimesDesc.setOnClickListener(sortListener);
		deadlineDesc.setOnClickListener(sortListener);
		specialTypeDesc.setOnClickListener(sortListener);
		installAddressDesc.setOnClickListener(sortListener);
	}

	/**
	 * 描述：给搜索方式的所有button添加监听，处理popup中的搜索方式按钮
	 * 
	 * @param root
	 */
	private void setupSearchTypeItems(final View root) {
		// 根据ID得到按钮
		final ImageButton busiNbr = (ImageButton) root
				.findViewById(R.id.busi_nbr);
		final ImageButton busiType = (ImageButton) root
				.findViewById(R.id.busi_type);
		final ImageButton claimTime = (ImageButton) root
				.findViewById(R.id.claim_time);
		final ImageButton workOrderCode = (ImageButton) root
				.findViewById(R.id.work_order_code);

		// 设置默认被选中的搜索项
		searchTypeId = busiNbr.getId();
		// 给每个按钮加监听
		searchTypeListener = new OnClickListener() {
			@Override
			public void onClick(final View v) {
				searchView.setQuery("", false);
				// Clears the highlight of the previously chosen button; the id starts at -1 only
				// before this default is set.
				if (-1 < searchTypeId) {
					ImageButton ib = (ImageButton) root
							.findViewById(searchTypeId);
					ib.setBackgroundResource(R.drawable.singleselect);
				}
				// 记录本次选中的搜索项
				searchTypeId = v.getId();
				// 将点击的button点亮，并将searchType赋予选中的值用于查询。
				if (v.getId() == busiNbr.getId()) {
					searchType = getResources().getStringArray(
							R.array.searchTypeValue_Kt)[0];
					busiNbr.setBackgroundResource(R.drawable.singleselected);
				} else if (v.getId() == busiType.getId()) {
					searchType = getResources().getStringArray(
							R.array.searchTypeValue_Kt)[1];
					busiType.setBackgroundResource(R.drawable.singleselected);
				} else if (v.getId() == claimTime.getId()) {
					searchType = getResources().getStringArray(
							R.array.searchTypeValue_Kt)[2];
					claimTime.setBackgroundResource(R.drawable.singleselected);
					hideIM(root);
					// 受理日期弹出日历进行选择
					Calendar calendar = Calendar.getInstance();
					// The date picker opens on today's date; the chosen date is written into the
					// query field without submitting it.
					DatePickerDialog dialog = new DatePickerDialog(
							KtMonitorOrderQueryActivity.this,
							new DatePickerDialog.OnDateSetListener() {
								// 通过onDateSet方法将选择的年月日显示到搜索框中
								public void onDateSet(DatePicker dp, int year,
										int month, int dayOfMonth) {
									DialogFactory dialogFactory = new DialogFactory();
									dialogFactory
											.createConfirmDialog(
													KtMonitorOrderQueryActivity.this,
													"操作提示",
													"操作成功-00-" + year + "-" + (month + 1)
													+ "-" + dayOfMonth,
													"确定");
									// DatePicker months are 0-based, so month 0 is shown as 1.
									searchView.setQuery(year + "-" + (month + 1)
											+ "-" + dayOfMonth, false);
								}
							}, calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
					dialog.show();

				} else if (v.getId() == workOrderCode.getId()) {
					searchType = getResources().getStringArray(
							R.array.searchTypeValue_Kt)[3];
					workOrderCode.setBackgroundResource(R.drawable.singleselected);
					hideIM(root);
				}
				// 关闭搜索方式弹出框。
				searchTypePopup.dismiss();
			}
		};
		// 给所有的button添加监听
		busiNbr.setOnClickListener(searchTypeListener);
		busiType.setOnClickListener(searchTypeListener);
		claimTime.setOnClickListener(searchTypeListener);
		workOrderCode.setOnClickListener(searchTypeListener);
	}

	/**
	 * 描述：开始异步调用服务器数据
	 * 
	 * @param keyWord
	 * @param direction
	 */
	private void requestData(final String keyWord, final String direction) {
		// 记录搜索的数据
		this.keyWord = keyWord;
		// Stored so the footer click and refresh reuse the same sort field and direction.
		this.direction = direction;
		Log.d(TAG, "调用loadRemoteData, 获取服务器的数据");
		// While a request is in flight the call sends nothing, though the sort settings above are
		// already updated.
		if (!isLoading) {
			setLoading(true);
			showLoading(true);
			JSONObject param = new JSONObject();
			Map<String, Object> signedParams = null;
			try {
				param.put("username", SessionManager.getInstance()
						.getUsername());
				param.put("jobId", SessionManager.getInstance().getCurrentJob()
						.getJobId());
				param.put("KeyWord", keyWord);
				param.put("Direction", direction);
				param.put("pageIndex", pageIndex);
				param.put("pageSize", pageSize);
				param.put("SearchType", searchType);
				param.put("SearchValue", searchValue);
				// Service type is a fixed value; the order kind comes from the intent.
				param.put("ServiceType", "SVC0002");
				param.put("OrderType",orderType );
				// 添加公共参数
				signedParams = RequestBuilder
						.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/ltgz/monitor/count", param);

			} catch (JSONException e) {
				// On a JSON error the loading flag and footer are reset before the request line
				// below runs.
				e.printStackTrace();
				setLoading(false);
				showLoading(false);
			}
			Log.e(TAG, "请求参数json:" + param.toString());
			// The signed parameters are posted, and the reply goes to ajaxCallback.
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/ltgz/monitor/count", signedParams, JSONObject.class,
					ajaxCallback);
		}
	}

	/**
	 * 描述：初始化异步请求的回调，返回后处理结果并关闭等待框。
	 */
	private void initAjaxCallback() {
		// The callback passes each reply to submitCallRecord and then closes the current wait
		// dialog.
		ajaxCallback = new JsonAjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				handleCallback(url, jo, status);
			}

			public void handleCallback(String url, JSONObject jo,
					AjaxStatus status) {
				submitCallRecord(url, jo, status);
				// submitCallRecord has normally dismissed the dialog already through
				// showLoading(false), hence the check.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
	}

	/**
	 * 处理查询后返回的结果数据。
	 * 
	 * @param url
	 * @param jo
	 * @param status
	 */
	private void submitCallRecord(final String url, final JSONObject jo,
			final AjaxStatus status) {
		// Handles server results: an error empties the list, and a success appends rows and
		// updates the counts.
		ResultHandler handler = new ResultHandler(app) {
			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onResultError(int resultCode, String errorMessage) {
				super.onResultError(resultCode, errorMessage);
				adapter.clearItems();
				footerText.setText("更多");
			}

			@Override
			protected void onSuccess(JSONObject jo) throws Exception {
				List<Map<String, String>> data = null;
				Log.e("返回数据", jo.toString());
				// 首先取出返回的数据数组
				JSONArray arr = jo.optJSONArray("WorkOrderList");
				// 取出返回数组中的个数。
				int len = arr == null ? 0 : arr.length();
				// 如果返回的数组为空或个数为0，则不做任何操作，
				if (arr == null || len == 0) {
				} else {
					// 否则继续下一页，同时将返回的数据放入data中，
					pageIndex += 1;
					// pageIndex reaches 2 only on the first non-empty page after a reset, so the
					// collected rows from an earlier query are dropped here.
					if (pageIndex == 2) {
						dataList.clear();
					}
					data = new ArrayList<Map<String, String>>(len);
					// 遍历返回的数组，封装成data
					for (int i = 0; i < len; i++) {
						JSONObject workOrder = arr.getJSONObject(i);
						Map<String, String> m = new HashMap<String, String>(); // 必须每次都new
						// 将值封装起来
						m.put("WorkOrderID",workOrder.optString("WorkOrderID", ""));
						m.put("OrderID",workOrder.optString("OrderID", ""));
						m.put("OrderCode",workOrder.optString("OrderCode", ""));
						m.put("ServiceName",workOrder.optString("ServiceName", ""));
						m.put("AccNbr",workOrder.optString("AccNbr", ""));
						m.put("CustName",workOrder.optString("CustName", ""));
						m.put("OrderID",workOrder.optString("OrderID", ""));
						m.put("ContactPhone",workOrder.optString("ContactPhone", ""));
						m.put("Address",workOrder.optString("Address", ""));
						m.put("WorkOrderType",workOrder.optString("WorkOrderType", ""));
						m.put("BokTime",workOrder.optString("BokTime", ""));
						m.put("ExtState",workOrder.optString("ExtState", ""));
						m.put("CreateDate",workOrder.optString("CreateDate", ""));
						m.put("AlertState",workOrder.optString("AlertState", ""));
						m.put("BookState",workOrder.optString("BookState", ""));
						m.put("WorkOrderCode",workOrder.optString("WorkOrderCode", ""));
						// Every row carries the order kind from the intent instead of a value from
						// the server.
						m.put("OrderType", orderType);
						data.add(m);
						dataList.add(m);
					}
					appendList(data);
				}
				// With 10 rows already shown and 10 more appended, loadedCount is 20 and a total
				// of 25 gives "当前(20/25) 更多".
				loadedCount = adapter.getCount();
				totalCount = jo.optLong("totalCount", 0);
				footerText.setText("当前(" + loadedCount + "/" + totalCount + ") 更多");
				needResetAdapter = false;
			}
		};
		// The reply and result handler are passed together to the login-check callback, which
		// decides how they are processed.
		LoginCheckCallback lcc = new LoginCheckCallback(this) {

			@Override
			protected void handleError(String url, JSONObject jo,
					AjaxStatus status) {
				super.handleError(url, jo, status);
			}
		};
		lcc.handleResponse(url, jo, status, handler);

		// The flags are cleared after every reply, whatever the result, so the next request can
		// start.
		setLoading(false);
		showLoading(false);
		if (isLoadMore) {
			isLoadMore = false;
		}
		if (needResetAdapter) {
			needResetAdapter = false;
		}
	}

	/**
	 * 描述：根据boolean b值,显示或隐藏对话框
	 * 
	 * @param b
	 */
	private void showLoading(boolean b) {
		// While loading, the footer text is hidden and a wait dialog is shown; it is created first
		// if none exists.
		if (b) {
			hideFooterText();
			if (loadingDialog == null) {
				loadingDialog = createLoadingDialog();
			}
			loadingDialog.show();
		} else {
			showFooterText();
			// Shows the footer again and closes the current dialog.
			loadingDialog.dismiss();
		}
	}

	/**
	 * 描述：将数据追加到列表，需要时先重建Adapter
	 * 
	 * @param data
	 */
	private void appendList(List<Map<String, String>> data) {
		// The adapter is rebuilt and rebound only when needResetAdapter is set, and then the new
		// rows are added.
		if (needResetAdapter) {
			recreateAdapter();
			bindAdapter();
		}
		adapter.addItems(data);
	}

	private void bindAdapter() {
		listView.setAdapter(adapter);
	}

	/**
	 * Replaces the adapter with an empty one of the same type without binding it; bindAdapter does
	 * that.
	 */
	private void recreateAdapter() {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		adapter = new WorkOrderQueryKtAdapter(this, app, list, defaultOrderType);
	}

	/**
	 * 描述：创建等待框，取消时中止请求
	 * 
	 * @return
	 */
	private Dialog createLoadingDialog() {
		// Cancelling the wait dialog aborts the pending request through ajaxCallback.
		DialogFactory loadingDialogFactory = new DialogFactory();
		Dialog dialog = loadingDialogFactory.createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dif) {
				ajaxCallback.abort();
				dif.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * 描述：isLoading状态
	 * 
	 * @param isLoading
	 */
	private synchronized void setLoading(boolean isLoading) {
		// Written only through this synchronized setter.
		this.isLoading = isLoading;
	}

	private void hideFooterText() {
		footerText.setVisibility(View.GONE);
	}

	private void showFooterText() {
		footerText.setVisibility(View.VISIBLE);
	}

	/**
	 * 描述：重置页码并重新加载数据
	 */
	private void refresh() {
		// Reloads with the sort field and direction last stored by requestData.
		pageIndex = 1;
		reloadData(keyWord, direction);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the ENABLED result code reloads the list, e.g. after a screen opened from here
		// reports a change.
		if (resultCode == BaseConstants.ToggleState.ENABLED) {
			refresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 当查询框中文字改变时调用
	 */
	@Override
	public boolean onQueryTextChange(String toSearch) {
		// Only records the text; a search runs on submit or on the search button.
		this.searchValue = toSearch;
		Log.d(TAG, searchValue);
		return true;
	}
	/**
	 * 当查询框中文字提交确定时调用
	 */
	@Override
	public boolean onQueryTextSubmit(String toSearch) {
		// Reloads from page 1 with the stored sort settings and the searchValue already recorded
		// by onQueryTextChange.
		pageIndex = 1;
		Log.e(TAG, searchValue);
			//这里所有的查询值已经在change时准备好了
			reloadData(keyWord, direction);
		// Focus goes back to the search field after submitting.
		searchView.requestFocus();
		return true;
	}

}
