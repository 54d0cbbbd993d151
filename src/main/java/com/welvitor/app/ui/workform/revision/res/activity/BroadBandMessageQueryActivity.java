/*
 * Queries a remote service for broadband account records by the account number typed into a search
 * header and shows the returned records through a list adapter. Typing only stores the text in
 * queryText. First creation, the search button and the action-bar refresh button all go through
 * initAdapter, which installs a new empty adapter, shows a wait dialog and calls loadData.
 * loadData sends nothing for empty text; otherwise it sets the loading flag and posts a request
 * whose callback dismisses the dialog and passes the JSON to submitCallRecord. There, a
 * ResultHandler turns each entry of "broadbandMessList" into a string map for the adapter, and
 * afterwards the loading flag is cleared so the next search can send.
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
import com.welvitor.app.ui.workform.revision.res.adapter.BroadBandMessageAdapter;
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
 * Suppresses lint's API-level check for the whole class, which calls getActionBar().
 */
@SuppressLint("NewApi")
public class BroadBandMessageQueryActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnTouchListener, SearchView.OnQueryTextListener {

	private static final String TAG = BroadBandMessageQueryActivity.class.getSimpleName();

	private Resources resources;
	private ListView listView;
	private LinearLayout footerView;

	private BroadBandMessageAdapter adapter;
	private GestureDetector gestureDetector;

	private Dialog loadingDialog;

	private Button currentButton;
    
	private AjaxCallback<JSONObject> callback;

	/**
	 * One-based page number taken from the last page-select message.
	 */
	private int currentPage = 0;
	/**
	 * Starts at -1, so the first page-select message always counts as a switch.
	 */
	private int lastPage = -1;

	/**
	 * The buttons of the two most recent distinct page selections; switchCount counts those
	 * switches.
	 */
	private Button previousButton = null;
	private Button lastButton = null;
	private int switchCount = 0;

	private SearchView searchView;
	private ImageView searchButton;
	/**
	 * While this is empty, loadData closes the dialog and sends no request.
	 */
	private String queryText = "";

	/**
	 * True from sending a request until its response is handled or the dialog is cancelled;
	 * written only through the synchronized setLoading.
	 */
	private boolean loading = false;

	/**
	 * Nothing in this class changes this from 1, so every non-empty response clears dataList
	 * before appending.
	 */
	private int pageNumber = 1;

	/**
	 * Holds the same map objects that were handed to the adapter since the last clear.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

	private long lastRequestTime = 0;
	private long lastEventTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broad_band_message_query);
		resources = this.getResources();
		setupActionBar("宽带账号查询", true, true);

		// 设置标题栏右侧按钮"刷新"
		ImageButton refreshButton = (ImageButton) getActionBar()
				.getCustomView().findViewById(R.id.right_btn);
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		// Order matters: initAdapter calls loadData, which needs the callback from initCallback
		// and the listView from initViews.
		initCallback();
		initViews();
		initAdapter();
	}

	private void initViews() {
		footerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		listView = (ListView) findViewById(R.id.listViewBroadBandMessage);
		initSearchView();
	}

	private void initSearchView() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.searchview, null);
		// 隐藏搜索框旁的两个附加按钮
		ImageView searchBy = (ImageView) layout.findViewById(R.id.searchby_img_btn);
		searchBy.setVisibility(View.GONE);
		ImageView searchMore = (ImageView) layout.findViewById(R.id.img_btn);
		searchMore.setVisibility(View.GONE);
		searchButton = (ImageView) layout.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new View.OnClickListener(){ 
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		// The header is added here, before initAdapter sets the adapter, which older Android
		// versions require.
		listView.addHeaderView(layout);

		searchView = (SearchView) layout.findViewById(R.id.srv1);
		listView.setTextFilterEnabled(true);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint("请输入宽带账号");
	}

	private void initAdapter() {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Each call replaces the adapter with an empty one, so rows from the previous search
		// disappear at once; dataList keeps its contents until the next non-empty response.
		adapter = new BroadBandMessageAdapter(this, app, list,
				pageSelectHandler, gestureDetector);
		listView.setAdapter(adapter);

		// 显示加载进度框
		loadingDialog = createLoadingDialog();
		loadingDialog.show();

		loadData();
	}

	/**
	 * Message what 1 carries a zero-based page index in arg1 and the page's Button in obj; for
	 * example, arg1 = 2 sets currentPage to 3, and a repeated message for page 3 leaves the
	 * buttons and switchCount unchanged.
	 */
	private Handler pageSelectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				currentPage = msg.arg1 + 1;
				currentButton = (Button) msg.obj;
				if (lastPage != currentPage) {
					lastPage = currentPage;
					previousButton = lastButton;
					lastButton = currentButton;
					switchCount++;
				}
			}
			super.handleMessage(msg);
		}
	};	

	private void initCallback() {
		callback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {

				handleResult(url, json, status);
			}

			public void handleResult(String url, JSONObject json,
					AjaxStatus status) {
				// The dialog is closed before the result is parsed.
				loadingDialog.dismiss();
				
				submitCallRecord(url, json, status);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
	}

	private void submitCallRecord(final String url, final JSONObject json,
			final AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onResultError(int resultCode, String resultMsg) {
				super.onResultError(resultCode, resultMsg);
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onSuccess(JSONObject result) throws Exception {
				Log.e("returnJson", result.toString());
				// A missing key or a non-array value yields null, so length is 0 and neither
				// dataList nor the adapter changes.
				JSONArray msgList = result.optJSONArray("broadbandMessList");
				int length = msgList != null ? msgList.length() : 0;
				
				if(msgList != null && length!=0){
					
					List<Map<String, String>> retList = new ArrayList<Map<String, String>>(
							length);
					
					// The clear happens only inside the non-empty branch, so an empty response
					// keeps the earlier records in dataList.
					if(pageNumber == 1){
						dataList.clear();
					}
					
					
					for (int i = 0; i < length; i++) {
	
						// getJSONObject throws if an entry is not an object; the exception leaves
						// onSuccess, and the entries read before it are in dataList but never
						// reach the adapter.
						JSONObject item = msgList.getJSONObject(i);
						Map<String, String> msg = new HashMap<String, String>();
	
						// Missing keys become empty strings.
						msg.put("ResultCode", item.optString("ResultCode", ""));
						msg.put("ResultMsg", item.optString("ResultMsg", ""));
						msg.put("AreaName", item.optString("AreaName", ""));
						msg.put("UserState", item.optString("UserState", ""));
						msg.put("UpSpeed", item.optString("UpSpeed", ""));
						msg.put("DownSpeed", item.optString("DownSpeed", ""));
						msg.put("Comments", item.optString("Comments", ""));
						msg.put("isXvcBind", item.optString("isXvcBind", ""));
						msg.put("Nas", item.optString("Nas", ""));
						msg.put("Xpi", item.optString("Xpi", ""));
						msg.put("Xci", item.optString("Xci", ""));
	
						retList.add(msg);
						
						dataList.add(msg);
					}
	
					adapter.addItems(retList);
				}
			}
		};
		// The handler's overrides run only through this call.
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
		// Cleared once the response handling returns, so a later search can send.
		setLoading(false);
	}

	/**
	 * 加载远程数据显示。
	 */
	private void loadData() {
		// Only truly empty text is skipped; text made only of spaces is still sent.
		if((queryText.equals("")) || (queryText.length()==0)){
			loadingDialog.dismiss();
		} else {
			Log.d(TAG, "调用loadRemoteData, 获取服务器的数据");
				// A call while a request is in flight sends nothing.
				if (!loading) {
					setLoading(true);

					JSONObject json = new JSONObject();
					// Starts empty, so if building the parameters throws, the request still goes
					// out with no parameters.
					Map<String, Object> params = Collections.emptyMap();
					try {
						json.put("AdslNbr", queryText);
						params = RequestBuilder.createParams(json);
					} catch (JSONException exception) {
						exception.printStackTrace();
					}

					Log.e(TAG, "请求参数json:"+json.toString());
					// The response goes to the callback built in initCallback.
					query.ajax("http://203.0.113.10:8080/MOBILE/api/client/res/query/broadbandMess", params, JSONObject.class, callback);
			}
		}
	}

	private Dialog createLoadingDialog() {
		DialogFactory loadingDialogFactory = new DialogFactory();
		Dialog dialog = loadingDialogFactory.createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog stops the request and clears the flag; without the reset,
				// loadData would refuse every later search.
				query.ajaxCancel();
				setLoading(false);
				dialog.dismiss();
			}
		});
		return dialog;
	}

	private void refresh() {
		initAdapter();
	}

	private synchronized void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * None of the touch or gesture callbacks consume their event, since each returns false.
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
	public boolean onQueryTextSubmit(String text) {
		// Returning false leaves submission to the SearchView; a search starts only from the
		// search or refresh button.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String text) {
		// Only stores the text; no request is sent until the search or refresh button is pressed.
		queryText = text;
		return false;
	}
}
