/*
 * Shows a paged list of work orders loaded from a remote monitor service, with sort and search
 * controls in a list header and a "more" footer. reload starts again at page 1 with an empty
 * adapter and a wait dialog, then loadRemoteData posts the page, sort field and direction, search
 * type and value, and orderType. The reply goes through ajaxCallback into submitCallRecord, which
 * turns each WorkOrderList entry into a string map, appends it to the adapter and moves pageIndex
 * forward. Footer taps ask for the next page with the same sort until loadedCount reaches
 * totalCount. The loading flag blocks a second request while one is still running.
 */
package com.welvitor.app.ui.workform.revision.monitor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.adapter.workorder.list.WorkOrderPrivateQueryAdapter;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typing in the search box only stores the text in searchValue; a request is sent only when the
 * query is submitted.
 */
@SuppressLint("NewApi")
public class BzMonitorOrderQueryActivity extends BaseActivity implements
SearchView.OnQueryTextListener {

	private PopupWindow searchPopup;
	private PopupWindow orderByPopup;
	private ListView listView;
	private Resources resources;
	private Dialog loadingDialog;
	private AjaxCallback<JSONObject> ajaxCallback;
	private WorkOrderPrivateQueryAdapter adapter;
	private LinearLayout footerLayout;
	private TextView footerText;
	private ImageView orderByButton;
	private ImageView searchByButton;

	private SearchView searchView;

	/**
	 * Set just before a request is sent and cleared once its reply has been handled, or when
	 * building its parameters fails, so loadRemoteData skips overlapping calls.
	 */
	private boolean loading = false;
	/**
	 * When true, showOrders builds and attaches a fresh adapter before adding rows; every
	 * successful reply sets it back to false.
	 */
	private boolean resetAdapter = false;
	private boolean loadingMore;

	/**
	 * Id of the search-type button that is drawn as selected; -1 tells the listener there is no
	 * earlier button to reset.
	 */
	private int selectedSearchId = -1;// 选中的搜索条件按钮id
	/**
	 * This field and keyWord are overwritten on every loadRemoteData call, so refresh, footer
	 * paging and search submit all reuse the last sort.
	 */
	private String direction; // 排序方向
	private String keyWord; // 排序字段
	private String searchType;// 搜索条件
	private String searchValue = "";
	/**
	 * Format is "<viewId>,<ASC|DESC>", for example "2131,DESC"; the sort listener splits it on the
	 * comma to find the previous button and choose its unselected drawable.
	 */
	private String orderBySelected = ""; // 排序的选中项

	/**
	 * Page to request next, counting from 1; after a non-empty first page it becomes 2, so a
	 * footer tap fetches page 2.
	 */
	private int pageIndex = 1;// 当前页码

	/**
	 * Taken from the adapter's row count after each reply and compared with totalCount to decide
	 * whether the footer may load more.
	 */
	private long loadedCount = 0; // 当前列表的值
	private long totalCount = 0;// 总共的值

	String flag = "0";
	private String orderType;// 工单类型orderType

	View.OnClickListener searchTypeListener = null; // 搜索条件的选择
	View.OnClickListener orderByListener = null;

	/**
	 * Collects rows across all pages; it is emptied only when the first page of a new load
	 * arrives.
	 */
	private List<Map<String, String>> orderList = new ArrayList<Map<String, String>>();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_workform_private_query_bz);
		resources = getResources();
		// Without extras orderType stays null, and that null is both sent as OrderType and copied
		// into every row.
		Bundle bn = this.getIntent().getExtras();
		if (bn != null) {
			String title = bn.getString("title");
			orderType = bn.getString("orderType");
			this.setupActionBar(title, true, true);
		} else {
			this.setupActionBar("修机工单列表", true, true);
		}
		// The refresh button sits in the action bar's custom view; refresh keeps the current sort
		// and search text.
		ImageButton button = (ImageButton) getActionBar().getCustomView()
				.findViewById(R.id.right_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				refresh();
			}
		});

		// The order matters: the callback must exist before any request, the list must exist
		// before its header and footer are added, the popups must exist before the header buttons
		// open them, and the first reload needs all of these.
		initCallback();
		initListView();
		initOrderByPopup();
		initSearchPopup();

		reload("FirstDealTime", "ASC");
	}

	private void refresh() {
		pageIndex = 1;
		// Passing the stored keyWord and direction back in keeps the sort the user last chose.
		reload(keyWord, direction);
	}
	/**
	 * Attaching an empty adapter first means the new reply replaces the old rows instead of being
	 * appended to them.
	 */
	private void reload(String keyWord, String direction) {
		// 重新加载时从第一页开始
		pageIndex = 1;
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		adapter = new WorkOrderPrivateQueryAdapter(this, this.app, list);
		listView.setAdapter(adapter);
		this.loadingDialog = this.createLoadingDialog();
		loadingDialog.show();
		loadRemoteData(keyWord, direction);
	}

	/**
	 * 创建回调
	 */
	private void initCallback() {
		// Casts the reply to JSONObject and hands it to the activity's submitCallRecord, then
		// closes the wait dialog if it is still open.
		ajaxCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				this.submitCallRecord(url, (JSONObject) object, status);
			}

			public void submitCallRecord(String url, JSONObject jo,
					AjaxStatus status) {
				BzMonitorOrderQueryActivity.this.submitCallRecord(url, jo, status);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
	}

	/**
	 * The ResultHandler holds what to do on success, server error and exception;
	 * LoginCheckCallback.handleResponse receives it together with the raw reply. Afterwards the
	 * loading flag and dialog are always cleared, whatever the outcome.
	 */
	private void submitCallRecord(String url, JSONObject jo, AjaxStatus status) {

		ResultHandler handler = new ResultHandler(this.app) {
			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onResultError(int evtCode, String errDesc) {
				super.onResultError(evtCode, errDesc);
				// On a server error the list is emptied and the footer shows the plain "more"
				// label without counts.
				adapter.clearItems();
				footerText.setText("更多");
			}

			@Override
			protected void onSuccess(JSONObject jsonObject) throws Exception {
				Log.e("BzMonitorOrderQueryActivity",jsonObject.toString());
				JSONArray array = jsonObject.optJSONArray("WorkOrderList");
				// A missing or empty array adds no rows and does not advance pageIndex, so the
				// next footer tap asks for the same page again; the counts below are still
				// refreshed.
				int count = array != null ? array.length() : 0;
				if (array != null && count != 0) {
					// pageIndex is raised before the check, so the first page of a fresh load
					// moves it from 1 to 2, and the value 2 marks that first page.
					pageIndex++;
					if (pageIndex == 2) {
						// 刚开始进入列表，将上次保留的结果删除
						orderList.clear();
					}
					// Each entry is mapped to a fixed set of keys, and a missing field becomes "";
					// OrderType comes from the activity, not from the entry.
					List<Map<String, String>> datas = new ArrayList<Map<String, String>>(
							count);
					for (int i = 0; i < count; i++) {
						JSONObject obj = array.getJSONObject(i);
						Map<String, String> data = new HashMap<String, String>();
						data.put("WorkOrderID", obj.optString("WorkOrderID", ""));
						data.put("WorkOrderCode", obj.optString("WorkOrderCode", ""));
						data.put("ProfType", obj.optString("ProfType", ""));
						data.put("AccNbr", obj.optString("AccNbr", ""));
						data.put("CustLinkPerson", obj.optString("CustLinkPerson", ""));
						data.put("CustLinkPhone", obj.optString("CustLinkPhone",""));
						data.put("Address", obj.optString("Address", ""));
						data.put("BokTime", obj.optString("BokTime", ""));
						data.put("FaultPhenomenaComment", obj.optString("FaultPhenomenaComment", ""));
						data.put("OrderTitle", obj.optString("OrderTitle", ""));
						data.put("WorkOrderState", obj.optString("WorkOrderState", ""));
						data.put("OrderState", obj.optString("OrderState", ""));
						data.put("FirstDealTime", obj.optString("FirstDealTime", ""));
						data.put("AlertState", obj.optString("AlertState", ""));
						data.put("BookState", obj.optString("BookState", ""));
						data.put("FaultKind", obj.optString("FaultKind", ""));
						data.put("OrderType", orderType);

						datas.add(data);
						orderList.add(data);
					}
					showOrders(datas);
				}
				// Example: after two pages of 10 rows with totalCount 25 the footer reads
				// "当前(20/25) 更多"; a missing totalCount counts as 0.
				loadedCount = adapter.getCount();
				totalCount = jsonObject.optLong("totalCount", 0);
				footerText.setText("当前(" + loadedCount
						+ "/" + totalCount + ") 更多");
				resetAdapter = false;
			}
		};

		LoginCheckCallback callback = new LoginCheckCallback(this) {
			@Override
			protected void handleError(String url, JSONObject jo,
					AjaxStatus status) {
				super.handleError(url, jo, status);
			}

		};
		callback.handleResponse(url, jo, status, handler);
		// Clearing the flag here lets the next footer tap or reload send its request.
		setLoading(false);
		setLoadingVisible(false);
	}

	/**
	 * 列表相关的初始化
	 */
	private void initListView() {
		listView = (ListView) findViewById(R.id.listViewWorkOrder);
		footerLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		footerText = (TextView) footerLayout.findViewById(R.id.tv_msg);

		// The footer is added to the ListView before any adapter is set, and it stays in place
		// when reload swaps adapters.
		listView.addFooterView(footerLayout);
		// 在原来的基础上加上SearchView
		initSearchView();
		footerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog = createLoadingDialog();
				// Returns before showing the dialog when every row is already loaded or the total
				// is 0; for example, 10 loaded of 10 does nothing.
				if ((loadedCount >= totalCount) || totalCount == 0) {
					return;
				}
				loadingDialog.show();
				loadingMore = true;
				Log.i("BzMonitorOrderQueryActivity",
						"list_footer clicked. loadRemoteData request.");
				// Uses the pageIndex already advanced by the last success, so the reply is
				// appended to the current adapter as the next page.
				loadRemoteData(keyWord, direction);
				hideFooter();
			}
		});
	}

	/**
	 * SearchView相关的初始化
	 */
	private void initSearchView() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.searchview, null);
		// The search box and its two buttons live in a list header, so they scroll with the rows.
		listView.addHeaderView(layout);
		searchView = (SearchView) layout.findViewById(R.id.srv1);
		orderByButton = (ImageView) layout.findViewById(R.id.img_btn);
		searchByButton = (ImageView) layout.findViewById(R.id.searchby_img_btn);
		listView.setTextFilterEnabled(true);
		searchView.setOnQueryTextListener(this);
		// With the submit button hidden, a search runs only when the query is submitted from the
		// keyboard, which calls onQueryTextSubmit.
		searchView.setSubmitButtonEnabled(false);
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint("请输入查询内容");

		// Index 0 is the default search type and matches the busi_nbr button that bindSearchPopup
		// marks as selected.
		searchType = getResources().getStringArray(R.array.searchTypeValue_Bz)[0];
		Log.e("BzMonitorOrderQueryActivity", "默认的搜索："
				+ searchType);

		// 点击字段排序的按钮
		orderByButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the popup: a second tap on the same button closes it.
				if (orderByPopup != null && orderByPopup.isShowing()) {
					Log.i("BzMonitorOrderQueryActivity",
							"oPopWindow is about to dismiss.");
					orderByPopup.dismiss();
				} else {
					orderByPopup.showAsDropDown(v);
				}
			}
		});
		// 点击搜索条件的按钮
		searchByButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchPopup != null && searchPopup.isShowing()) {
					Log.i("BzMonitorOrderQueryActivity",
							"sPopWindow is about to dismiss.");
					searchPopup.dismiss();
				} else {
					searchPopup.showAsDropDown(v);
				}
			}
		});

	}

	/**
	 * 排序对应的PopWindow
	 */
	private void initOrderByPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(
				R.layout.orderby_list_popupwindow_bz, null);
		this.bindOrderByPopup(view);

		orderByPopup = new PopupWindow(view);
		orderByPopup.setFocusable(true);

		// Measuring with 0, 0 (unspecified specs) gives the content's natural size, which then
		// becomes the popup's fixed width and height.
		view.measure(0, 0);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		orderByPopup.setWidth(view.getMeasuredWidth());
		orderByPopup.setHeight(view.getMeasuredHeight());
		orderByPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.blank));// 这两个控件设置是为了点击窗口之外的区域，本窗口会dismiss
		orderByPopup.setOutsideTouchable(true);
	}

	/**
	 * 搜索对应的PopWindow
	 */
	private void initSearchPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = inflater
				.inflate(R.layout.search_list_popupwindow, null);
		this.bindSearchPopup(view);

		searchPopup = new PopupWindow(view);

		searchPopup.setFocusable(true);
		view.measure(0, 0);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		searchPopup.setWidth(view.getMeasuredWidth());
		searchPopup.setHeight(view.getMeasuredHeight());
		searchPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.blank));// 这两个控件设置是为了点击窗口之外的区域，本窗口会dismiss
		searchPopup.setOutsideTouchable(true);
	}

	/**
	 * 绑定排序的PopWindow按钮
	 */
	private void bindOrderByPopup(final View view) {

		final ImageButton btnBooktime_Asc = (ImageButton) view
				.findViewById(R.id.booktime_acs);
		final ImageButton btnAcceptTime_Asc = (ImageButton) view
				.findViewById(R.id.accept_time_acs);
		final ImageButton btnBooktime_Desc = (ImageButton) view
				.findViewById(R.id.booktime_desc);
		final ImageButton btnAcceptTime_Desc = (ImageButton) view
				.findViewById(R.id.accept_time_desc);

		// 默认排序
		orderBySelected = btnBooktime_Desc.getId() + ",DESC";

		// 点击字段排序
		orderByListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 在排序后，清空搜索字段的输入
				searchView.setQuery("", false);

				if (orderBySelected != null && !"".equals(orderBySelected)) {
					// Looks up the previously chosen button by the id stored in orderBySelected
					// and redraws it in its unselected ASC or DESC style.
					ImageButton previousButton = (ImageButton) view
							.findViewById(Integer.parseInt(orderBySelected
									.split(",")[0]));
					if ("ASC".equals(orderBySelected.split(",")[1])) {
						previousButton.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.asc_unselected));
					} else {
						previousButton.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.desc_unselected));
					}
				}
				// The booktime buttons sort by BokTime and the accept-time buttons by CreateDate;
				// reload receives the field and direction directly, so orderBySelected is only
				// updated afterwards, for the highlight.
				if (v.getId() == btnBooktime_Asc.getId()) {
					reload("BokTime", "ASC");
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.asc_selected));
					orderBySelected = v.getId() + "," + "ASC";

				} else if (v.getId() == btnAcceptTime_Asc.getId()) {
					reload("CreateDate", "ASC");
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.asc_selected));
					orderBySelected = v.getId() + "," + "ASC";

				} else if (v.getId() == btnBooktime_Desc.getId()) {
					reload("BokTime", "DESC");
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.desc_selected));
					orderBySelected = v.getId() + "," + "DESC";

				} else if (v.getId() == btnAcceptTime_Desc.getId()) {
					reload("CreateDate", "DESC");
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.desc_selected));
					orderBySelected = v.getId() + "," + "DESC";
				}
				orderByPopup.dismiss();
			}

		};

		btnBooktime_Asc.setOnClickListener(orderByListener);
		btnAcceptTime_Asc.setOnClickListener(orderByListener);
		btnBooktime_Desc.setOnClickListener(orderByListener);
		btnAcceptTime_Desc.setOnClickListener(orderByListener);
	}

	/**
	 * 绑定搜索的PopWindow按钮
	 */
	private void bindSearchPopup(final View view) {
		final ImageButton btnBusiNbr = (ImageButton) view
				.findViewById(R.id.busi_nbr);
		final ImageButton btnWorkOrderCode = (ImageButton) view
				.findViewById(R.id.work_order_code);

		// 默认选中的搜索条件
		selectedSearchId = btnBusiNbr.getId();

		searchTypeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 在搜索条件改变时，清空搜索字段的输入
				searchView.setQuery("", false);
                // 搜索字段的选框
				if (-1 < selectedSearchId) {

					((ImageButton) view.findViewById(selectedSearchId))
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.singleselect));

				}

				selectedSearchId = v.getId();

				if (v.getId() == btnBusiNbr.getId()) {
					// The busi_nbr button takes index 0 of searchTypeValue_Bz and the
					// work_order_code button takes index 2.
					searchType = getResources().getStringArray(
							R.array.searchTypeValue_Bz)[0];
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.singleselected));
				} else if (v.getId() == btnWorkOrderCode.getId()) {
					searchType = getResources().getStringArray(
							R.array.searchTypeValue_Bz)[2];
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.singleselected));
					hideIM(view);
				}

				// Only searchType changes here; no request is sent until a query is submitted.
				searchPopup.dismiss();
			}
		};

		btnBusiNbr.setOnClickListener(searchTypeListener);
		btnWorkOrderCode.setOnClickListener(searchTypeListener);
	}

	private void showOrders(List<Map<String, String>> orders) {

		// Adds the rows to the current adapter, which reload has already emptied for a fresh load.
		if (resetAdapter) {
			recreateAdapter();
			attachAdapter();
		}
		adapter.addItems(orders);
	}

	private void recreateAdapter() {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		adapter = new WorkOrderPrivateQueryAdapter(this, this.app, list);
	}

	private void attachAdapter() {
		listView.setAdapter(adapter);
	}

	private void loadRemoteData(String field, String order) {

		Log.d("BzMonitorOrderQueryActivity", "调用loadRemoteData, 获取服务器的数据");
		// Stored before the loading check, so the field and direction are kept even when the
		// request is skipped, and later calls use them.
		keyWord = field;
		direction = order;
		if (!loading) {
			setLoading(true);
			setLoadingVisible(true);
			String url ="http://203.0.113.10:8080/MOBILE/api/client/ltgz/monitor/count";

			JSONObject params = new JSONObject();
			Map<String, Object> signedParams = null;
			try {
				params.put("username", SessionManager.getInstance().getUsername());
				params.put("jobId", SessionManager.getInstance().getCurrentJob()
						.getJobId());
				// pageIndex counts from 1 and pageSize is fixed at 10, so page 3 covers rows 21 to
				// 30.
				params.put("pageIndex", pageIndex);
				params.put("KeyWord", keyWord);
				params.put("Direction", direction);
				params.put("pageSize", 10);
				params.put("SearchType", searchType);
				params.put("SearchValue", searchValue);
				params.put("ServiceType","SVC0003");
				params.put("OrderType",orderType);
				// The request carries the map built by RequestBuilder.createSignedParams from the
				// URL and params, not params itself.
				signedParams = RequestBuilder.createSignedParams(url, params);
			} catch (JSONException e) {
				e.printStackTrace();
				setLoading(false);
				setLoadingVisible(false);
			}
			Log.e("BzMonitorOrderQueryActivity","提交："+params.toString());
			// The call is asynchronous; the reply arrives later in ajaxCallback.
			query.ajax(url, signedParams, JSONObject.class, ajaxCallback);
		}
	}

	private Dialog createLoadingDialog() {
		DialogFactory factory = new DialogFactory();
		Dialog dialog = factory.createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		// Cancelling the wait dialog aborts the request that ajaxCallback is waiting on.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ajaxCallback.abort();
				dialog.dismiss();
			}
		});
		return dialog;
	}

	private synchronized void setLoading(boolean b) {
		this.loading = b;
	}

	private void hideFooter() {
		footerText.setVisibility(View.GONE);
	}

	private void showFooter() {
		footerText.setVisibility(View.VISIBLE);
	}

	/**
	 * While loading, the footer text is hidden and the dialog is shown, created only if none
	 * exists yet; when loading ends, the footer returns and the dialog is dismissed.
	 */
	private void setLoadingVisible(boolean visible) {
		if (visible) {
			hideFooter();
			if (loadingDialog == null) {
				loadingDialog = createLoadingDialog();
			}
			loadingDialog.show();
		} else {
			showFooter();
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code equal to ENABLED triggers a refresh with the current sort; requestCode
		// is not checked.
		if (resultCode == BaseConstants.ToggleState.ENABLED.intValue()) {
			refresh();
		}
	}

	@Override
	public boolean onQueryTextChange(String searchText) {
		// Every keystroke updates the value that the next request sends as SearchValue.
		this.searchValue = searchText;
		Log.d("BzMonitorOrderQueryActivity",this.searchValue);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The submitted text argument is not used; the request sends the searchValue kept by
		// onQueryTextChange.
		pageIndex = 1;
		Log.e("BzMonitorOrderQueryActivity",searchValue);
		reload(keyWord, direction);
		searchView.requestFocus();
		return true;
	}

	/**
	 * Replaces the adapter with the given rows, or leaves it empty for a null or empty list;
	 * pageIndex and the footer counts are not changed.
	 */
	public void updateList(List<Map<String, String>> searchList) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		adapter = new WorkOrderPrivateQueryAdapter(this, this.app, list);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		if (searchList != null && searchList.size() > 0) {
			adapter.addItems(searchList);
		}else {
			adapter.clearItems();
		}
	}

}
