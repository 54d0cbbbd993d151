/*
 * Shows the details of one terminal. onCreate builds the callback, then loadDetail posts the
 * terminal value from the launching intent to the line-detail endpoint behind a cancellable wait
 * dialog. The response passes through LoginCheckCallback to a ResultHandler whose onSuccess copies
 * the JSON into detailMap. updateViews then fills the layout's text views and adds one TextView
 * per entry of the two lists. detailMap is the only state shared between parsing and display; it
 * stays null until a successful parse, and updateViews draws nothing while it is null.
 * initCallback must run before loadDetail, because the request passes the callback field.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.common.RequestBuilder;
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

public class TerminalDetaiActivity extends BaseActivity {

	private Dialog loadingDialog;
	private Resources resources;
	private AjaxCallback<JSONObject> callback;
	/**
	 * Keys are the JSON field names. Values are Strings, except relNumList and linkNodeList, which
	 * hold List<String>. The whole map is replaced on each successful parse.
	 */
	private Map<String, Object> detailMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_line_query_detail);
		setupActionBar("端子详情", true, false);
		resources = getResources();

		// 初始化callback
		initCallback();
        loadDetail();
	}
	
	public void loadDetail(){
		// The value searched for; the caller must pass it as the "terminal" extra.
		String terminal = getIntent().getStringExtra("terminal");
		loadingDialog = createLoadingDialog();
		loadingDialog.show();
		JSONObject json = new JSONObject();

		// 准备请求的参数
		Map<String, Object> params = Collections.emptyMap();
		try {
			json.put("searchType", "terminal");
			json.put("searchValue", terminal);
			params = RequestBuilder.createParams(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// query comes from the base class. The response arrives later in callback, which closes
		// the dialog.
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/res/query/lineDetail",
				params, JSONObject.class, callback);
	}
	
	public void initCallback() {
		callback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				// The cast relies on the request having been made with JSONObject.class, as
				// loadDetail does.
				handleCallback(url, (JSONObject) json, status);
			}

			public void handleCallback(String url, JSONObject json,
					AjaxStatus status) {
				// updateViews reads detailMap, which the handler built in submitCallRecord
				// assigns. If no successful parse has happened, updateViews returns without
				// touching the views.
				loadingDialog.dismiss();
				submitCallRecord(url, json, status);
				updateViews();
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
	}
	
	public void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		// The error and exception overrides only delegate to ResultHandler; only onSuccess adds
		// behaviour.
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onResultError(int code, String desc) {
				super.onResultError(code, desc);
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onSuccess(JSONObject result) throws Exception {
				Log.e("returnJson", result.toString());
				Map<String, Object> detailMap = new HashMap<String, Object>();
				// optJSONArray gives null when the key is missing or is not an array. Missing and
				// empty lists are therefore left out of the map, and updateViews skips them.
				JSONArray relNumArray = result.optJSONArray("relNumList");
				if(relNumArray != null && relNumArray.length() != 0) {
					List<String> relNumList = new ArrayList<String>();
					int length = relNumArray.length();
					for (int i = 0; i < length; i++) {
						relNumList.add(relNumArray.getString(i));
					}
					detailMap.put("relNumList", relNumList);
				}
				
				JSONArray linkNodeArray = result.optJSONArray("linkNodeList");
				if(linkNodeArray != null && linkNodeArray.length() != 0) {
					List<String> linkNodeList = new ArrayList<String>();
					int length = linkNodeArray.length();
					for (int i = 0; i < length; i++) {
						linkNodeList.add(linkNodeArray.getString(i));
					}
					detailMap.put("linkNodeList", linkNodeList);
				}
				
				// getString converts numbers and booleans to their string form, but throws
				// JSONException if any of these eight keys is missing. That exception propagates
				// out of onSuccess before the field is assigned.
				String lightDevice = result.getString("lightDevice");
				String code = result.getString("code");
				String onuAttr = result.getString("onuAttr");
				String ponAttr = result.getString("ponAttr");
				String address = result.getString("address");
				String gridCode = result.getString("gridCode");
				String name = result.getString("name");
				String branch = result.getString("branch");
				detailMap.put("lightDevice", lightDevice);
				detailMap.put("code", code);
				detailMap.put("onuAttr", onuAttr);
				detailMap.put("ponAttr", ponAttr);
				detailMap.put("address", address);
				detailMap.put("gridCode", gridCode);
				detailMap.put("name", name);
				detailMap.put("branch", branch);
				// The local map shadows the field, so the field is set through
				// TerminalDetaiActivity.this. It is set only after every key was read, so a partly
				// parsed response never reaches updateViews.
				TerminalDetaiActivity.this.detailMap = detailMap;
				
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}

	public void updateViews(){
		// 请求失败时没有详情数据
		if (detailMap == null) {
			return;
		}
		LinearLayout relNumLayout = (LinearLayout) findViewById(R.id.relNumLayout);
		LinearLayout linkNodeLayout = (LinearLayout) findViewById(R.id.linkNodeLayout);
		// fillLayout appends without removing existing children, so each call adds to whatever is
		// already shown.
		if(detailMap.get("relNumList") != null){
			List<String> relNumList = (List<String>) detailMap.get("relNumList");
			fillLayout(relNumLayout, relNumList);
		}
		
		if(detailMap.get("linkNodeList") != null){
			List<String> linkNodeList = (List<String>) detailMap.get("linkNodeList");
			fillLayout(linkNodeLayout, linkNodeList);
		}
		
		
		TextView lightDeviceText = (TextView) findViewById(R.id.lightDeviceText);
		// toString cannot meet a null here: whenever detailMap is set, onSuccess has stored all
		// eight keys from getString.
		lightDeviceText.setText(detailMap.get("lightDevice").toString());
		
		TextView codeText = (TextView) findViewById(R.id.codeText);
		codeText.setText(detailMap.get("code").toString());
		
		TextView onuAttrText = (TextView) findViewById(R.id.onuAttrText);
		onuAttrText.setText(detailMap.get("onuAttr").toString());
		
		TextView ponAttrText = (TextView) findViewById(R.id.ponAttrText);
		ponAttrText.setText(detailMap.get("ponAttr").toString());
		
		TextView addressText = (TextView) findViewById(R.id.addressText);
		addressText.setText(detailMap.get("address").toString());
		
		TextView gridCodeText = (TextView) findViewById(R.id.gridCodeText);
		gridCodeText.setText(detailMap.get("gridCode").toString());
		
		TextView nameText = (TextView) findViewById(R.id.nameText);
		nameText.setText(detailMap.get("name").toString());
		
		TextView branchText = (TextView) findViewById(R.id.branchText);
		branchText.setText(detailMap.get("branch").toString());
	}
	
	/**
	 * Adds one full-width TextView with 16dp text per string, in list order; an empty list adds
	 * nothing.
	 */
	public void fillLayout(LinearLayout layout, List<String> list){
		for (int i = 0; i < list.size(); i++) {
			TextView text = new TextView(this);
			text.setText(list.get(i).toString());
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			text.setLayoutParams(layoutParams);
			layout.addView(text);
		}
	}
	
	/**
	 * Uses resources, which onCreate sets before loadDetail runs. Cancelling the dialog, for
	 * example with the back key, also calls query.ajaxCancel on the pending request.
	 */
	private Dialog createLoadingDialog() {
        Dialog dialog = new DialogFactory().createWaitDialog(this, resources.getString(R.string.loading_and_wait));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                query.ajaxCancel();
                dialog.dismiss();
            }
        });
        return dialog;
    }

}
