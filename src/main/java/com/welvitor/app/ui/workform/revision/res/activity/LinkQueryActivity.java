/*
 * Lists link records found by an access number typed into a search box in the list header. Typing
 * only stores the text in linkNumber; the search button or the action-bar reload button rebuilds
 * the adapter and sends one request. LoginCheckCallback routes the reply to a ResultHandler that
 * turns each linkList entry into a six-field map and adds it to both the adapter and linkList. The
 * loading flag keeps a second request from being sent while one is pending, and a dialog covers
 * the wait. messageHandler records which page button the adapter reports as current.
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
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.res.adapter.LinkQueryAdapter;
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
 * The gesture and touch methods below do nothing and return false, so events keep their default
 * handling.
 */
@SuppressLint("NewApi") public class LinkQueryActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener, SearchView.OnQueryTextListener {
	private final static String TAG = LinkQueryActivity.class.getSimpleName();// 打印logcat所需的tag,常用
	private AjaxCallback<JSONObject> callback;// 回调方法， 异步请求需要
	private Resources resources;// 资源文件
	private Dialog loadingDialog;// Loading窗口

	private ListView listView;// 用于显示数据的列表组件

	private LinkQueryAdapter adapter;// 适配器
	private GestureDetector gestureDetector;// 手势探测器
	private SearchView searchView;
	private ImageView searchButton;

	/**
	 * currentPage is 1-based, taken from msg.arg1 + 1; lastPage starts at -1 so the first reported
	 * page always counts as a change.
	 */
	private int currentPage = 0;
	private int lastPage = -1;

	/**
	 * The two most recent distinct page buttons, newest in lastButton.
	 */
	private Button secondLastButton = null;
	private Button lastButton = null;
	private Button currentButton;

	/**
	 * Counts changes to a different page, not repeated reports of the same one.
	 */
	private int pageChangeCount = 0;

	/**
	 * Handler.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries a zero-based index in arg1 and a Button in obj. Example: arg1 0 gives
			// currentPage 1; since lastPage is -1, lastPage becomes 1, lastButton that button, and
			// pageChangeCount 1. A second arg1 0 updates only currentButton.
			if (msg.what == 1) {
				currentPage = msg.arg1 + 1;
				currentButton = ((Button) msg.obj);
				Log.d(TAG, "" + currentPage);

				if (lastPage != currentPage) {
					lastPage = currentPage;
					secondLastButton = lastButton;
					lastButton = currentButton;
					pageChangeCount++;
				}
			}
            super.handleMessage(msg);
		}
	};
	
	/**
	 * 查询条件--- 接入号
	 */
	private String linkNumber = "";
	
	// 是否正在加载数据中
	private boolean loading = false;
	// 当前第几页
	private int pageIndex = 1;
	/**
	 * Mirrors the rows of the latest non-empty reply.
	 */
	private List<Map<String,String>> linkList = new ArrayList<Map<String,String>>();

	// 触摸屏幕的起始时间
	private long gestureStartTime = 0;
	// 触摸屏幕的结束时间
	private long gestureEndTime = 0;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_link_query);

		resources = this.getResources();
		this.setupActionBar("链路信息", true, true);

		// findViewById returns null if the custom action-bar view lacks right_btn.
		ImageButton reloadBtn = (ImageButton)this.getActionBar().getCustomView().findViewById(R.id.right_btn);
		reloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reload();
			}
		});

		// The callback and listView must exist before initAdapterAndLoad, which may send a request
		// and sets the adapter.
		initCallback();
		initListView();
		initAdapterAndLoad();
	}

	/**
	 * 初始化列表组件
	 */
	private void initListView() {
		listView = (ListView) findViewById(R.id.listViewlink);

		initSearchHeader();

	}

	/**
	 * 初始化ListView顶部的查询条件
	 */
	private void initSearchHeader() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		LinearLayout headerSearchView = (LinearLayout) layoutInflater.inflate(R.layout.searchview, null);
		((ImageView) headerSearchView.findViewById(R.id.searchby_img_btn)).setVisibility(View.GONE);
		((ImageView) headerSearchView.findViewById(R.id.img_btn)).setVisibility(View.GONE);

		searchButton = (ImageView) headerSearchView.findViewById(R.id.search_btn);
		// 设置搜索按钮，查询按钮
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reload();
			}
		});

		// As a header, the search box scrolls with the list.
		listView.addHeaderView(headerSearchView);

		searchView = (SearchView) headerSearchView.findViewById(R.id.srv1);
		listView.setTextFilterEnabled(false);
		// 设置监听
		searchView.setOnQueryTextListener(this);
		// 设置是否显示搜索框展开时的提交按钮
		searchView.setSubmitButtonEnabled(false);
		// 设置该SearchView默认是否自动缩小为图标
		searchView.setIconifiedByDefault(false);
		// 设置搜索框内默认显示的文字
		searchView.setQueryHint("请输入接入号");

	}

	/**
	 * 初始化Adapter, 并加载远程数据
	 */
	private void initAdapterAndLoad() {
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		// A fresh empty adapter on each call, so reload drops the rows shown before.
		// messageHandler expects what 1 with the page index in arg1 and the Button in obj.
		adapter = new LinkQueryAdapter(this, app, list, messageHandler,gestureDetector);
		listView.setAdapter(adapter);
		
		// A new dialog on each call, shown before requestLinkData, which dismisses it at once when
		// there is nothing to search.
		loadingDialog = createLoadingDialog();// 初始化loading窗口
		loadingDialog.show();//显示loading窗口
		requestLinkData();

	}
	
	/**
	 * 向服务器发送请求， 获取链路数据
	 */
	private void requestLinkData() {
		// On launch linkNumber is empty, so the first load only closes the dialog.
		if(linkNumber=="" || linkNumber.length()==0){
			loadingDialog.dismiss();
		}else{
			Log.d(TAG, "调用loadRemoteData, 获取服务器的数据");
			// While a request is pending this call sends nothing; the pending reply's handler
			// dismisses loadingDialog, which by then is the newly shown dialog.
			if (!loading) {
				setLoading(true);
					JSONObject jsonRequest = new JSONObject();
					Map<String, Object> params = Collections.emptyMap();
					try {
						 jsonRequest.put("busiNbr_link",linkNumber);
						 params = RequestBuilder.createParams(jsonRequest);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.e(TAG, "请求参数json:" + jsonRequest.toString());
					query.ajax("http://203.0.113.10:8080/MOBILE/api/client/res/query/link", params, JSONObject.class, callback);// 发送请求
			}
	    }

	}
	/**
	 * 初始化回调函数
	 */
	private void initCallback() {
		callback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleCallback(url, json, status);
			}

			public void handleCallback(String url, JSONObject json, AjaxStatus status) {
				// Dismissed before parsing, so the dialog closes whatever the reply holds.
				loadingDialog.dismiss();
				submitCallRecord(url, json, status);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
	}

	/**
	 * 解析结果
	 */
	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler resultHandler = new ResultHandler(this) {

			@Override
			protected void onResultError(int errorCode, String errorMsg) {
				super.onResultError(errorCode, errorMsg);
			};

			@Override
			protected void onException(Exception exception) {
				super.onException(exception);
			}

			@Override
			protected void onSuccess(JSONObject result) throws Exception {
				Log.e("returnJson", result.toString());
				// 获取数组对象
				JSONArray linkArray = result.optJSONArray("linkList");
				// A missing array is treated like an empty one: nothing changes and the adapter
				// keeps its rows.
				int linkListSize = linkArray == null ? 0 : linkArray.length();
				if(linkArray== null || linkListSize == 0) {
				}else{
					// 存放当前页数据
					List<Map<String, String>> pageItems = new ArrayList<Map<String, String>>(
							linkListSize);
					// Because pageIndex stays 1, each non-empty reply resets linkList.
					if(pageIndex==1){
						LinkQueryActivity.this.linkList.clear();
					}
					for (int i = 0; i < linkListSize; i++) {
						JSONObject jObj = linkArray.getJSONObject(i);
						Map<String, String> linkData = new HashMap<String, String>();
						// optString with "" turns missing fields into empty strings, never null.
						linkData.put("DeviceCode", jObj.optString("DeviceCode",""));
						linkData.put("DeviceName", jObj.optString("DeviceName",""));
						linkData.put("DevicePort", jObj.optString("DevicePort",""));
						linkData.put("Addr", jObj.optString("Addr",""));
						linkData.put("CustCode", jObj.optString("CustCode",""));
						linkData.put("CustName",jObj.optString("CustName",""));
						pageItems.add(linkData);
						LinkQueryActivity.this.linkList.add(linkData);
					}
					// Only this reply's items go to the adapter.
					adapter.addItems(pageItems);// 添加数据到adapter中
				}
				
			}
		};

		LoginCheckCallback loginCheckCallback = new LoginCheckCallback(this);

		loginCheckCallback.handleResponse(url, json, status, resultHandler);
		// 设置状态，以便执行下一次请求
		setLoading(false);
	}

	/**
	 * 设置 loading 状态
	 */
	private synchronized void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Rebuilds the adapter and resends with the current linkNumber.
	 */
	private void reload() {
		initAdapterAndLoad();
	}



	/**
	 * 生成LOADING窗口
	 */
	private Dialog createLoadingDialog() {

		DialogFactory dialogFactory = new DialogFactory();
		Dialog loadingDialog = dialogFactory.createWaitDialog(this, resources.getString(R.string.loading_and_wait));
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// 取消请求
				query.ajaxCancel();
				// Clears the flag too, so a search after cancelling is not blocked by the aborted
				// request.
				setLoading(false);
				dialogInterface.dismiss();
			}
		});

		return loadingDialog;

	}



	@Override
	public boolean onQueryTextSubmit(String query) {
		
		// Returning false leaves the keyboard submit to SearchView; searches go out only through
		// the buttons.
		return false;
	}



	@Override
	public boolean onQueryTextChange(String newText) {
		// Only stores the text and reports the event as handled; no request and no list filtering
		// happen here.
		linkNumber = newText;
		return true;
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the touch pass on to the view's own handling.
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

}
