/*
 * Shows the details of one line resource: on creation it reads searchType and searchValue from the
 * launching intent, posts them as a JSON request, and parses the reply into the detail map. The
 * reply goes through LoginCheckCallback into a ResultHandler whose success branch builds the map.
 * Only once detail is set does fillViews copy its strings into the layout and add clickable rows
 * for the related-number and link-node lists. Tapping a row, or the light device text, opens
 * another activity keyed by the tapped text, and a loading dialog covers the wait.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineQueryDetailActivity extends BaseActivity{
	@SuppressWarnings("unused")
	private static final String TAG = LineQueryDetailActivity.class.getSimpleName();//打印logcat所需的tag,常用

	/**
	 * Created by initCallback and passed to the request in loadDetail, so initCallback has to run
	 * first.
	 */
	private AjaxCallback<JSONObject> callback;//回调方法， 异步请求需要
	private Dialog loadingDialog;//Loading窗口
	private Resources resources;//资源文件
	/**
	 * Null until a successful reply; once set it holds all eight string keys, and holds each list
	 * key only when that list was non-empty.
	 */
	private Map<String,Object> detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_line_query_detail);
		this.setupActionBar("线路资源详情", true, false);
		resources = this.getResources();
		// The callback must exist before loadDetail hands it to the request.
		initCallback();
		loadDetail();
	}

	public void loadDetail(){
		Intent i = getIntent();
		String searchType = i.getStringExtra("searchType");
		String searchValue = i.getStringExtra("searchValue");

		// Shown before the request so the reply handler always has a dialog to dismiss.
		loadingDialog = createLoadingDialog();   
		loadingDialog.show();

		JSONObject jsonRequest = new JSONObject();
		// Fallback if building the JSON throws: the request is still sent, with no parameters.
		Map<String, Object> params = Collections.emptyMap();
		try{
			jsonRequest.put("searchType", searchType);
			jsonRequest.put("searchValue", searchValue);
			params = RequestBuilder.createParams(jsonRequest);
		}catch(JSONException e){
			e.printStackTrace();
		}
		// Returns at once; the reply arrives later through callback.
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/res/query/lineDetail", params, JSONObject.class, callback);
	  
	}
	/**
	 * 初始化回调函数
	 */
	public void initCallback(){
		callback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleCallback(url, json, status);
			}
		  
			public void handleCallback(String url, JSONObject json,
					AjaxStatus status) {
			    
				// Dismissed before parsing, so the dialog is already closed if a later step
				// throws.
				loadingDialog.dismiss();
				submitCallRecord(url, json, status);
				// Only a success branch assigns detail, so after an error reply the views stay
				// empty.
				if (detail != null) {
					fillViews();
				}
				if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		  }
		};
	  
	}
	public void submitCallRecord(String url,JSONObject json,AjaxStatus status){

		// The success branch builds the map; the error and exception branches just defer to the
		// base class.
		ResultHandler resultHandler = new ResultHandler(this){
		    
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
			  // Built in a local map and published to the field only at the end, so a reply that
			  // throws midway leaves the field as it was.
			  Map<String,Object> detail = new HashMap<String,Object>();
			  
			  //relNumList
			  JSONArray relNumList = result.optJSONArray("relNumList");
			  // A list key is stored only when the array is present and non-empty; an empty
			  // relNumList leaves the key absent and fillViews skips that section.
			  if(relNumList != null && relNumList.length() != 0) {
			    List<String> relNums = new ArrayList<String>();
			    for(int i = 0; i < relNumList.length(); i ++) {
			      relNums.add(relNumList.getString(i));
			    }
			    detail.put("relNumList", relNums);
			  }
			  //linkNodeList
			  JSONArray linkNodeList = result.optJSONArray("linkNodeList");
			  if(linkNodeList != null && linkNodeList.length() != 0) {
			    List<String> linkNodes = new ArrayList<String>();
			    for(int i = 0; i < linkNodeList.length(); i ++) {
			      linkNodes.add(linkNodeList.getString(i));
			    }
			    detail.put("linkNodeList", linkNodes);
			  }
			  //其他信息
			  String lightDevice = result.getString("lightDevice");
			  String code = result.getString("code");
			  String onuAttr = result.getString("onuAttr");
			  String ponAttr = result.getString("ponAttr");
			  String address = result.getString("address");
			  String gridCode = result.getString("gridCode");
			  String name = result.getString("name");
			  String branch = result.getString("branch");
			  
			  detail.put("lightDevice", lightDevice);
			  detail.put("code", code);
			  detail.put("onuAttr", onuAttr);
			  detail.put("ponAttr", ponAttr);
			  detail.put("address", address);
			  detail.put("gridCode", gridCode);
			  detail.put("name", name);
			  detail.put("branch", branch);
			  LineQueryDetailActivity.this.detail = detail;

		  };
		};

		// Which branch of resultHandler runs is decided inside handleResponse.
		LoginCheckCallback loginCheckCallback = new LoginCheckCallback(this);

		loginCheckCallback.handleResponse(url, json, status, resultHandler);
	  
	}
	
	@SuppressWarnings("unchecked")
	public void fillViews(){

		LinearLayout relNumLayout = (LinearLayout)findViewById(R.id.relNumLayout);
		LinearLayout linkNodeLayout = (LinearLayout)findViewById(R.id.linkNodeLayout);
		// A missing key means no list arrived, and the layout gets no rows.
		if(detail.get("relNumList") != null) {
			addLinkItems(relNumLayout, (List<String>)detail.get("relNumList"),"relNumList");
		}
		if(detail.get("linkNodeList") != null) {
			addLinkItems(linkNodeLayout, (List<String>)detail.get("linkNodeList"),"linkNodeList");
		}
		//compose lightDeviceText
		TextView lightDeviceText = (TextView)findViewById(R.id.lightDeviceText);
		// toString is safe here because onSuccess stores all eight keys before publishing the map.
		lightDeviceText.setText(detail.get("lightDevice").toString());
		lightDeviceText.setOnClickListener(new View.OnClickListener(){
			@Override  
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(LineQueryDetailActivity.this, LightPointQueryActivity.class);
				// Passes the text the view shows, which is the lightDevice value.
				i.putExtra("lightDevice", ((TextView)v).getText().toString());
				LineQueryDetailActivity.this.startActivity(i);
			}
		});
		//compose codeText
		TextView codeText = (TextView)findViewById(R.id.codeText);
		codeText.setText(detail.get("code").toString());
		//compose onuAttrText
		TextView onuAttrText = (TextView)findViewById(R.id.onuAttrText);
		onuAttrText.setText(detail.get("onuAttr").toString());
		//compose ponAttrText
		TextView ponAttrText = (TextView)findViewById(R.id.ponAttrText);
		ponAttrText.setText(detail.get("ponAttr").toString());
		//compose addressText
		TextView addressText = (TextView)findViewById(R.id.addressText);
		addressText.setText(detail.get("address").toString());
		//compose gridCodeText
		TextView gridCodeText = (TextView)findViewById(R.id.gridCodeText);
		gridCodeText.setText(detail.get("gridCode").toString());
		//compose nameText
		TextView nameText = (TextView)findViewById(R.id.nameText);
		nameText.setText(detail.get("name").toString());
		//compose branchText
		TextView branchText = (TextView)findViewById(R.id.branchText);
		branchText.setText(detail.get("branch").toString());
	}
  
	/**
	 * Appends one 16dip, full-width row per entry after any existing children. type picks the
	 * click target: "relNumList" opens RelNumDetailActitvity with extra relNum, "linkNodeList"
	 * opens DeviceDetailActivity with extra linkNode, and any other value gives rows that do
	 * nothing.
	 */
	public void addLinkItems(LinearLayout layout,List<String> list,final String type){
		for(int i = 0;i < list.size();i++){
			// Final so the click listener can read its text.
			final TextView linkText = new TextView(this);
			linkText.setText(list.get(i).toString());
			linkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			linkText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			linkText.setOnClickListener(new View.OnClickListener(){
				@Override  
				public void onClick(View v) {
					if(type.equals("relNumList")){
						Intent i = new Intent();
						i.setClass(LineQueryDetailActivity.this, RelNumDetailActitvity.class);
						i.putExtra("relNum", linkText.getText().toString());
						LineQueryDetailActivity.this.startActivity(i);
						
					}
					if(type.equals("linkNodeList")){
						Intent i = new Intent();
						i.setClass(LineQueryDetailActivity.this, DeviceDetailActivity.class);
						i.putExtra("linkNode", linkText.getText().toString());
						LineQueryDetailActivity.this.startActivity(i);
					}
				}
			});
			layout.addView(linkText);
		}

		
	  
	}
	
	private Dialog createLoadingDialog() {
	  	
	    DialogFactory dialogFactory = new DialogFactory();
	    Dialog loadingDialog = dialogFactory.createWaitDialog(this, resources.getString(R.string.loading_and_wait));  
	    // Cancelling the dialog also cancels pending requests through query.ajaxCancel before
	    // closing it.
	    loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    @Override
	    public void onCancel(DialogInterface dialogInterface) {
	      // 取消请求
	      query.ajaxCancel();
	      dialogInterface.dismiss();
	    }
	    });
	    return loadingDialog;
  
	 }
	  
  
	}
