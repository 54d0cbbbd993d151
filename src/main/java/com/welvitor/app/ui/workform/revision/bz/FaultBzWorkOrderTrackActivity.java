/*
 * Loads and shows the operation history of one fault work order as a timeline list, and opens a
 * detail screen for a tapped entry. onCreate reads the "detailParam" extra and starts
 * requestTrackData. That method turns the extra into a JSON body, adds the user name and service
 * type, signs it and posts it with query.ajax while a loading dialog is shown. The callback
 * dismisses the dialog and passes the reply to submitCallRecord. There, LoginCheckCallback hands
 * it to a ResultHandler whose onSuccess maps each WorkOrderList entry into a HashMap.
 * showTrackList then binds those maps to TrackTimelineAdapter.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.adapter.list.TrackTimelineAdapter;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.assist.WorkOrderTrackDetailActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工单轨迹
 */
public class FaultBzWorkOrderTrackActivity extends BaseActivity{
    /**
     * Recreated on every request and dismissed by the callback; cancelling it calls
     * query.ajaxCancel through the listener set in createLoadingDialog.
     */
    private Dialog loadingDialog;
    private ListView listView;
    private TrackTimelineAdapter adapter;
    private Context context;
    private Resources resources;
    private AjaxCallback<JSONObject> callback;
    /**
     * Raw "key:value,key:value" text from the intent. It stays null when the intent has no extras,
     * and then the split in requestTrackData throws a NullPointerException, which the generic
     * catch reports as unknown_error.
     */
    private String detailParams;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        setupActionBar("工单轨迹", true, false);
        context = this;
        resources = getResources();
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            detailParams = extras.getString("detailParam");
            Log.e("detailParams++++++++++", detailParams);
        }
        listView = (ListView) findViewById(R.id.listview1);
        // A divider height of 0 removes the gaps between timeline rows.
        listView.setDividerHeight(0);
        // Runs after listView is bound, because the response path ends in showTrackList, which
        // writes to listView.
        requestTrackData();
    }

    //显示工单轨迹
    @SuppressWarnings("unchecked")
    private void showTrackList(List<Map<String, Object>> trackList) {
    	
    	// A new adapter is built for every response; trackList is null when the server sent an
    	// empty WorkOrderList.
    	adapter = new TrackTimelineAdapter(context, trackList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
				
				Map<String,Object> data = new HashMap<String,Object>();
                // Items are the HashMaps built in submitCallRecord, so every key read below must
                // match a key put there.
                data = (HashMap<String, Object>) adapter.getItem(position);
                Log.e("ListView各个iTem返回数据",data.toString()); 
				
				Intent intent = new Intent(FaultBzWorkOrderTrackActivity.this, WorkOrderTrackDetailActivity.class);
				Bundle bundle = new Bundle();
				// Values pass to the detail screen under that screen's key names; for example
				// "childName" carries OperAction and "twoStatusTime" carries OperTime.
				bundle.putString("operstaffname", data.get("OperStaffName").toString()==null?"":data.get("OperStaffName").toString());
				bundle.putString("operorgname", data.get("OperOrgName").toString()==null?"":data.get("OperOrgName").toString());
				bundle.putString("partyname", data.get("PartyName").toString()==null?"":data.get("PartyName").toString());
				bundle.putString("childName", data.get("childName").toString()==null?"":data.get("childName").toString());
				bundle.putString("bookTime", data.get("bookTime").toString()==null?"":data.get("bookTime").toString());
				bundle.putString("installPerson", data.get("installPerson").toString()==null?"":data.get("installPerson").toString());
				bundle.putString("contact", data.get("contact").toString()==null?"":data.get("contact").toString());
				bundle.putString("twoStatusTime", data.get("twoStatusTime").toString()==null?"":data.get("twoStatusTime").toString());
				bundle.putString("operInfo", data.get("operInfo").toString()==null?"":data.get("operInfo").toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
    }

    //请求工单轨迹
  	private void requestTrackData() {
  		JSONObject data = new JSONObject();
  		try {
  			// 参数格式为 "key:value,key:value"
  			String[] pairs = detailParams.split(",");
  			for(int i=0;i<pairs.length;i++){
  				// Only the first colon splits a pair, so "Type:a:b" gives Type = "a:b"; a pair
  				// with no colon, such as "abc", is skipped.
  				if(pairs[i].indexOf(":") > -1){
  					data.put(pairs[i].substring(0,pairs[i].indexOf(":")), pairs[i].substring(pairs[i].indexOf(":")+1,pairs[i].length()));
  				}
  			}
  			// Added after the parsed pairs, so this value replaces any "UserName" that came from
  			// detailParams.
  			data.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
  			data.put("ServiceType", "SVC0009");

  			// The body is signed for this URL, and the same URL is passed to query.ajax below.
  			Map<String, Object> params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/xj/ltgz/faultworkorder/opertion",
  					data);

  			// Shown before the request is sent; onResult dismisses it before the reply is handled,
  			// so it closes on every reply that reaches the callback.
  			loadingDialog = createLoadingDialog(R.string.load_ing);
  			loadingDialog.show();
  			callback = new JsonAjaxCallback() {
  				@Override
  				public void callback(String url, Object object, AjaxStatus status) {
  					onResult(url, (JSONObject) object, status);
  				}

  				public void onResult(String url, JSONObject object, AjaxStatus status) {
  					loadingDialog.dismiss();
  					submitCallRecord(url, object, status);
  				}
  			};
  			Log.e("MainActivity", "请求参数json:"+data.toString());
  			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/ltgz/faultworkorder/opertion", params, JSONObject.class,
  					callback);
  		} catch (JSONException e) {
  			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
  					R.string.json_parser_failed);
  			e.printStackTrace();
  		} catch (Exception e) {
  			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
  					R.string.unknown_error);
  			e.printStackTrace();
  		}
  	}
    private Dialog createLoadingDialog(int resId) {
		Dialog dialog = new DialogFactory().createWaitDialog(this,
				resources.getString(resId));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dialog;
	}

  	private void submitCallRecord(String url, JSONObject object,
			AjaxStatus status) {
		// handleResponse receives the status and body together with this handler; onSuccess holds
		// this screen's handling of the parsed reply.
		ResultHandler resultHandler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject response) throws Exception {
				Log.e("工单轨迹返回数据", response.toString());
				JSONArray trackData = response.optJSONArray("WorkOrderList");
				int dataLength = trackData.length();
				List<Map<String, Object>> list = null;
				Log.e("MainActivity", dataLength+"~~~~"+trackData.toString());
				if(trackData != null && dataLength !=0){
					list = new ArrayList<Map<String, Object>>();
					// Each array entry becomes one map, in server order, which is the row order of
					// the timeline.
					for(int i=0;i<dataLength;i++){
						JSONObject object = (JSONObject) trackData.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Several fields go in under two keys: OperAction as childName and
						// linkName, OperState as OperState and linkState, and Comments as operInfo
						// and executionContent. optString stores "" for a missing field.
						map.put("childName", object.optString("OperAction"));
						map.put("twoStatusTime", object.optString("OperTime"));
						map.put("OperStaffName", object.optString("OperStaffName"));
						map.put("OperOrgName", object.optString("OperOrgName"));
						map.put("PartyName", object.optString("PartyName"));
						map.put("OperState", object.optString("OperState"));
						Log.e("OperState", "OperState  "+object.optString("OperState"));
						map.put("operInfo", object.optString("Comments"));
						map.put("bookTime", object.optString("OperBookTime"));
						map.put("installPerson", object.optString("OperInstallPerson"));
						map.put("contact", object.optString("OperContact"));
						map.put("linkName", object.optString("OperAction"));
						map.put("linkState", object.optString("OperState"));
						map.put("executionContent", object.optString("Comments"));
						list.add(map);								
					}
					}	
				
					// Called even when the array is empty; list is then null.
					showTrackList(list);	
			}
		};

		new LoginCheckCallback(this).handleResponse(url, object, status,
				resultHandler);
	}
    
}
