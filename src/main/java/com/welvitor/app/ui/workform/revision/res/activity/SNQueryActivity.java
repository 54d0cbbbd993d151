/*
 * Provides a screen for looking up SN records by a device code typed into a search box in the list
 * header. Typing only stores the text; the header search button or the action bar right button
 * calls refresh, which resets the list with a fresh empty adapter and sends one query. The
 * response passes through the shared callback into submitCallRecord, where a ResultHandler turns
 * the SNList array into row maps for the adapter. The requesting flag keeps a second query from
 * starting until the first response has been handled.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.actionbarsherlock.widget.SearchView;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.res.adapter.SnQueryAdapter;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SNQueryActivity extends BaseActivity implements GestureDetector.OnGestureListener,
		View.OnTouchListener, SearchView.OnQueryTextListener {

	private static final String TAG = SNQueryActivity.class.getSimpleName();

	private ListView listView;
	private SearchView searchView;
	private ImageView searchButton;
	private SnQueryAdapter adapter;
	private Dialog loadingDialog;
	private Resources resources;
	private GestureDetector gestureDetector;
	private Button currentButton;

	/**
	 * Row-selection state kept by the handler below. It holds the one-based row last reported, the
	 * two most recent distinct buttons and a count of how often the reported row changed.
	 */
	private int position = 0;
	private int lastPosition = -1;
	private Button previousButton = null;
	private Button lastButton = null;
	private int changeCount = 0;

	private String deviceCode = ""; // 搜索的设备编码

	// 请求状态
	private boolean requesting = false;
	/**
	 * Nothing in this class changes pageNumber from 1, so every successful response clears
	 * dataList before refilling it.
	 */
	private int pageNumber = 1;

	private AjaxCallback<JSONObject> callback;

	/**
	 * Mirrors every row added to the adapter across responses; only the page-one branch in
	 * onSuccess empties it.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

	private long firstTime = 0;
	private long lastTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_sn_query);
		resources = getResources();
		// The right button added to the custom action bar view reruns the query with the current
		// search text.
		setupActionBar("SN信息", true, true);
		((ImageButton) getActionBar().getCustomView().findViewById(
				R.id.right_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		// The callback must exist before loadData can send a request, and the list view must be
		// found before loadData attaches an adapter to it.
		initCallback();
		initListView();
		loadData();
	}

	/**
	 * 初始化 listView
	 */
	private void initListView() {
		listView = (ListView) findViewById(R.id.listViewSN);
		initSearchView();
	}

	private void initSearchView() {
		// 获取一个重新定义化的searchview.xml
		final LinearLayout ll = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.searchview, null);

		((ImageView) ll.findViewById(R.id.searchby_img_btn))
				.setVisibility(View.GONE);// 隐藏查询条件搜索的图片
		((ImageView) ll.findViewById(R.id.img_btn)).setVisibility(View.GONE);// 隐藏查询条件箭头的图片

		searchButton = (ImageView) ll.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		// The header is added here, before loadData calls setAdapter; older Android versions
		// reject addHeaderView once an adapter is set.
		this.listView.addHeaderView(ll);

		searchView = (SearchView) ll.findViewById(R.id.srv1);
		listView.setTextFilterEnabled(false);
		// 监听搜索框文本变化
		searchView.setOnQueryTextListener(this);

		// 不显示提交按钮
		searchView.setSubmitButtonEnabled(false);

		// 设置搜索框直接展开显示。左侧有放大镜(在搜索框中) 右侧有叉叉 可以关闭搜索框
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint("请输入SN号码");
	}

	/**
	 * 加载数据，并初始化
	 */
	private void loadData() {

		// Each load starts from a new empty adapter, so a refresh drops the rows of the previous
		// search before any results arrive.
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		adapter = new SnQueryAdapter(this, app, items, handler, gestureDetector);
		listView.setAdapter(adapter);

		// A new wait dialog is built on every load; its cancel listener aborts the pending
		// request.
		loadingDialog = createLoadingDialog();
		loadingDialog.show();
		loadRemoteData();
	}

	private void loadRemoteData() {
		// 请求为空
		if (deviceCode == "" || deviceCode.length() == 0) {
			loadingDialog.dismiss();
			return;
		}
		Log.d(TAG, "调用loadRemoteData, 获取服务器的数据");
		// While an earlier request is still unhandled the call only shows the dialog and sends
		// nothing; the flag is cleared in submitCallRecord after the response is processed.
		if (!requesting) {
			setRequesting(true);

			JSONObject obj = new JSONObject();
			// Stays empty if building the JSON fails, so the request is still sent, without
			// parameters.
			Map<String, Object> params = Collections.emptyMap();
			try {
				obj.put("deviceCode", deviceCode);
				params = RequestBuilder.createParams(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.e(TAG, "请求参数json:" + obj.toString());
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/res/query/SNQuery", params, JSONObject.class, callback);
		}
	}

	private void initCallback() {
		callback = new JsonAjaxCallback() {

			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				submitCallRecord(url, (JSONObject) json, status);
			}

			public void submitCallRecord(String url, JSONObject json,
					AjaxStatus status) {
				// The dialog is closed before the response is handled and checked again
				// afterwards, so it is gone whichever path the handling takes.
				loadingDialog.dismiss();
				SNQueryActivity.this.submitCallRecord(url, json, status);

				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
	}

	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		// LoginCheckCallback passes the response to this handler; the error and exception
		// overrides add nothing to the base behaviour.
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onResultError(int resultCode, String resultMessage) {
				super.onResultError(resultCode, resultMessage);
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onSuccess(JSONObject obj) throws Exception {

				Log.e("returnJson", obj.toString());

				JSONArray jsonArray = obj.optJSONArray("SNList");

				int len = jsonArray != null ? jsonArray.length() : 0;
				// A missing or empty SNList returns early, so the adapter keeps the empty state
				// set by loadData.
				if (jsonArray == null || len == 0) {
					return;
				}

				List<Map<String, String>> list = new ArrayList<Map<String, String>>(
						len);

				// ---------第一页，清空数据列表-----------
				if (pageNumber == 1) {
					dataList.clear();
				}
				// ---------第一页，清空数据列表-----------

				for (int i = 0; i < len; i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();

					// Only the SNNbr field is copied; a row without it gets an empty string rather
					// than null.
					map.put("SNNbr", item.optString("SNNbr", ""));

					list.add(map);
					dataList.add(map);
				}
				// The rows are appended to the adapter as one batch after the loop, not one at a
				// time.
				adapter.appendData(list);
			}
		};

		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
		// Runs after handleResponse returns, so the next loadRemoteData can send a request again.
		setRequesting(false);
	}

	private synchronized void setRequesting(boolean b) {
		this.requesting = b;
	}

	/**
	 * Receives what-1 messages from the adapter, with the row index in arg1 and the row's button
	 * in obj. For example, arg1 0 then 0 then 2 gives position 1, then no change, then position 3,
	 * with previousButton set to the first button and changeCount ending at 2.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 1) {
				position = message.arg1 + 1;
				currentButton = (Button) message.obj;
				Log.d(TAG, position + "");
				if (lastPosition != position) {
					lastPosition = position;
					previousButton = lastButton;
					lastButton = currentButton;
					changeCount++;
				}
			}
			super.handleMessage(message);
		}
	};

	/**
	 * 刷新
	 */
	private void refresh() {
		// Refreshing is a full reload: a new adapter, a new dialog and a new request for the
		// current search text.
		loadData();
	}

	/**
	 * 创建加载等待提示框。
	 * 
	 * @return 加载等待提示框
	 */
	private Dialog createLoadingDialog() {
		Dialog dialog = new DialogFactory().createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog also aborts the pending AQuery request.
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * 键盘输完后，点击提交
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		// No request is sent here; returning false lets the SearchView run its default submit
		// action.
		return false;
	}

	/**
	 * 输入框文本改变
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		// Only stores the text; the query runs when the search button or the action bar button
		// calls refresh.
		this.deviceCode = newText;
		return true;
	}

	/**
	 * This and the gesture callbacks below consume nothing: each returns false or does nothing.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
}
