/*
 * Searches light paths by code. Typing in the list header's SearchView only stores the keyword.
 * The header's search button or the action-bar button calls reload, which resets to page one,
 * installs a fresh empty LightQueryAdapter, shows a wait dialog and, if the keyword is non-empty,
 * sends one request. The loading flag stops a second request while one is pending, and each
 * response's lightList rows go both into the adapter and into dataList. A Handler passed to the
 * adapter records which row's expand button was pressed.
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
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.res.adapter.LightQueryAdapter;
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
public class LightQueryActivity extends BaseActivity implements GestureDetector.OnGestureListener , View.OnTouchListener,SearchView.OnQueryTextListener{

	/**
	 * 日志TAG
	 */
	private static final String TAG = LightQueryActivity.class.getSimpleName();
	/**
	 * 请求回调
	 */
	private AjaxCallback<JSONObject> callback;
	/**
	 * 列表控件
	 */
	private ListView listView ;
		
	

	/**
	 * 列表Adapter
	 */
	private LightQueryAdapter adapter;
	
	/**
	 * 加载时菊花等待框
	 */
	private Dialog loadingDialog;
	
	/**
	 * 文本资源
	 */
	private Resources resources;
	
	/**
	 * 手势动作处理
	 */
	private GestureDetector gestureDetector;
	
	/**
	 * 点击展开按钮的当前位置
	 * */
	private int currentIndex = 0;
	/**
	 * Starts at -1, which differs from any currentIndex built from a non-negative position, so the
	 * first such press counts as a switch.
	 */
	private int lastIndex = -1;				//与上次点击的位置比较,不相同则置换
	private Button selectedButton;			//当前选定的按钮
	private Button previousButton = null;	//切换前的previous button
	private Button currentButton = null;	//切换前的current button
	private int switchCount = 0;			//记录切换光线的次数
	
	/**
	 * Only ever set to 1, by reload; on page 1 onSuccess clears dataList before adding rows.
	 */
	private int pageNumber=1;//分页的页码参数
	private String keyword = "";	// 模糊查询关键字
	private List<Map<String,String>> dataList =new ArrayList<Map<String,String>>();
	private LinearLayout footerLayout;
	
	/**
	 * Written through setLoading; true from sending a request until its response has been handled
	 * or the wait dialog is cancelled.
	 */
	private boolean loading = false;
	private long lastPressTime = 0;
	private long previousPressTime = 0;
	private SearchView searchView;
	private ImageView searchButton;
	private TextView footerMessage;
	
	/**
	 * Only what==1 is handled: arg1 is a zero-based position and obj the pressed Button.
	 * currentIndex is stored one-based, e.g. arg1 2 gives 3. Only when it differs from lastIndex
	 * does current become previous, the pressed button become current and switchCount grow, so
	 * pressing the same row twice in a row counts once.
	 */
	private  Handler handler = new Handler(){
		// 接收和处理展开按钮的点击消息
		   public void handleMessage(Message msg) {
		       if(msg.what == 1) {
		    	   currentIndex = msg.arg1+1;
		    	   selectedButton = (Button)msg.obj;
		           Log.d(TAG,currentIndex+"");
		    	   if(lastIndex != currentIndex){	//上次点击位置和本次位置不同时，切换currentIndex
		        	   lastIndex = currentIndex;
		        	   previousButton = currentButton;
		        	   currentButton = selectedButton;
		        	   switchCount ++;
		           }
		       }
		       super.handleMessage(msg);
		   };
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_light_query);
		resources = getResources();
		
		super.setupActionBar("光路信息", true, true);
		// The action-bar button reruns the search with whatever keyword is stored.
		ImageButton rightBn=(ImageButton)getActionBar().getCustomView().findViewById(R.id.right_btn);
		rightBn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LightQueryActivity.this.reload();
			}
		});
		
		initCallback();
		initFooter();
		// Runs while keyword is still empty, so the first load only shows and closes the wait
		// dialog without a request.
		loadData();
	}
	
	/**
	 * 初始化Footer
	 */
	private void initFooter(){
		footerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		footerMessage = (TextView) footerLayout.findViewById(R.id.tv_msg);
		// Looked up here because initSearchHeader adds the header to it next, and the header must
		// be added before loadData sets the adapter.
		listView = (ListView) findViewById(R.id.listViewlight);
		initSearchHeader();
	}
	private void initSearchHeader(){
		LinearLayout headerLayout  = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.searchview, null);
		ImageView resultButton = (ImageView)headerLayout.findViewById(R.id.searchby_img_btn);
		resultButton.setVisibility(View.GONE);
		ImageView settingButton  = (ImageView)headerLayout.findViewById(R.id.img_btn);
		settingButton.setVisibility(View.GONE);
		searchButton  = (ImageView)headerLayout.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reload();
			}
		});
		listView.addHeaderView(headerLayout);
		searchView = (SearchView) headerLayout.findViewById(R.id.srv1);
		listView.setTextFilterEnabled(false);
		searchView.setOnQueryTextListener(this);    //设置监听
        searchView.setSubmitButtonEnabled(false);   //设置是否显示搜索按钮
        searchView.setIconifiedByDefault(false);    //设置搜索图标是否显示在搜索框内
        searchView.setQueryHint("请输入光路编码");      //设置搜索框内默认显示的文字
	}
	/**
	 * 初始化Adapter并加载数据
	 */
	private void loadData(){
		List<Map<String,String>> data = new ArrayList<Map<String,String>>();
		// A new adapter over an empty list replaces the old one on every reload, which is how
		// earlier results are cleared.
		adapter = new LightQueryAdapter(this,this.app,data,handler,gestureDetector);
		listView.setAdapter(adapter);
		
		loadingDialog = createLoadingDialog();
		loadingDialog.show();
		
		loadRemoteData();
	}
	
	/**
	 * 组装查询条件，并加载远程列表数据
	 */
	private void loadRemoteData(){
		
		// No request for an empty keyword; the dialog just shown is closed at once and the fresh
		// adapter stays empty.
		if(keyword == "" || keyword.length() == 0){ //关键字为空时不请求，直接关闭等待框
			loadingDialog.dismiss();
		}else{
			Log.d(TAG, "调用loadRemoteData, 获取服务器的数据");
			// While a request is pending, further calls send nothing.
			if(!loading){
				this.setLoading(true);
				JSONObject requestJson = new JSONObject();
				Map<String, Object> params = Collections.emptyMap();
				try {
					requestJson.put("lightCode", keyword);
					params = RequestBuilder.createParams(requestJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e(TAG, "请求参数json:" + requestJson.toString());
				// Asynchronous; the response arrives in callback, which passes it to
				// submitCallRecord.
				query.ajax("http://203.0.113.10:8080/MOBILE/api/client/res/query/light", params, JSONObject.class, callback);
			}
		}
	}
	
	/**
	 * 初始化回调函数
	 */
	private void initCallback(){
		callback = new com.welvitor.app.net.JsonAjaxCallback(){
			@Override
			public void callback(String url, Object object,
					AjaxStatus status) {
				handleCallback(url, (JSONObject) object, status);
			}
			public void handleCallback(String url, JSONObject json,
					AjaxStatus status) {
				// Closed before parsing, so the dialog goes away whatever the outcome.
				loadingDialog.dismiss();
				submitCallRecord(url, json, status);
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			}
		};
	}
	
	/**
	 * 发送服务请求的回调函数
	 * @param url
	 * @param json
	 * @param status
	 */
	private void submitCallRecord(String url, JSONObject json, AjaxStatus status){
		ResultHandler resultHandler = new ResultHandler(this){
			@Override
			protected void onResultError(int errorCode, String errorStr) {
				super.onResultError(errorCode, errorStr);
			}
			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				Log.e("returnJson", json.toString());
				JSONArray data = json.optJSONArray("lightList");
				int count = data == null ? 0 : data.length();
				
				// A missing or empty lightList leaves both dataList and the adapter untouched.
				if(data != null && count != 0){
					List<Map<String, String>> pageItems = new ArrayList<Map<String,String>>(count);
					// On page one dataList is emptied first, so it ends up holding only this
					// response's rows.
					if(pageNumber == 1){
						LightQueryActivity.this.dataList.clear();
					}

					for(int i=0; i<count; i++){
						JSONObject jsonObject = data.getJSONObject(i);
						Map<String, String> item = new HashMap<String, String>();
						// Keys are kept as the server sends them, with "" for any missing field.
						item.put("DeviceCode", jsonObject.optString("DeviceCode", ""));
						item.put("DeviceName", jsonObject.optString("DeviceName", ""));
						item.put("DevicePort", jsonObject.optString("DevicePort", ""));
						item.put("Addr", jsonObject.optString("Addr", ""));
						pageItems.add(item);
						LightQueryActivity.this.dataList.add(item);
					}
					adapter.addItems(pageItems);
				}
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, resultHandler);
		// Runs after handleResponse returns, whichever handler path was taken, so the next search
		// can send a request.
		this.setLoading(false);
	}
	
	private synchronized void setLoading(boolean isLoading){
		this.loading = isLoading;
	}

	/**
	 * 加载菊花
	 */
	private Dialog createLoadingDialog(){
		Dialog loadingDialog = new DialogFactory().createWaitDialog(this, resources.getString(R.string.loading_and_wait));
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				LightQueryActivity.this.query.ajaxCancel();
				// Clearing the flag here keeps a cancelled search from blocking later ones.
				setLoading(false);
				dialog.dismiss();
			}
		});
		return loadingDialog;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed for normal handling.
		return false;
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the SearchView's own handling; searches are sent only
		// through reload.
		return false;
	}
	@Override
	public boolean onQueryTextChange(String newText) {
		// Only stores the text; nothing is requested until reload is called.
		keyword = newText;
		return true;
	}

	/**
	 * 从第一页重新加载
	 */
	private void reload(){
		this.pageNumber = 1;
		loadData();
	}

	/**
	 * These gesture callbacks do nothing and return false, so no gesture is consumed.
	 */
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
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
}
