/*
 * Looks up one record by typed text and a chosen search type and shows it as a row under a search
 * header in a list. onCreate wires the refresh button, then builds the async callback, the list
 * with its search header and the search-type popup, and calls startQuery; the refresh and search
 * buttons also call startQuery. startQuery puts a fresh empty adapter on the list, shows a wait
 * dialog and calls loadRemoteData, which sends queryText and searchType unless the text is empty
 * or a request is already in flight. The reply passes through LoginCheckCallback into a
 * ResultHandler that turns the single JSON object into one map row, after which the loading flag
 * is cleared.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.actionbarsherlock.widget.SearchView;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.res.adapter.EponMessageQueryAdapter;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EPON信息查询.
 */
@SuppressLint("NewApi")
public class EponMessageQueryActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnTouchListener,
		SearchView.OnQueryTextListener {

	/**
	 * 日志标签.
	 */
	private static final String TAG = EponMessageQueryActivity.class
			.getSimpleName();

	private ListView listView;

	private SearchView searchView;

	private ImageView searchButton;

	/**
	 * 资源提供者.
	 */
	private Resources resources;

	/**
	 * 回调处理.
	 */
	private AjaxCallback<JSONObject> ajaxCallback;

	private Dialog loadingDialog;

	/**
	 * PopupWindow.
	 */
	private PopupWindow popupWindow;

	/**
	 * 手势.
	 */
	private GestureDetector gestureDetector;

	/**
	 * 查询结果适配器.
	 */
	private EponMessageQueryAdapter resultAdapter;

	/**
	 * One-based position taken from the adapter's message, as msg.arg1 + 1.
	 */
	private int selectedIndex = 0;

	private Button selectedButton;

	/**
	 * Starts at -1 so the first selection message always counts as a change.
	 */
	private int previousIndex = -1;

	/**
	 * Together with lastButton, holds the two most recent distinct selections, shifted along in
	 * messageHandler.
	 */
	private Button secondLastButton = null;

	private Button lastButton = null;

	private int switchCount = 0;

	/**
	 * View id of the highlighted search-type button in the popup, or -1 for none; setupTypeButtons
	 * sets it to the adsl button to match the default searchType.
	 */
	private int selectedTypeId = -1;

	/**
	 * 当前被选择的查询类型.
	 */
	private String searchType = "adslNbr";

	/**
	 * 查询信息.
	 */
	private String queryText = "";

	/**
	 * Set in loadRemoteData before sending; cleared in submitCallRecord and when the wait dialog
	 * is cancelled, so a second request is refused while one is pending.
	 */
	private boolean loading = false;

	/**
	 * 当前页.
	 */
	private int pageIndex = 1;

	/**
	 * Rows received so far; cleared before adding only when pageIndex is 1.
	 */
	private List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
	// 搜索方式按钮点击监听器
	View.OnClickListener typeClickListener = null;
	/**
	 * Handler,接收列表项选择消息.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 messages are handled; arg1 carries a zero-based position and obj the
			// button. Example: arg1 2 gives selectedIndex 3; if previousIndex is already 3,
			// nothing shifts and switchCount stays the same.
			if (msg.what == 1) {
				selectedIndex = msg.arg1 + 1;
				selectedButton = (Button) msg.obj;
				Log.d(TAG, selectedIndex + "");
				if (previousIndex != selectedIndex) {
					previousIndex = selectedIndex;
					secondLastButton = lastButton;
					lastButton = selectedButton;
					switchCount++;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initCallback must run before startQuery because loadRemoteData passes
		// ajaxCallback, and the header is added in initListView before startQuery calls
		// setAdapter, as older ListView versions require.
		super.onCreate(savedInstanceState);
		// 设置视图
		setContentView(R.layout.res_epon_message_query);
		// 获取资源
		resources = this.getResources();

		setupActionBar("EPON查询", true, true);
		ImageButton refreshButton = (ImageButton) getActionBar()
				.getCustomView().findViewById(R.id.right_btn);

		// 刷新数据
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadData();
			}
		});

		// 初始化回调
		initCallback();
		// 初始化列表
		initListView();
		// 初始化PopupWindow
		initPopupWindow();
		// 开始查询
		startQuery();
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.listViewEpon);
		// 初始化SearchView
		initSearchView();
	}

	private void initSearchView() {
		// The search header is inflated without a parent and added as a list header, so it scrolls
		// with the rows.
		LinearLayout head = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.searchview, null);
		ImageView img_btn = ((ImageView) head.findViewById(R.id.img_btn));
		img_btn.setVisibility(View.GONE);
		ImageView searchByBtn = (ImageView) head
				.findViewById(R.id.searchby_img_btn);
		searchButton = (ImageView) head.findViewById(R.id.search_btn);
		// 搜索事件按钮
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadData();
			}
		});
		// 选择搜索方式按钮
		searchByBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button toggles the popup open and closed.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(v);
				}
			}
		});
		listView.addHeaderView(head);
		searchView = ((SearchView) head.findViewById(R.id.srv1));
		listView.setTextFilterEnabled(false);
		// Each text edit is stored by onQueryTextChange into queryText; keyboard submit returns
		// false and starts no query, so only the search and refresh buttons send one.
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false); // 设置是否显示搜索按钮
		searchView.setIconifiedByDefault(false); // 设置展开后图标的样式,这里只有两种,一种图标在搜索框外,一种在搜索框内
		searchView.setQueryHint("请输入查询内容");
	}

	/**
	 * 初始化PopupWindow.
	 */
	private void initPopupWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parent = layoutInflater.inflate(
				R.layout.search_list_popupwindow_res, null);
		setupTypeButtons(parent);
		// 创建一个PopupWindow
		popupWindow = new PopupWindow(parent);
		popupWindow.setFocusable(true);
		// Measuring with UNSPECIFIED lets the content take its natural size, and that measured
		// width and height become the popup size.
		parent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// 获取屏幕尺寸
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);

		// 设置popupWindow宽度和高度
		popupWindow.setWidth(parent.getMeasuredWidth());
		popupWindow.setHeight(parent.getMeasuredHeight());
		// 去掉背景
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.blank));
		// 点击其他地方消失
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * 设置搜索方式按钮.
	 */
	private void setupTypeButtons(final View parent) {
		final ImageButton adslBtn = (ImageButton) parent
				.findViewById(R.id.adslNbr);
		final ImageButton accBtn = (ImageButton) parent
				.findViewById(R.id.accNbr);
		final ImageButton itvBtn = (ImageButton) parent
				.findViewById(R.id.itvNbr);
		// 设置adslBtn为默认选中
		selectedTypeId = adslBtn.getId();
		typeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空当前查询条件
				searchView.setQuery("", false);
				// Un-highlights the previous choice before the tapped button is highlighted.
				// Example: tapping the acc button resets the adsl button, sets searchType to
				// "accNbr" and highlights acc.
				if (-1 < EponMessageQueryActivity.this.selectedTypeId) {
					((ImageButton) parent
							.findViewById(EponMessageQueryActivity.this.selectedTypeId))
							.setBackgroundResource(R.drawable.singleselect);
				}
				selectedTypeId = v.getId();
				if (v.getId() == adslBtn.getId()) {
					searchType = "adslNbr";
					adslBtn.setBackgroundResource(R.drawable.singleselected);
				} else if (v.getId() == accBtn.getId()) {
					searchType = "accNbr";
					accBtn.setBackgroundResource(R.drawable.singleselected);
				} else if (v.getId() == itvBtn.getId()) {
					searchType = "itvNbr";
					itvBtn.setBackgroundResource(R.drawable.singleselected);
				}
				// The popup closes after every choice; the new type is used on the next search.
				popupWindow.dismiss();
			}
		};
		adslBtn.setOnClickListener(typeClickListener);
		accBtn.setOnClickListener(typeClickListener);
		itvBtn.setOnClickListener(typeClickListener);
	}

	/**
	 * 开始查询.
	 */
	private void startQuery() {
		// Each call replaces the adapter with a new empty one, so rows from an earlier search
		// vanish before the new reply arrives; messageHandler is handed to the adapter.
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		resultAdapter = new EponMessageQueryAdapter(this, app, items, messageHandler,
				gestureDetector);
		listView.setAdapter(resultAdapter);

		// A new wait dialog is created on every call; loadRemoteData and the callback are
		// responsible for dismissing it.
		loadingDialog = createLoadingDialog();
		loadingDialog.show();
		// 获取服务器数据
		loadRemoteData();
	}

	/**
	 * 获取服务器数据.
	 */
	private void loadRemoteData() {
		// 如果查询信息为空,则返回.
		// 调用get接口,获取服务器的数据.
		if (queryText == "" || queryText.length() == 0) {
			// Both early returns must dismiss the dialog startQuery just showed, or it would stay
			// on screen.
			loadingDialog.dismiss();
			return;
		}

		Log.d(TAG, "调用loadRemoteData, 获取服务器的数据");

		// 已经在请求中，不需要再重新请求
		if (loading) {
			loadingDialog.dismiss();
			return;
		}

		// Set before the request goes out so a repeated tap while waiting hits the check above.
		setLoading(true);

		// Example body: text "123" with the acc type gives
		// {"search_val":"123","searchType":"accNbr"}.
		JSONObject requestJson = new JSONObject();
		// 请求参数
		Map<String, Object> params = Collections.emptyMap();
		// If put or createParams throws JSONException, params stays the empty map and the request
		// is still sent.
		try {
			requestJson.put("search_val", queryText);
			requestJson.put("searchType", searchType);
			params = RequestBuilder.createParams(requestJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" + requestJson.toString());
		// The reply arrives in ajaxCallback, built in initCallback.
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/res/query/eponMessage", params, JSONObject.class,
				ajaxCallback);
	}

	private void initCallback() {
		// The reply object is cast to JSONObject and the wait dialog is dismissed before
		// submitCallRecord processes it.
		ajaxCallback = new JsonAjaxCallback() {

			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				handleCallback(url, (JSONObject) object, status);
			}

			public void handleCallback(String url, JSONObject object,
					AjaxStatus status) {
				loadingDialog.dismiss();
				submitCallRecord(url, object, status);

				// 关闭对话框
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
			}
		};
	}

	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		// Error and exception cases fall back to the base handler; only onSuccess builds a row.
		ResultHandler handler = new ResultHandler(
				EponMessageQueryActivity.this) {

			@Override
			protected void onResultError(int code, String msg) {
				super.onResultError(code, msg);
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onSuccess(JSONObject jsonObj) throws Exception {

				Log.e("returnJson", jsonObj.toString());
			
				// The reply is read as one object; its key count is the size, and an empty object
				// returns without touching the list.
				int size = jsonObj.length();

				if (jsonObj == null || size == 0) {

					return;
				}

				List<Map<String, String>> itemList = new ArrayList<Map<String, String>>(
						size);

				if (pageIndex == 1)
					resultList.clear();
				// 替换默认值
				Map<String, String> item = new HashMap<String, String>();
				// Copies a fixed set of keys, each defaulting to "" when absent, so the adapter
				// always finds every key present.
				item.put("EponCode",
						jsonObj.optString("EponCode", ""));
				item.put("VoicePort", jsonObj.optString("VoicePort", ""));
				item.put("EponType", jsonObj.optString("EponType", ""));
				item.put("EponName", jsonObj.optString("EponName", ""));
				
				item.put("EponAddr", jsonObj.optString("EponAddr", ""));
				item.put("EponMacAddr", jsonObj.optString("EponMacAddr", ""));
				item.put("EponIpAddr", jsonObj.optString("EponIpAddr", ""));
				item.put("EponSsNbr", jsonObj.optString("EponSsNbr", ""));
				item.put("EponEid", jsonObj.optString("EponEid", ""));
				
				item.put("OltName", jsonObj.optString("OltName", ""));
				item.put("OltDevice", jsonObj.optString("OltDevice", ""));
				item.put("OltAddr", jsonObj.optString("OltAddr", ""));
				item.put("OltDeviceCode", jsonObj.optString("OltDeviceCode", ""));
				item.put("ONUPort", jsonObj.optString("ONUPort", ""));
				
				item.put("MainLan", jsonObj.optString("MainLan", ""));
				item.put("ConnectBoxNbr", jsonObj.optString("ConnectBoxNbr", ""));
				item.put("ConnectLine", jsonObj.optString("ConnectLine", ""));
				item.put("ConnectBoxAddr", jsonObj.optString("ConnectBoxAddr", ""));
				item.put("SplitLineBox", jsonObj.optString("SplitLineBox", ""));

				
				item.put("SplitLineSort", jsonObj.optString("SplitLineSort", ""));
				item.put("MDFHoriz", jsonObj.optString("MDFHoriz", ""));
				item.put("MDFVerti", jsonObj.optString("MDFVerti", ""));
				item.put("MDFHorizPort", jsonObj.optString("MDFHorizPort", ""));
				item.put("MDFVertiPort", jsonObj.optString("MDFVertiPort", ""));
				
				item.put("BeginPort", jsonObj.optString("BeginPort", ""));
				item.put("EndPort", jsonObj.optString("EndPort", ""));
				item.put("Adsl2", jsonObj.optString("Adsl2", ""));
				item.put("SwitchName", jsonObj.optString("SwitchName", ""));
				item.put("PSTNPort", jsonObj.optString("PSTNPort", ""));
				
				item.put("AdslPort", jsonObj.optString("AdslPort", ""));
				item.put("DSLAMType", jsonObj.optString("DSLAMType", ""));
				item.put("SplitLineAddr", jsonObj.optString("SplitLineAddr", ""));
				item.put("ObdAddr", jsonObj.optString("ObdAddr", ""));
				item.put("DSLAMIpAddr", jsonObj.optString("DSLAMIpAddr", ""));
				
				item.put("VLAN", jsonObj.optString("VLAN", ""));
				item.put("ItvPort", jsonObj.optString("ItvPort", ""));
				item.put("E8BPropty", jsonObj.optString("E8BPropty", ""));
				item.put("PortBind", jsonObj.optString("PortBind", ""));

				// The same map goes into resultList and, as a one-element list, to the adapter.
				itemList.add(item);
				resultList.add(item);
				// 添加列表
				resultAdapter.addItems(itemList);

			}
		};

		// LoginCheckCallback decides which of the handler's methods runs for this reply.
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);

		// Cleared once handleResponse returns, whatever its outcome, so the next search can be
		// sent.
		setLoading(false);
	}

	// 设置加载标识
	private synchronized void setLoading(boolean loading) {
		// Synchronized because the flag is written from the request path, the reply and the
		// dialog's cancel listener.
		this.loading = loading;
	}

	// 重新加载数据
	private void reloadData() {
		// A reload is a full restart: new adapter, new dialog and a new request.
		startQuery();
	}

	// 创建wait对话框
	private Dialog createLoadingDialog() {
		// Cancelling the dialog aborts the pending request and clears loading, so the user can
		// start another search at once.
		DialogFactory dialogFactory = new DialogFactory();
		Dialog waitDialog = dialogFactory.createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				setLoading(false);
				dialog.dismiss();
			}
		});
		return waitDialog;
	}

	/**
	 * None of the gesture or touch callbacks consume events; each returns false or does nothing.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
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
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Records every edit so the next search uses the current text; true marks the change as
		// handled.
		this.queryText = newText;
		return true;
	}
}
