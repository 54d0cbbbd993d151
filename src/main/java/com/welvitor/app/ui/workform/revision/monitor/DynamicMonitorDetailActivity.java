/*
 * Fetches one record's detail from the server, shows it as titled, collapsible sections, and
 * offers up to nine action buttons in a dialog. onCreate reads "listParams" and "detailUrl" from
 * the intent, builds the callback and sends the request. The reply passes through
 * LoginCheckCallback to a ResultHandler whose onSuccess adds the sections, stores "params" and
 * refills buttonList. Both the reply and the action-bar menu button open showButtonDialog, which
 * places each button in one of nine fixed slots by its buttonIndex. Tapping a slot starts another
 * activity and passes along the stored params and that button's submitParam.
 */
package com.welvitor.app.ui.workform.revision.monitor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.adapter.list.WorkOrderDetailAdapter;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.dynamicform.DynamicCommonActivity;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DynamicMonitorDetailActivity extends BaseActivity {
	private static final String TAG = DynamicMonitorDetailActivity.class.getSimpleName();
	private Resources resources;
	private LinearLayout detailContainer;
	private Dialog loadingDialog;
	private Session session;
	private AjaxCallback<JSONObject> ajaxCallback;
	private WorkOrderDetailAdapter adapter;
	/**
	 * The reply's "params" string, passed as "detailParam" to every activity a button starts; it
	 * stays null until a reply has been handled.
	 */
	private String params;
	/**
	 * Comma-separated "key:value" pairs from the intent, turned into the JSON request parameters
	 * by requestDetail.
	 */
	private String listParams;
	private String detailUrl;
	private String userId;
	private Dialog buttonDialog;
	private Context activityContext;
	/**
	 * Raw list of string-keyed maps, one per server button. It is empty until a reply with a
	 * non-empty ButtonList arrives, so opening the menu earlier shows a dialog with every slot
	 * text hidden.
	 */
	List buttonList = new ArrayList();
	private int selectedIndex = -1;
	/**
	 * One flag for every section's ToggleSectionListener, not one per section, so each tap flips
	 * whatever state the previous tap left, whichever section it was on.
	 */
	private Boolean expanded = true;
	/**
	 * The nine slot views are looked up again each time showButtonDialog builds a new dialog, so
	 * they always belong to the latest dialog.
	 */
	private RelativeLayout layoutButtonOne;
	private RelativeLayout layoutButtonTwo;
	private RelativeLayout layoutButtonThree;
	private RelativeLayout layoutButtonFour;
	private RelativeLayout layoutButtonFive;
	private RelativeLayout layoutButtonSix;
	private RelativeLayout layoutButtonSeven;
	private RelativeLayout layoutButtonEight;
	private RelativeLayout layoutButtonNine;
	private TextView textButtonOne;
	private TextView textButtonTwo;
	private TextView textButtonThree;
	private TextView textButtonFour;
	private TextView textButtonFive;
	private TextView textButtonSix;
	private TextView textButtonSeven;
	private TextView textButtonEight;
	private TextView textButtonNine;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_detail);
		activityContext = this;
		setupActionBar("详情", true, false);
		// The menu button reopens the action dialog with whatever buttonList holds at that moment.
		ImageButton button = (ImageButton) this.getActionBar().getCustomView()
				.findViewById(R.id.menu_btn);
		button.setVisibility(ImageButton.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showButtonDialog(activityContext);
				}
			});
		
		resources = getResources();
		session = SessionManager.getInstance().getSession();
	
		Bundle bundle = this.getIntent().getExtras();
		// Without extras nothing is requested and the screen stays empty, though the menu button
		// still opens an empty dialog.
		if (bundle != null) {
			listParams = bundle.getString("listParams");
			detailUrl = bundle.getString("detailUrl");
			userId = SessionManager.getInstance().getStaffId() + "";
			Log.i(TAG, "listParams=" + listParams);
			Log.i(TAG, "detailUrl=" + detailUrl);
			// Order matters: the container must exist before a reply calls addDetailSection, and
			// ajaxCallback must be built before requestDetail hands it to query.ajax.
			findDetailContainer();
			initAjaxCallback();
			requestDetail();
		}
		
	}

	/**
	 * Wraps reply handling so that loadingDialog is dismissed after the activity's own
	 * submitCallRecord has run, but only when it is non-null and showing.
	 */
	private void initAjaxCallback() {
		ajaxCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				submitCallRecord(url, (JSONObject) json, status);
			}

			public void submitCallRecord(String url, JSONObject json,
					AjaxStatus status) {
				// Qualified with the outer class so it calls the activity's method instead of
				// recursing into this same-named inner method.
				DynamicMonitorDetailActivity.this.submitCallRecord(url, json,
						status);
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
	}

	private void findDetailContainer() {
		detailContainer = (LinearLayout) findViewById(R.id.order_detail_object_layout);
    }

    /**
     * Builds the JSON from listParams by splitting each piece at its first colon only. For
     * example, "id:7,path:a:b,junk" gives {"id":"7","path":"a:b"}: pieces without a colon are
     * dropped and every value stays a string.
     */
    private void requestDetail() {
		JSONObject contentData = new JSONObject();
		try {
			// "key:value,key:value" -> JSON request parameters
			String[] parArray = listParams.split(",");
			for (int i = 0; i < parArray.length; i++) {
				if (parArray[i].indexOf(":") > -1) {
					contentData.put(
								parArray[i].substring(0, parArray[i].indexOf(":")),
								parArray[i].substring(
										parArray[i].indexOf(":") + 1, parArray[i]
												.length()));
				}
			}
			Map body = RequestBuilder.createParams(contentData);
			Log.e(TAG, "请求参数json:" + contentData.toString());
			// The endpoint is the fixed server prefix followed by detailUrl exactly as passed in
			// the intent.
			query.ajax("http://203.0.113.82:8080/MOBILE/api/client"
					+ detailUrl, body, JSONObject.class, ajaxCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}

	}
    
    /**
     * Handles the server reply by giving it and a ResultHandler to LoginCheckCallback, so this
     * onSuccess builds the screen only when the handler calls it.
     */
    private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				Log.e(TAG,json.toString());
				JSONArray detailArray = json.optJSONArray("ContentList");
				JSONArray titleArray = json.optJSONArray("TitleList");
				JSONArray buttonArray = json.optJSONArray("ButtonList");
				params = json.optString("params");
				// TitleList and ContentList are paired by index, and the loop runs over TitleList.
				// TitleList must therefore be present, and ContentList must have at least as many
				// entries, or getJSONObject throws out of onSuccess.
				if (detailArray != null && detailArray.length() != 0) {
					for (int i = 0; i < titleArray.length(); i++) {
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						JSONObject titleJSON = titleArray.getJSONObject(i);
						Map<String, String> titleMap = new HashMap<String, String>();
						titleMap.put("title", titleJSON.optString("Title", ""));
						JSONObject sectionJSON = detailArray.getJSONObject(i);
						// Rows are read as node0, node1, … up to the object's key count. For
						// example, {"node0":"A","node1":"B"} gives rows A and B, while
						// {"node0":"A","node2":"C"} has two keys, so it reads node0 and node1 and
						// shows "A" and "", and C never appears.
						for (int j = 0; j < sectionJSON.length(); j++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("node",
									sectionJSON.optString("node" + j, ""));
							list.add(map);
						}
						addDetailSection(titleMap, list);
					}
				}
				// An empty or missing ButtonList leaves the earlier buttonList untouched and does
				// not open the dialog. A non-empty one replaces the list and opens the dialog at
				// once.
				if (buttonArray != null && buttonArray.length() != 0) {
					buttonList.clear();
					for (int i = 0; i < buttonArray.length(); i++) {
						JSONObject buttonJson = buttonArray.getJSONObject(i);
						Map button = new HashMap();
						// optString turns missing keys into "", so later equals calls on these
						// values never see null.
						button.put("buttonName", buttonJson.optString("buttonName"));
						button.put("buttonCode", buttonJson.optString("buttonCode"));
						button.put("buttonIndex", buttonJson.optString("buttonIndex"));
						button.put("isDynamic", buttonJson.optString("isDynamic"));
						button.put("callActivity", buttonJson.optString("callActivity"));
						button.put("url", buttonJson.optString("url"));
						button.put("submitParam", buttonJson.optString("submitParam"));
						button.put("parseParams", buttonJson.optString("parseParams"));
						buttonList.add(button);
					}
					showButtonDialog(activityContext);
				}
					
			}
		};
		LoginCheckCallback loginCheckCallback = new LoginCheckCallback(this);
		loginCheckCallback.handleResponse(url, json, status, handler);

	}
    
    /**
     * Inflates one section and appends it to the container in call order, so sections appear in
     * TitleList order. The adapter field is overwritten each time and keeps only the last
     * section's adapter.
     */
    private void addDetailSection(Map<String, String> titleMap, 
			List<Map<String, Object>> list) {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout detailLayout = (LinearLayout) inflater.inflate(
				R.layout.hb_order_detail_listview,
				null);
		detailContainer.addView(detailLayout);
		TextView titleTv = (TextView) detailLayout
				.findViewById(R.id.titile_tv);
		ListView reportDetailLV = (ListView) detailLayout
				.findViewById(R.id.detailListview);
		titleTv.setText(titleMap.get("title"));
		// The listener hides only the inner report_detail_layout, so the title stays visible and
		// can be tapped again to expand the section.
		titleTv.setOnClickListener(new ToggleSectionListener(
						(LinearLayout) detailLayout
								.findViewById(R.id.report_detail_layout),
						titleTv));
		adapter = new WorkOrderDetailAdapter(this, list);
		reportDetailLV.setAdapter(adapter);
		fitListViewHeight(reportDetailLV);
		
	}
    
    private class ToggleSectionListener implements View.OnClickListener {

		private LinearLayout detailLayout;
		private TextView titleView;

		public ToggleSectionListener(LinearLayout detailLayout,
				TextView titleView) {
			this.detailLayout = detailLayout;
			this.titleView = titleView;
		}

		@Override
		public void onClick(View v) {
			// A collapsed section shows more_arrow_ye and an expanded one shows no_arrow_ye.
			// setBounds is required because setCompoundDrawables draws the drawable with its
			// current bounds and does not measure it.
			if (expanded) {
				detailLayout.setVisibility(View.GONE);
				expanded = false;
				Drawable drawable = getResources().getDrawable(
						R.drawable.more_arrow_ye);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				titleView.setCompoundDrawables(null, null, drawable, null);
			} else {
				detailLayout.setVisibility(View.VISIBLE);
				expanded = true;
				Drawable drawable = getResources().getDrawable(
						R.drawable.no_arrow_ye);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				titleView.setCompoundDrawables(null, null, drawable, null);
			}
			
		}
	}
    /**
     * Builds a new Dialog on every call instead of reusing one, so each reply or menu tap shows a
     * freshly filled dialog.
     */
    private void showButtonDialog(Context context) {
		buttonDialog = new Dialog(context, R.style.MyDialog);
		buttonDialog.setContentView(R.layout.dynamic_dialog);
		Window window = buttonDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// y is set to the display height in pixels, which pushes the dialog toward the bottom
		// edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示位置
		buttonDialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		buttonDialog.setCanceledOnTouchOutside(true);
		layoutButtonOne = (RelativeLayout) buttonDialog.findViewById(R.id.linearLayoutButtonOne);
		layoutButtonTwo = (RelativeLayout) buttonDialog.findViewById(R.id.linearLayoutButtonTwo);
		layoutButtonThree = (RelativeLayout) buttonDialog.findViewById(R.id.linearLayoutButtonThree);
		layoutButtonFour = (RelativeLayout) buttonDialog.findViewById(R.id.linearLayoutButtonFour);
		layoutButtonFive = (RelativeLayout) buttonDialog.findViewById(R.id.linearLayoutButtonFive);
		layoutButtonSix = (RelativeLayout) buttonDialog.findViewById(R.id.linearLayoutButtonSix);
		layoutButtonSeven = (RelativeLayout) buttonDialog.findViewById(R.id.linearLayoutButtonSeven);
		layoutButtonEight = (RelativeLayout) buttonDialog.findViewById(R.id.linearLayoutButtonEight);
		layoutButtonNine = (RelativeLayout) buttonDialog.findViewById(R.id.linearLayoutButtonNine);

		textButtonOne = (TextView) buttonDialog.findViewById(R.id.buttonOne);
		textButtonTwo = (TextView) buttonDialog.findViewById(R.id.buttonTwo);
		textButtonThree = (TextView) buttonDialog.findViewById(R.id.buttonThree);
		textButtonFour = (TextView) buttonDialog.findViewById(R.id.buttonFour);
		textButtonFive = (TextView) buttonDialog.findViewById(R.id.buttonFive);
		textButtonSix = (TextView) buttonDialog.findViewById(R.id.buttonSix);
		textButtonSeven = (TextView) buttonDialog.findViewById(R.id.buttonSeven);
		textButtonEight = (TextView) buttonDialog.findViewById(R.id.buttonEight);
		textButtonNine = (TextView) buttonDialog.findViewById(R.id.buttonNine);
		
		
		// All slot texts start hidden, and only the layouts' visibility is set below, never reset.
		// A slot shows text and takes clicks only when an entry's buttonIndex is "1" to "9".
		textButtonOne.setVisibility(View.INVISIBLE);
		textButtonTwo.setVisibility(View.INVISIBLE);
		textButtonThree.setVisibility(View.INVISIBLE);
		textButtonFour.setVisibility(View.INVISIBLE);
		textButtonFive.setVisibility(View.INVISIBLE);
		textButtonSix.setVisibility(View.INVISIBLE);
		textButtonSeven.setVisibility(View.INVISIBLE);
		textButtonEight.setVisibility(View.INVISIBLE);
		textButtonNine.setVisibility(View.INVISIBLE);
		// Entries with any other buttonIndex are skipped. If two entries share an index, the later
		// one's name is shown, but onButtonClick still acts on the first.
		if (buttonList != null && buttonList.size() > 0) {
			for (int i = 0; i < buttonList.size(); i++) {
				Map buttonMap = (Map) buttonList.get(i);
				if (buttonMap.get("buttonIndex").equals("1")) {
					layoutButtonOne.setVisibility(RelativeLayout.VISIBLE);
					textButtonOne.setVisibility(TextView.VISIBLE);
					// Every slot shares buttonClickListener, which tells the slots apart by view
					// id.
					layoutButtonOne.setOnClickListener(buttonClickListener);
					textButtonOne.setText((String) buttonMap.get("buttonName"));
				} else if (buttonMap.get("buttonIndex").equals("2")) {
					layoutButtonTwo.setVisibility(RelativeLayout.VISIBLE);
					textButtonTwo.setVisibility(TextView.VISIBLE);
					layoutButtonTwo.setOnClickListener(buttonClickListener);
					textButtonTwo.setText((String) buttonMap.get("buttonName"));
				} else if (buttonMap.get("buttonIndex").equals("3")) {
					layoutButtonThree.setVisibility(RelativeLayout.VISIBLE);
					textButtonThree.setVisibility(TextView.VISIBLE);
					layoutButtonThree.setOnClickListener(buttonClickListener);
					textButtonThree.setText((String) buttonMap.get("buttonName"));
				} else if (buttonMap.get("buttonIndex").equals("4")) {
					layoutButtonFour.setVisibility(RelativeLayout.VISIBLE);
					textButtonFour.setVisibility(TextView.VISIBLE);
					layoutButtonFour.setOnClickListener(buttonClickListener);
					textButtonFour.setText((String) buttonMap.get("buttonName"));
				} else if (buttonMap.get("buttonIndex").equals("5")) {
					layoutButtonFive.setVisibility(RelativeLayout.VISIBLE);
					textButtonFive.setVisibility(TextView.VISIBLE);
					layoutButtonFive.setOnClickListener(buttonClickListener);
					textButtonFive.setText((String) buttonMap.get("buttonName"));
				}  else if (buttonMap.get("buttonIndex").equals("6")) {
					layoutButtonSix.setVisibility(RelativeLayout.VISIBLE);
					layoutButtonSix.setOnClickListener(buttonClickListener);
					textButtonSix.setVisibility(TextView.VISIBLE);
					textButtonSix.setText((String) buttonMap.get("buttonName"));
				}  else if (buttonMap.get("buttonIndex").equals("7")) {
					layoutButtonSeven.setVisibility(RelativeLayout.VISIBLE);
					layoutButtonSeven.setOnClickListener(buttonClickListener);
					textButtonSeven.setVisibility(TextView.VISIBLE);
					textButtonSeven.setText((String) buttonMap.get("buttonName"));
				}  else if (buttonMap.get("buttonIndex").equals("8")) {
					layoutButtonEight.setVisibility(RelativeLayout.VISIBLE);
					layoutButtonEight.setOnClickListener(buttonClickListener);
					textButtonEight.setVisibility(TextView.VISIBLE);
					textButtonEight.setText((String) buttonMap.get("buttonName"));
				}  else if (buttonMap.get("buttonIndex").equals("9")) {
					layoutButtonNine.setVisibility(RelativeLayout.VISIBLE);
					layoutButtonNine.setOnClickListener(buttonClickListener);
					textButtonNine.setVisibility(TextView.VISIBLE);
					textButtonNine.setText((String) buttonMap.get("buttonName"));
				}
				
			}
		}

		buttonDialog.show();
	}
	
	/**
	 * Maps the clicked slot's layout id back to its index string, for example
	 * linearLayoutButtonThree to "3", which onButtonClick matches against buttonIndex.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.linearLayoutButtonOne:
					onButtonClick(v, "1");
					break;
				case R.id.linearLayoutButtonTwo:
					onButtonClick(v, "2");
					break;
				case R.id.linearLayoutButtonThree:
					onButtonClick(v, "3");
					break;
				case R.id.linearLayoutButtonFour:
					onButtonClick(v, "4");
					break;
				case R.id.linearLayoutButtonFive:
					onButtonClick(v, "5");
					break;
				case R.id.linearLayoutButtonSix:
					onButtonClick(v, "6");
					break;
				case R.id.linearLayoutButtonSeven:
					onButtonClick(v, "7");
					break;
				case R.id.linearLayoutButtonEight:
					onButtonClick(v, "8");
					break;
				case R.id.linearLayoutButtonNine:
					onButtonClick(v, "9");
					break;
	
			}
		}
	};
	/**
	 * Acts on the first entry whose buttonIndex equals the tapped slot, then returns after
	 * starting its activity.
	 */
	public void onButtonClick(View v, String selectedIndex) {
		if (buttonList != null && buttonList.size() > 0) {
			for (int i = 0; i < buttonList.size(); i++) {
				Map buttonMap = (Map) buttonList.get(i);
				if (buttonMap.get("buttonIndex").equals(selectedIndex)) {
					Bundle bundle = new Bundle();
					// 调往不同页面，
					Intent intent = null;
					try {
						// Only the exact value "N" opens callActivity, loaded by fully qualified
						// class name. Anything else, including "", opens DynamicCommonActivity
						// with that button's buttonCode and url. For example, index "3" with
						// isDynamic "Y" opens DynamicCommonActivity.
						if (buttonMap.get("isDynamic") != null
								&& buttonMap.get("isDynamic").equals("N")) {
							// open a specific activity
							intent = new Intent().setClass(v.getContext(),
									Class.forName((String) buttonMap
											.get("callActivity")));
						} else {
							intent = new Intent().setClass(v.getContext(),
									DynamicCommonActivity.class);
							bundle.putString("buttonCode",
									(String) buttonMap.get("buttonCode"));
							bundle.putString("url", (String) buttonMap
									.get("url"));
						}
						// Both kinds of target receive the detail reply's params and the button's
						// submitParam.
						bundle.putString("detailParam", params);
						bundle.putString("submitParam", (String) buttonMap
								.get("submitParam"));
						intent.putExtras(bundle);
						v.getContext().startActivity(intent);
						return;
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
