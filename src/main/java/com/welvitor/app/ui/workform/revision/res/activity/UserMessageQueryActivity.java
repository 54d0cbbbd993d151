/*
 * Provides a search screen for user records. A header row holding a SearchView, a search button
 * and a popup of three search-type buttons sits on top of a ListView backed by UserMessageAdapter.
 * Typing only stores the text in searchValue. A tap on the search or refresh button calls reload,
 * which builds a fresh adapter and wait dialog and, if searchValue is non-empty, posts searchValue
 * and searchType to the userMessage endpoint. The JSON reply passes through LoginCheckCallback to
 * a ResultHandler that turns the single result object into a row map and appends it to the adapter
 * and to resultList. The loading flag blocks a second request while one is in flight.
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
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.res.adapter.UserMessageAdapter;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class UserMessageQueryActivity extends BaseActivity implements GestureDetector.OnGestureListener,
		View.OnTouchListener,SearchView.OnQueryTextListener{
	private static final String TAG = UserMessageQueryActivity.class.getSimpleName();
	private AjaxCallback<JSONObject> callback;
	private UserMessageAdapter adapter;
	private PopupWindow popupWindow;
	private ListView listView;
	private SearchView searchView;
	private ImageView searchButton;
	private Dialog loadingDialog;
	private Resources resources;
	private GestureDetector gestureDetector;
	private Button clickedButton;
	/**
	 * Set by handler from the adapter's messages as one more than msg.arg1.
	 */
	private int clickedIndex = 0;
	/**
	 * -1 means no index received yet, so the first message always counts as a switch.
	 */
	private int lastIndex = -1;
	private Button prevButton = null, lastButton = null;
	/**
	 * Counts changes of the clicked index, not clicks: repeating the same index leaves it
	 * unchanged.
	 */
	private int switchCount = 0;
	/**
	 * Resource id of the highlighted type button; -1 until bindTypeButtons sets it to the adsl
	 * button.
	 */
	private int selectedTypeId = -1;
	/**
	 * Sent as the searchType parameter. The type buttons set it to adslNbr, accNbr or itvNbr.
	 */
	private String searchType = "adslNbr";
	/**
	 * Mirrors the SearchView text on every change; while it is empty, loadData sends nothing.
	 */
	private String searchValue = "";
	/**
	 * Blocks overlapping requests in loadData. It is set through setLoading when a request starts,
	 * and cleared after a response or a cancel.
	 */
	private boolean loading = false;
	private int pageIndex = 1;
	
	/**
	 * Holds the same row maps that are appended to the adapter.
	 */
	private List<Map<String, String>> resultList = new ArrayList<Map<String,String>>();
	
	/**
	 * Shared by the three type buttons; created in bindTypeButtons.
	 */
	View.OnClickListener clickListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_user_message_query);
		resources = getResources();
		setupActionBar("用户查询", true, true);
		
		// The right button of the custom action bar view triggers the same reload as the search
		// button.
		ImageButton refreshButton = (ImageButton) getActionBar().getCustomView()
				.findViewById(R.id.right_btn); 
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});

		// The order matters. callback must exist before loadAdapter sends a request, and initViews
		// must set listView and add the header before loadAdapter attaches the adapter.
		initCallback();
		initViews();
		initPopup();
		loadAdapter();

	}
	
	/**
	 * Receives messages sent through the handler given to UserMessageAdapter. Only what == 1 is
	 * acted on; every message still reaches the default handling afterwards.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 处理调用者发来的消息
			switch (msg.what) {
			case 1: {
				clickedIndex = msg.arg1 + 1;
				clickedButton = (Button) msg.obj;
				Log.d(TAG, "" + clickedIndex);
				// Example: starting fresh, messages with arg1 2, 2 and 3 give switchCount 2. The
				// first gives index 3 and differs from -1, the second matches lastIndex and is
				// ignored, and the third gives index 4.
				if (lastIndex != clickedIndex) {
					lastIndex = clickedIndex;
					// 之前点击了按钮
					prevButton = lastButton;
					lastButton = clickedButton;
					switchCount++;
				}
				break;
			}
			}
			super.handleMessage(msg);
		}
	};
	
	private void initViews(){
		listView = (ListView) findViewById(R.id.listViewUser);
		initSearchView();
	}
	
	private void initSearchView() {
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.searchview,null);
		ImageView imgButton = (ImageView) ll.findViewById(R.id.img_btn);
		// The plain image button of the shared search layout is hidden on this screen.
		imgButton.setVisibility(View.GONE);
		ImageView searchbyButton = (ImageView) ll.findViewById(R.id.searchby_img_btn);
		searchButton = (ImageView) ll.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
		searchbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the type popup. popupWindow is built in initPopup, which onCreate runs
                // right after initViews and before the user can tap.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(v);
                }
            }
        });
		// Added as a list header so the search row scrolls with the results. It is added before
		// loadAdapter calls setAdapter.
		listView.addHeaderView(ll);
		searchView = (SearchView) ll.findViewById(R.id.srv1);
		listView.setTextFilterEnabled(false);
		searchView.setOnQueryTextListener(this);
		// No submit button is shown: searching starts from searchButton or refresh, and
		// onQueryTextSubmit returns false.
		searchView.setSubmitButtonEnabled(false);
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint("请输入查询内容");

	}
	
	private void initPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.search_list_popupwindow_res, null);
		bindTypeButtons(layout);
		PopupWindow pw = new PopupWindow(layout);
		pw.setFocusable(true);
		popupWindow = pw;
		// Measured with UNSPECIFIED so the popup takes its content's natural width and height.
		layout.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		popupWindow.setWidth(layout.getMeasuredWidth());
		popupWindow.setHeight(layout.getMeasuredHeight());
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.blank));
		popupWindow.setOutsideTouchable(true);
	}

	private void bindTypeButtons(final View layout) {
		final ImageButton adslButton = (ImageButton) layout.findViewById(R.id.adslNbr);
		final ImageButton accButton = (ImageButton) layout.findViewById(R.id.accNbr);
		final ImageButton itvButton = (ImageButton) layout.findViewById(R.id.itvNbr);
		// 获取默认选择的按钮id
		selectedTypeId = adslButton.getId();
		
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Choosing a type clears the search text.
				searchView.setQuery("", false);
				// Restores the plain background of the previously selected button before the new
				// one is highlighted.
				if (-1 < selectedTypeId)
					layout.findViewById(selectedTypeId)
							.setBackgroundResource(R.drawable.singleselect);
				selectedTypeId = view.getId();
				// Example: with adsl selected, tapping accNbr restores adsl's background, sets
				// selectedTypeId and searchType to accNbr and highlights accNbr.
				if(view.getId() == adslButton.getId()){
					searchType = "adslNbr";
					adslButton.setBackgroundResource(R.drawable.singleselected);
				} else if(view.getId() == accButton.getId()){
					searchType = "accNbr";
					accButton.setBackgroundResource(R.drawable.singleselected);
				}else if(view.getId() == itvButton.getId()){
					searchType = "itvNbr";
					itvButton.setBackgroundResource(R.drawable.singleselected);
				}
				// Choosing a type only closes the popup; it does not start a search.
				popupWindow.dismiss();
			}
		};
		adslButton.setOnClickListener(clickListener);
		accButton.setOnClickListener(clickListener);
		itvButton.setOnClickListener(clickListener);

	}
	
	/**
	 * Each call starts over with a new, empty adapter, so earlier rows leave the list. It also
	 * shows a new wait dialog before loadData, which closes it at once when there is nothing to
	 * search.
	 */
	private void loadAdapter() {
		List<Map<String, String>> messageList = new ArrayList<Map<String, String>>();
        
		adapter = new UserMessageAdapter(this, app, messageList, handler, gestureDetector);
		listView.setAdapter(adapter);
		loadingDialog = createLoadingDialog();
		loadingDialog.show();
		
		loadData();
	}
	
	private void loadData() {
		// With no search text, the dialog that loadAdapter just showed is closed and no request is
		// made.
		if(searchValue == "" || searchValue.length() == 0){
			loadingDialog.dismiss();
		} else {
			Log.d(TAG, "调用loadRemoteData, 获取服务器的数据");
			// While a request is in flight, a further call sends nothing.
			if (!loading) {
				setLoading(true);
				JSONObject json = new JSONObject();

				// 准备请求的参数
				Map<String, Object> params = Collections.emptyMap();
				try {
					json.put("search_val", searchValue);
					json.put("searchType", searchType);
					params = RequestBuilder.createParams(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Log.e(TAG, "请求参数json:" + json.toString());
				query.ajax("http://203.0.113.10:8080/MOBILE/api/client/res/query/userMessage", params,
						JSONObject.class, callback);
			}
		}
	}
	
	private void initCallback() {
		callback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				handleCallback(url, (JSONObject) json, status);
			}

			public void handleCallback(String url, JSONObject json, AjaxStatus status) {
				// The dialog is closed before the reply is parsed, so it goes away whether the
				// reply succeeds or fails.
				loadingDialog.dismiss();
				submitCallRecord(url, json, status);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
	}
	
	@SuppressWarnings("unchecked")
	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler resultHandler = new ResultHandler(this) {
			@Override
			protected void onResultError(int errcode, String description) {
				super.onResultError(errcode, description);
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onSuccess(JSONObject result) throws Exception {
				Log.e("returnJson", result.toString());
				// length is the number of keys in the result object. An object with no keys adds
				// no row.
				int length = result.length();
				if(result == null || length == 0) {
					
				} else {
					// The reply is one object, so each successful response adds exactly one row;
					// the key count only sizes the list.
					List<Map<String, String>> messageList = new ArrayList<Map<String, String>>(length);

					// pageIndex is never changed in this class, so resultList is cleared on every
					// successful response and then holds only this row.
					if(pageIndex == 1) {
						resultList.clear();
					}
					Map<String, String> userMessageMap = new HashMap<String, String>();
					// optString with an empty default turns a missing key into an empty string
					// instead of an exception, so every row has all eleven keys.
					String CustName = result.optString("CustName","");
					String CustType = result.optString("CustType","");
					String ProdConfig = result.optString("ProdConfig","");
					String Addr = result.optString("Addr", "");
					String CoverAddr = result.optString("CoverAddr", "");
					String JoinNbr = result.optString("JoinNbr", "");
					String FeeNbr = result.optString("FeeNbr", "");
					String PayMan = result.optString("PayMan", "");
					String UserState = result.optString("UserState", "");
					String ServerInfo = result.optString("ServerInfo", "");
					String AdslNbr = result.optString("AdslNbr", "");
					userMessageMap.put("CustName", CustName);
					userMessageMap.put("CustType", CustType);
					userMessageMap.put("ProdConfig", ProdConfig);
					userMessageMap.put("Addr",Addr);
					userMessageMap.put("CoverAddr",CoverAddr);
					userMessageMap.put("JoinNbr",JoinNbr);
					userMessageMap.put("FeeNbr",FeeNbr);
					userMessageMap.put("PayMan",PayMan);
					userMessageMap.put("UserState",UserState);
					userMessageMap.put("ServerInfo",ServerInfo);
					userMessageMap.put("AdslNbr", AdslNbr);
					
					messageList.add(userMessageMap);
					resultList.add(userMessageMap);
					
					// Only the new one-row list is passed to the adapter.
					adapter.appendData(messageList);
				}
				

			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, resultHandler);
		// loading is cleared once the response has been handled, whatever the outcome, so the next
		// search can be sent.
		setLoading(false);
	}
	
	/**
	 * The single place where loading is written, used at request start, after a response and on
	 * cancel.
	 */
	private synchronized void setLoading(boolean b) {
		loading = b;
	}
	
	/**
	 * Starts a new search from scratch by rebuilding the adapter and the wait dialog.
	 */
	private void reload() {
		loadAdapter();
	}
	
	 private Dialog createLoadingDialog() {
	        Dialog dialog = new DialogFactory().createWaitDialog(this, resources.getString(R.string.loading_and_wait));
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            public void onCancel(DialogInterface dialog) {
	                query.ajaxCancel();
	                // Clearing loading here keeps a cancelled request from blocking the next
	                // search.
	                setLoading(false);
	                dialog.dismiss();
	            }
	        });
	        return dialog;
	    }
	
	
	/**
	 * SearchView监听搜索框输入内容变化
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		// Only records the text; no request is sent until the search or refresh button is tapped.
		searchValue = newText;
		return true;
	}
	
	/**
	 * SearchView确认提交
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false means a keyboard submit does not start a search here.
		return false;
	}

	/**
	 * These touch and gesture callbacks all return false or do nothing, so this activity consumes
	 * none of the events.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
}
