/*
 * Looks up light paths by a start or end device code, and verifies a result for a start and end
 * pair. Each of the three buttons checks its input, builds a map tagged with a "type" key and
 * passes it to queryPath. queryPath turns the map into JSON request parameters, shows a
 * cancellable wait dialog and sends the request to one of two endpoints with the matching
 * callback. Each callback closes the dialog and sends the reply through LoginCheckCallback into a
 * ResultHandler, whose onSuccess fills a fresh adapter for the start, end or result list. The
 * three handlers share resultItems, and adapters report taps back through messageHandler.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.res.adapter.LightpathQueryAdapter;
import com.welvitor.app.ui.workform.revision.res.adapter.LightpathResultAdapter;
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
 * 光路验证信息查询，点击首设备获取末设备
 */
@SuppressLint("NewApi")
public class LightPathVerifyInfoQueryActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnTouchListener, SearchView.OnQueryTextListener {
	private static final String TAG = LightPathVerifyInfoQueryActivity.class.getSimpleName();
	/**
	 * Created once by initCallbacks and reused for every request; queryPath picks one of them by
	 * the map's type key.
	 */
	private AjaxCallback<JSONObject> startCallback;
	private AjaxCallback<JSONObject> endCallback;
	private AjaxCallback<JSONObject> resultCallback;
	/**
	 * Serves both start and end device lookups; the lightType value in the request tells the two
	 * apart.
	 */
	private static String url="http://203.0.113.10:8080/MOBILE/api/client/res/query/lightpath";
	/**
	 * Serves the start and end pair verification, and its reply carries a single lightPathResult
	 * object rather than a list.
	 */
	private static String urlResult="http://203.0.113.10:8080/MOBILE/api/client/res/query/lightpathresult";
	/**
	 * Sent as lightType for start-device and end-device lookups respectively.
	 */
	private static String START_TYPE = "start";
	private static String END_TYPE = "end";
	private LightpathQueryAdapter startAdapter;
	private LightpathQueryAdapter endAdapter;
	private LightpathResultAdapter resultAdapter;
	private ListView startListView;
	private ListView endListView;
	private ListView resultListView;
	private EditText startCodeEdit;
	private EditText endCodeEdit;
	private TextView startResultInfo;
	private Button startQueryButton;
	private Button endQueryButton;
	private Button resultQueryButton;
	private Dialog loadingDialog;
	private GestureDetector gestureDetector;
	private Button currentButton;
	/**
	 * One-based row position last reported through messageHandler; lastPathIndex starts at -1 so
	 * the first report always counts as a change.
	 */
	private int pathIndex = 0;
	private int lastPathIndex = -1;
	private Resources resources;
	/**
	 * previousButton holds the button reported before lastButton; both shift only when a message
	 * reports a different position.
	 */
	private Button previousButton = null;
	private Button lastButton = null;
	private int switchCount = 0;
	private String queryText="";
	private boolean loading=false;
	/**
	 * Nothing here changes it, so it stays 1 and every start or end success clears resultItems
	 * before adding the new rows.
	 */
	private int pageIndex = 1;
	/**
	 * A single list reused by all three success handlers; each clears it, adds its rows and hands
	 * it to its own adapter.
	 */
	private List<Map<String,String>> resultItems = new ArrayList<Map<String,String>>();
	private long lastTapTime = 0;
	private long lastTapTimeSecond = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_lightpath_verify);
		resources = this.getResources();
		setupActionBar("光路验证信息查询", true, false);
		// The callbacks must exist before bindViews wires the buttons, because a click passes them
		// straight to query.ajax.
		initCallbacks();
		// 光路验证信息查询绑定
		bindViews();
	}
	// 查询光路
	private void queryPath(Map map) {
		// Builds the request from the type key: startCode or endCode sends that one code with
		// lightType start or end, and resultVerify sends both codes with no lightType. Example:
		// {type=endCode, endCode=X} becomes {lightCode:X, lightType:end}.
		JSONObject params = new JSONObject();
		// Stays an empty map if building the JSON throws, and the request below is still sent,
		// carrying no parameters.
		Map<String, Object> requestParams = Collections.emptyMap();
		// Every caller sets the type key, and toString needs it to be non-null.
		String type=map.get("type").toString();
		try { 
			if(type.equals("startCode")){//点击首设备查询按钮触发事件
				params.put("lightCode", map.get("startCode").toString());
				params.put("lightType", START_TYPE);
			}else if(type.equals("endCode")){//点击末设备查询按钮触发事件
				params.put("lightCode", map.get("endCode").toString());
				params.put("lightType", END_TYPE);
			}else if(type.equals("resultVerify")){//点击验证结果查询按钮触发事件
				String startCode=map.get("startCode").toString();
				String endCode=map.get("endCode").toString();
				params.put("startCode", startCode);
				params.put("endCode", endCode); 
			}
			requestParams = RequestBuilder.createParams(params); // 请求参数
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Kept in a field because the callbacks close it when the reply arrives; cancelling it
		// aborts the request through the listener set in createLoadingDialog.
		loadingDialog = createLoadingDialog();
		loadingDialog.show();
	//请求查询光路
		if(type.equals("startCode")){
			// Start and end use the same endpoint; only the callback differs, so each reply lands
			// in its own list.
			query.ajax(url, requestParams, JSONObject.class, startCallback);
		}else if(type.equals("endCode")){
			query.ajax(url, requestParams, JSONObject.class, endCallback);
		}else if(type.equals("resultVerify")){
			query.ajax(urlResult, requestParams, JSONObject.class, resultCallback);
		}
	}
	/**
	 * Wires the three query buttons. On each click the EditText is looked up again, and an empty
	 * required code opens a confirmation dialog instead of sending a query.
	 */
	private void bindViews() {
		startQueryButton = (Button) findViewById(R.id.qryStartCode);
		endQueryButton=(Button) findViewById(R.id.qryendCode);
		resultQueryButton=(Button) findViewById(R.id.qryLightPathResult);
		startListView = (ListView) findViewById(R.id.listpathStart);
		endListView=(ListView) findViewById(R.id.listpathEnd);
		resultListView=(ListView) findViewById(R.id.listpathResult);
		startQueryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Map map=new HashMap();
				startCodeEdit = (EditText) findViewById(R.id.startCode);
				// Only an exactly empty string is rejected, so whitespace-only input is sent
				// unchanged.
				if(startCodeEdit.getText().toString().equals("")){
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
							LightPathVerifyInfoQueryActivity.this);
					builder.setMessage("首设备编码不能为空");
					builder.setPositiveButtonResId(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Sets ENABLED as the activity result and closes the dialog,
									// leaving the screen open for another try.
									setResult(BaseConstants.ToggleState.ENABLED.intValue());
									dialog.dismiss();
								}
							});
					builder.buildAlertDialog().show();
				}else{
					map.put("startCode", startCodeEdit.getText().toString());
					map.put("type", "startCode");
					queryPath(map);
				}
			}
		});
		endQueryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Map map=new HashMap();
				endCodeEdit = (EditText) findViewById(R.id.endCode);
				if(endCodeEdit.getText().toString().equals("")){
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
							LightPathVerifyInfoQueryActivity.this);
					builder.setMessage("末设备编码不能为空");
					builder.setPositiveButtonResId(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									setResult(BaseConstants.ToggleState.ENABLED.intValue());
									dialog.dismiss();
								}
							});
					builder.buildAlertDialog().show();
				}else{
					map.put("endCode", endCodeEdit.getText().toString());
					map.put("type", "endCode");
					queryPath(map);
				}
			}
		});
		resultQueryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Map map=new HashMap();
				// Both codes are required and the start code is checked first, so when both are
				// empty only the start-code message appears.
				startCodeEdit = (EditText) findViewById(R.id.startCode);
				endCodeEdit = (EditText) findViewById(R.id.endCode);
				if(startCodeEdit.getText().toString().equals("")){
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
							LightPathVerifyInfoQueryActivity.this);
					builder.setMessage("首设备编码不能为空");
					builder.setPositiveButtonResId(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									setResult(BaseConstants.ToggleState.ENABLED.intValue());
									dialog.dismiss();
								}
							});
					builder.buildAlertDialog().show();
				}else if(endCodeEdit.getText().toString().equals("")){
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
							LightPathVerifyInfoQueryActivity.this);
					builder.setMessage("末设备编码不能为空");
					builder.setPositiveButtonResId(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									setResult(BaseConstants.ToggleState.ENABLED.intValue());
									dialog.dismiss();
								}
							});
					builder.buildAlertDialog().show();
				} else if(endCodeEdit.getText().toString().equals("")&&startCodeEdit.getText().toString().equals("")){
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
							LightPathVerifyInfoQueryActivity.this);
					builder.setMessage("末设备和末设备编码不能为空");
					builder.setPositiveButtonResId(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									setResult(BaseConstants.ToggleState.ENABLED.intValue());
									dialog.dismiss();
								}
							});
					builder.buildAlertDialog().show();
				}else{
				  // queryPath sends these two values as startCode and endCode to the result
				  // endpoint.
				  map.put("startCode", startCodeEdit.getText().toString());
					map.put("endCode", endCodeEdit.getText().toString());
					map.put("type", "resultVerify");
					queryPath(map);
				}
			}
		});
	}

	/**
	 * Builds the three callbacks; they differ only in the show method that receives the reply.
	 */
	private void initCallbacks() {
		//请求点击首设备编码返回末设备编码集合回调
		startCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				// The raw Object is cast to JSONObject, matching the JSONObject.class that
				// queryPath passes with the request.
				handleResponseData(url, (JSONObject) json, status);
			}
			public void handleResponseData(String url, JSONObject json,
					AjaxStatus status) {
				// Closing the dialog before parsing means it is already gone if showStartPath
				// throws.
				loadingDialog.dismiss();
				showStartPath(url, json, status);
				
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
	};
	//请求点击末设备编码同样返回首末设备编码集合回调
	endCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				handleResponseData(url, (JSONObject) json, status);
			}
			public void handleResponseData(String url, JSONObject json,
					AjaxStatus status) {
				loadingDialog.dismiss();
				showEndPath(url, json, status);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
	};
	//请求直接结果查询，返回结果的回调
	resultCallback = new JsonAjaxCallback() {
		@Override
		public void callback(String url, Object json, AjaxStatus status) {
			handleResponseData(url, (JSONObject) json, status);
		}
		public void handleResponseData(String url, JSONObject json,
				AjaxStatus status) {
			loadingDialog.dismiss();
			submitCallRecord(url, json, status);
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
};
	}

private void submitCallRecord(String url, JSONObject json,
		AjaxStatus status) {
	// Installs a new, empty adapter on every reply, so the previous verification result vanishes
	// even when this reply fails.
	resultListView = (ListView) findViewById(R.id.listpathResult);
	List<Map<String,String>> items = new ArrayList<Map<String,String>>();
	resultAdapter = new LightpathResultAdapter(this, app, items,
			messageHandler, gestureDetector);
	resultListView.setAdapter(resultAdapter);
	// LoginCheckCallback decides which of these methods runs; only onSuccess adds behavior of its
	// own.
	ResultHandler handler = new ResultHandler(this) {
		@Override
		protected void onResultError(int errorCode, String errorDesc) {
			super.onResultError(errorCode, errorDesc);
		}
		@Override
		protected void onException(Exception e) {
			super.onException(e);
		}
		@Override
		protected void onSuccess(JSONObject json) throws Exception {
			Log.e("returnJson_parseResultForResult", json.toString());
	
			// json.get throws JSONException when lightPathResult is absent, and the cast throws if
			// the value is not an object.
			JSONObject lightPathResult = (JSONObject) json.get("lightPathResult");
			
			resultItems.clear();
			if(lightPathResult!=null){
				Log.e("xxxxxxxxxxxx3",lightPathResult.optString("lightPathReusltCode",""));
				Map m=new HashMap();
				// Read under the keys lightPathReusltCode and lightPathReusltName; a missing key
				// yields an empty string, and the list holds at most this one row.
				m.put("resultCode", lightPathResult.optString("lightPathReusltCode", ""));
				m.put("resultDesc", lightPathResult.optString("lightPathReusltName", ""));
				resultItems.add(m);
				resultAdapter.addItems(resultItems);
			}
		}
	};
	new LoginCheckCallback(this).handleResponse(url, json, status,
		handler);
	// Clears the loading flag only after the handler has run.
	setLoading(false);
}
// 末设备光路部分
	private void showEndPath(String url, JSONObject json,
			AjaxStatus status) {
			// Works like showStartPath for the end-device list: a fresh empty adapter is set
			// first, then filled from lightPathList on success.
			endListView = (ListView) findViewById(R.id.listpathEnd);
			List<Map<String,String>> items = new ArrayList<Map<String,String>>();
			endAdapter = new LightpathQueryAdapter(this, app, items,
					messageHandler, gestureDetector);
			endListView.setAdapter(endAdapter);
			ResultHandler handler = new ResultHandler(this) {
				@Override
				protected void onResultError(int errorCode, String errorDesc) {
					super.onResultError(errorCode, errorDesc);
				}

				@Override
				protected void onException(Exception e) {
					super.onException(e);
				}

				@Override
				protected void onSuccess(JSONObject json) throws Exception {
					Log.e("returnJson", json.toString());
					JSONArray listArray = json.optJSONArray("lightPathList");
					// A missing or empty lightPathList leaves the new adapter empty, so the end
					// list shows no rows.
					int length = listArray == null ? 0 : listArray.length();
					if (listArray == null || length == 0) {
					} else {
						new ArrayList<Map<String,String>>(length);
						// pageIndex is 1 here, so each reply replaces the previous rows rather
						// than adding to them.
						if(pageIndex==1){
							resultItems.clear();
						}
						for (int i = 0; i < length; i++) {
							JSONObject device = listArray.getJSONObject(i);
							Map m=new HashMap();
							// Each row maps DeviceCode and DeviceName, and missing fields become
							// empty strings. Example: [{DeviceCode:A, DeviceName:B}] gives the
							// single row {DeviceCode=A, DeviceName=B}.
							m.put("DeviceCode", device.optString("DeviceCode", ""));
							m.put("DeviceName", device.optString("DeviceName", ""));
							resultItems.add(m);
						}
						endAdapter.addItems(resultItems);
					}
				}
			};
			new LoginCheckCallback(this).handleResponse(url, json, status,
					handler);
			setLoading(false);
	}
// 首设备光路部分
	private void showStartPath(String url, JSONObject json,
			AjaxStatus status) {
		// Builds the start-device list from the reply: a fresh empty adapter hides older rows, and
		// onSuccess adds one row per lightPathList entry.
		startListView = (ListView) findViewById(R.id.listpathStart);
		List<Map<String,String>> items = new ArrayList<Map<String,String>>();
		items.clear();
		startAdapter = new LightpathQueryAdapter(this, app, items,
				messageHandler, gestureDetector);

		startListView.setAdapter(startAdapter);
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onResultError(int errorCode, String errorDesc) {
				super.onResultError(errorCode, errorDesc);
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				Log.e("returnJson", json.toString());
				JSONArray listArray = json.optJSONArray("lightPathList");
				startResultInfo=(TextView) findViewById(R.id.startResultInfo);
				
				int length = listArray == null ? 0 : listArray.length();
				if (listArray == null || length == 0) {
				} else {
					new ArrayList<Map<String,String>>(length);
					if(pageIndex==1){
						resultItems.clear();
					}
					for (int i = 0; i < length; i++) {
						JSONObject device = listArray.getJSONObject(i);
						Map m=new HashMap();
						m.put("DeviceCode", device.optString("DeviceCode", ""));
						m.put("DeviceName", device.optString("DeviceName", ""));
						resultItems.add(m);
					}
					startAdapter.addItems(resultItems);
				}
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status,
				handler);
		setLoading(false);
	}

	/**
	 * Returning false leaves submission to the default handling; only the typed text is recorded,
	 * in queryText.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		queryText=newText;
		return true;
	}

	/**
	 * None of the gesture or touch callbacks consume anything; each returns false or does nothing,
	 * so events keep their default handling.
	 */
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
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	/**
	 * Handles messages whose what is 1, reading arg1 as a zero-based position and obj as a Button;
	 * every message also reaches the base handler.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				pathIndex = msg.arg1 + 1;
				currentButton = (Button) msg.obj;

				Log.d(TAG, pathIndex + "");

				// Only a change of position shifts the button history and counts a switch.
				// Example: positions 0, 0, 2 give pathIndex 1, 1, 3; the second message changes
				// nothing, and switchCount ends at 2.
				if (lastPathIndex != pathIndex) {
					lastPathIndex = pathIndex;
					previousButton = lastButton;
					lastButton = currentButton;
					switchCount++;
				}
			}
			super.handleMessage(msg);
		}
	};
	private synchronized void setLoading(boolean v){
	 loading=v;
	}
	/**
	 * Creates a new wait dialog on each call; cancelling it aborts the pending request through
	 * query.ajaxCancel and then closes the dialog.
	 */
	private Dialog createLoadingDialog(){
		DialogFactory factory=new DialogFactory();
		Dialog waitDialog=factory.createWaitDialog(this,resources.getString(R.string.loading_and_wait));
		waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
			
		});
		return waitDialog;
	}
}
