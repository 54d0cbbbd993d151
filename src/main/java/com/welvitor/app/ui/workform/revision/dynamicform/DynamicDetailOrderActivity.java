/*
 * Shows one work order's detail and the actions the server allows on it. onCreate reads the list
 * parameters from the intent and posts them to the detail endpoint; the reply is parsed in
 * submitCallRecord into collapsible sections, a button list and the order state. The action-bar
 * menu button opens a bottom dialog with up to fifteen slots filled from that button list. A slot
 * click goes through onButtonClicked, which either opens another activity with the order's
 * parameters or, for the arrive and SMS buttons, asks for confirmation and posts straight to the
 * server. The shared fields written by the detail reply are only meaningful once that reply has
 * arrived.
 */
package com.welvitor.app.ui.workform.revision.dynamicform;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.adapter.list.WorkOrderDetailAdapter;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.common.CommonDialog.DialogBuilder;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.widget.DynamicListView;
import com.welvitor.app_hn.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DynamicDetailOrderActivity extends BaseActivity {
	private final static String TAG = DynamicDetailOrderActivity.class
			.getSimpleName();
	/**
	 * Comma-separated "key:value" pairs taken from the intent; loadDetail turns them into the
	 * detail request body.
	 */
	private String listParams;// 列表携带参数
	/**
	 * Same "key:value,key:value" format, taken from the "params" field of the detail reply; parsed
	 * again in submitCallRecord, onButtonClicked and confirmSmsAction, and stays null until the
	 * reply arrives.
	 */
	private String detailParams;// 详情携带参数
	private String detailUrl;// 详情url
	private String staffId;// 操作员id

	private WorkOrderDetailAdapter detailAdapter;
	private LinearLayout detailContainer;// 详情容器布局
	private Resources resources;
	private Session session;
	/**
	 * Map from the intent; confirmArriveAction reads "workOrderCode" and "orderClass" from it, and
	 * onButtonClicked passes it on to the next activity.
	 */
	private Map<String, String> listParamsMap;
	/**
	 * Single callback built in initCallback and used by loadDetail, so initCallback must run
	 * first.
	 */
	private AjaxCallback<JSONObject> ajaxCallback;
	/**
	 * Name of the button whose activity was started last; onActivityResult reads it to decide
	 * whether to close this screen.
	 */
	private String lastButtonName;

	/**
	 * One Map<String, String> per server button, keyed buttonName, buttonCode, buttonIndex,
	 * isDynamic, callActivity, url, submitParam and parseParams; filled by submitCallRecord, read
	 * by showButtonMenu and onButtonClicked.
	 */
	List buttonList = new ArrayList();
	private Dialog loadingDialog;

	private int lastIndex = -1;

	/**
	 * Rebuilt on every menu click by showButtonMenu and dismissed in onResume.
	 */
	private Dialog buttonDialog;

	private RelativeLayout buttonLayoutOne;
	private RelativeLayout buttonLayoutTwo;
	private RelativeLayout buttonLayoutThree;
	private RelativeLayout buttonLayoutFour;
	private RelativeLayout buttonLayoutFive;
	private RelativeLayout buttonLayoutSix;
	private RelativeLayout buttonLayoutSeven;
	private RelativeLayout buttonLayoutEight;
	private RelativeLayout buttonLayoutNine;
	private RelativeLayout buttonLayoutTen;
	private RelativeLayout buttonLayoutEleven;
	private RelativeLayout buttonLayoutTwelve;
	private RelativeLayout buttonLayoutThirteen;
	private RelativeLayout buttonLayoutFourteen;
	private RelativeLayout buttonLayoutFifteen;

	private TextView buttonLabelOne;
	private TextView buttonLabelTwo;
	private TextView buttonLabelThree;
	private TextView buttonLabelFour;
	private TextView buttonLabelFive;
	private TextView buttonLabelSix;
	private TextView buttonLabelSeven;
	private TextView buttonLabelEight;
	private TextView buttonLabelNine;
	private TextView buttonLabelTen;
	private TextView buttonLabelEleven;
	private TextView buttonLabelTwelve;
	private TextView buttonLabelThirteen;
	private TextView buttonLabelFourteen;
	private TextView buttonLabelFifteen;
	
	/**
	 * Value of the WorkOrderState pair in detailParams; "1" or "10S" makes onButtonClicked refuse
	 * every button except the un_hold codes.
	 */
	private String workOrderState;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initLayout looks up the section container.
		setContentView(R.layout.dynamic_detail);
		context = this;
		setupActionBar("详情", true, false);
		ImageButton menuButton = (ImageButton) getActionBar()
				.getCustomView().findViewById(R.id.menu_btn);
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the detail reply arrives buttonList is empty, so the dialog opens with no
				// labelled slots.
				showButtonMenu(context);
			}
		});
		resources = getResources();
		session = app.getSession();
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is loaded and the screen stays empty, though the menu button
		// still works.
		if (bundle != null) {
			listParams = bundle.getString("listParams");
			detailUrl = bundle.getString("detailUrl");
			listParamsMap = (Map<String, String>) bundle
					.getSerializable("listParamsMap");
			staffId = SessionManager.getInstance().getStaffId() + "";
			Log.i(TAG, "listParams=" + listParams);
			Log.i(TAG, "detailUrl=" + detailUrl);
			// Order matters: initLayout gives addSection its container and initCallback gives
			// loadDetail its callback, both before the request is sent.
			initLayout();
			initCallback();
			loadDetail();
		}
	}

	/**
	 * 附加网络回调
	 */
	private void initCallback() {
		ajaxCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				// The JSON cast holds because loadDetail asks for JSONObject.class.
				handleResponse(url, (JSONObject) json, status);
			}

			public void handleResponse(String url, JSONObject json,
					AjaxStatus status) {
				// The reply is parsed first and the loading dialog is closed afterwards, whether
				// or not parsing reached onSuccess.
				submitCallRecord(url, json, status);

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		detailContainer = (LinearLayout) findViewById(R.id.order_detail_object_layout);
	}

	/**
	 * 加载详情
	 */
	private void loadDetail() {
		
		JSONObject json = new JSONObject();
		try {
			// Each comma part is cut at its first colon, so "WorkOrderID:12,State:1" gives
			// {"WorkOrderID":"12","State":"1"}. A part with no colon is skipped, a value may
			// itself hold colons, and a value containing a comma gets split apart. A null
			// listParams throws here and lands in the catch below.
			String[] listParamsArr = listParams.split(",");
			for (int i = 0; i < listParamsArr.length; i++) {
				if (listParamsArr[i].indexOf(":") > -1) {
					json.put(listParamsArr[i].substring(0,
							listParamsArr[i].indexOf(":")),
							listParamsArr[i].substring(
									listParamsArr[i].indexOf(":") + 1,
									listParamsArr[i].length()));

				}
			}
			// Added after the parsed pairs, so it replaces any staffId that came in listParams.
			json.put("staffId", SessionManager.getInstance().getStaffId() + "");
			// Plain createParams here, while the button actions in confirmArriveAction and
			// confirmSmsAction use createSignedParams with the full URL.
			Map<String, Object> params = RequestBuilder
					.createParams(json);
			Log.e(TAG, "请求参数json:" + json.toString());
			// detailUrl from the intent is appended to the fixed base address; the reply goes to
			// ajaxCallback.
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client" + detailUrl, params, JSONObject.class,
					ajaxCallback);
		} catch (Exception e) {
			// Any failure while building or sending the request is shown as a generic error
			// dialog.
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * 
	 * 处理详情接口返回结果
	 */
	private void submitCallRecord(String url, JSONObject json,
			AjaxStatus status) {
		// The parsing sits in onSuccess; the reply and this handler are given to
		// LoginCheckCallback, which decides when onSuccess runs.
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				// ContentList and TitleList are read side by side: entry j of each makes one
				// section.
				JSONArray contentArray = json.optJSONArray("ContentList");//具体内容
				JSONArray titleArray = json.optJSONArray("TitleList");//具体标题
				JSONArray buttonArray = json.optJSONArray("ButtonList");//按钮列表
				JSONObject titleObject = null;
				// optString gives "" for a missing key, which the later check at the
				// WorkOrderState scan also treats as empty.
				detailParams = json.optString("params");
				Log.e(TAG, detailParams + "");
				JSONObject contentObject = null;
				// An absent or empty ContentList adds no sections but still lets the button list
				// and state be parsed.
				int length = contentArray == null ? 0 : contentArray.length();
				if (contentArray == null || length == 0) {

				} else {
					// The loop runs over TitleList's length and takes ContentList at the same
					// index, so ContentList needs at least as many entries as TitleList.
					for (int j = 0; j < titleArray.length(); j++) {
						List<Map<String, Object>> contentList = new ArrayList<Map<String, Object>>();

						titleObject = titleArray
								.getJSONObject(j);
						Map<String, String> firstSectionMap = new HashMap<String, String>();
						firstSectionMap.put("title",
								titleObject.optString("Title", ""));

						contentObject = contentArray.getJSONObject(j);

						// Rows are read as "node0", "node1", … up to the object's key count, so an
						// object with keys node0..node2 gives three rows. A key with any other
						// name still counts toward the total but its row reads "".
						for (int nodeIndex = 0; nodeIndex < contentObject.length(); nodeIndex++) {
							Map<String, Object> node = new HashMap<String, Object>();
							node.put("node",
									contentObject.optString("node" + nodeIndex, ""));

							contentList.add(node);
						}

						// Each section is added to the container as it is parsed, so sections
						// appear in TitleList order.
						addSection(firstSectionMap, contentList);
					}
					
				}
				// buttonList is cleared only when the reply has buttons; a reply without buttons
				// keeps whatever list was there before.
				if(buttonArray == null || buttonArray.length()==0){
					
				}else{
					buttonList.clear();
					for(int i=0;i<buttonArray.length();i++){
						JSONObject tempButtonObject = null;
						tempButtonObject = buttonArray
								.getJSONObject(i);
						Map<String, String> buttonMap = new HashMap<String, String>();
						buttonMap.put("buttonName", tempButtonObject.optString("buttonName"));
						buttonMap.put("buttonCode", tempButtonObject.optString("buttonCode"));
						// buttonIndex is kept as text; showButtonMenu and onButtonClicked match it
						// against "1".."15", and any other value is never shown.
						buttonMap.put("buttonIndex", tempButtonObject.optString("buttonIndex"));
						buttonMap.put("isDynamic", tempButtonObject.optString("isDynamic"));
						buttonMap.put("callActivity", tempButtonObject.optString("callActivity"));
						buttonMap.put("url", tempButtonObject.optString("url"));
						buttonMap.put("submitParam", tempButtonObject.optString("submitParam"));
						buttonMap.put("parseParams", tempButtonObject.optString("parseParams"));
						buttonList.add(buttonMap);
					}
				}
				
				// Skips null, the literal text "null" and "", then takes only the WorkOrderState
				// pair out of the comma list.
				if(detailParams!=null && !detailParams.equals("null") && !detailParams.equals("")){
					String[] detailParamsArr = detailParams.split(",");
					for (int i = 0; i < detailParamsArr.length; i++) {
						if (detailParamsArr[i].indexOf(":") > -1) {
							String paramKey = detailParamsArr[i].substring(0,
									detailParamsArr[i].indexOf(":"));
							String paramValue = detailParamsArr[i].substring(
									detailParamsArr[i].indexOf(":") + 1,
									detailParamsArr[i].length());
							if ("WorkOrderState".equals(paramKey)) {
								workOrderState = paramValue;
							} 
						}
					}
				}
			}

		};
		// Parsing, section building and button setup all depend on this call running the handler's
		// onSuccess.
		LoginCheckCallback loginCheckPackage = new LoginCheckCallback(this);
		loginCheckPackage.handleResponse(url, json, status, handler);
	}

	/**
	 * 同列表子项.为了填充详情具体内容
	 * 
	 * @param firstSectionMap
	 * @param oneSectionDetailList
	 */
	private void addSection(Map<String, String> firstSectionMap,
			List<Map<String, Object>> oneSectionDetailList) {
		LayoutInflater inflater = LayoutInflater.from(this);
		// The section view is inflated without a parent and added to detailContainer right after,
		// so sections stack in call order.
		LinearLayout sectionLayout = (LinearLayout) inflater.inflate(
				R.layout.hb_order_detail_listview, null);
		detailContainer.addView(sectionLayout);
		TextView titleView = (TextView) sectionLayout
				.findViewById(R.id.titile_tv);
		DynamicListView sectionListView = (DynamicListView) sectionLayout
				.findViewById(R.id.detailListview);
		titleView.setText(firstSectionMap.get("title"));
		// The click listener hides and shows report_detail_layout, the block holding the list, not
		// the title itself.
		titleView.setOnClickListener(new SectionToggleListener(
				(LinearLayout) sectionLayout
						.findViewById(R.id.report_detail_layout), titleView));
		// A new adapter is made per section; the detailAdapter field keeps only the last one.
		detailAdapter = new WorkOrderDetailAdapter(this,
				oneSectionDetailList);
		sectionListView.setAdapter(detailAdapter);
		// fitListViewHeight is applied after the adapter is set so each list shows all its rows
		// inside the outer layout.
		fitListViewHeight(sectionListView);
	}

	/**
	 * One flag for the whole activity, shared by every SectionToggleListener; it starts true
	 * because sections are added visible.
	 */
	private Boolean sectionExpanded = true;

	/**
	 * 子项的伸缩Listener
	 */
	private class SectionToggleListener implements View.OnClickListener {
		private LinearLayout sectionLayout;
		private TextView titleView;

		public SectionToggleListener(LinearLayout sectionLayout,
				TextView titleView) {
			this.sectionLayout = sectionLayout;
			this.titleView = titleView;
		}

		@Override
		public void onClick(View v) {
			// The branch follows the shared flag, not this section's own visibility, so clicks on
			// different sections alternate between the two branches.
			if (sectionExpanded) {
				sectionLayout.setVisibility(View.GONE);
				sectionExpanded = false;
				Drawable navigationArrow = getResources().getDrawable(
						R.drawable.more_arrow_ye);
				// setCompoundDrawables draws nothing unless bounds are set, so the arrow is sized
				// to its minimum width and height first.
				navigationArrow.setBounds(0, 0,
						navigationArrow.getMinimumWidth(),
						navigationArrow.getMinimumHeight());
				titleView.setCompoundDrawables(null, null, navigationArrow,
						null);
			} else {
				sectionLayout.setVisibility(View.VISIBLE);
				sectionExpanded = true;
				Drawable navigationArrow = getResources().getDrawable(
						R.drawable.no_arrow_ye);
				navigationArrow.setBounds(0, 0,
						navigationArrow.getMinimumWidth(),
						navigationArrow.getMinimumHeight());
				titleView.setCompoundDrawables(null, null, navigationArrow,
						null);
			}
		}
	}
	
	
	/**
	 * 按钮菜单点击事件
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Maps each of the fifteen slot layouts to its index as text ("1".."15"), the same
			// strings stored under buttonIndex.
			switch (v.getId()) {
			case R.id.linearLayoutButtonOne:
				onButtonClicked(v,"1");
				break;
			case R.id.linearLayoutButtonTwo:
				onButtonClicked(v,"2");
				break;
			case R.id.linearLayoutButtonThree:
				onButtonClicked(v,"3");
				break;
			case R.id.linearLayoutButtonFour:
				onButtonClicked(v,"4");
				break;
			case R.id.linearLayoutButtonFive:
				onButtonClicked(v,"5");
				break;
			case R.id.linearLayoutButtonSix:
				onButtonClicked(v,"6");
				break;
			case R.id.linearLayoutButtonSeven:
				onButtonClicked(v,"7");
				break;
			case R.id.linearLayoutButtonEight:
				onButtonClicked(v,"8");
				break;
			case R.id.linearLayoutButtonNine:
				onButtonClicked(v,"9");
				break;
			case R.id.linearLayoutButtonTen:
				onButtonClicked(v,"10");
				break;
			case R.id.linearLayoutButtonEleven:
				onButtonClicked(v,"11");
				break;
			case R.id.linearLayoutButtonTwelve:
				onButtonClicked(v,"12");
				break;
			case R.id.linearLayoutButtonThirteen:
				onButtonClicked(v,"13");
				break;
			case R.id.linearLayoutButtonFourteen:
				onButtonClicked(v,"14");
				break;
			case R.id.linearLayoutButtonFifteen:
				onButtonClicked(v,"15");
				break;
			default:
				break;

			}
		}

	};
	
	/**
	 * 弹出按钮菜单
	 * @param context
	 */
	private void showButtonMenu(Context context) {
		// A new dialog is built on every call, so the slot fields always point into the dialog now
		// showing.
		buttonDialog = new Dialog(context, R.style.MyDialog);
		buttonDialog.setContentView(R.layout.dynamic_dialog);
		Window dialogWindow = buttonDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		// Setting y to the screen height, with the animation style above, puts the dialog at the
		// bottom of the screen.
		lp.y = getWindowManager().getDefaultDisplay().getHeight();
		buttonDialog.onWindowAttributesChanged(lp);
		// A tap outside the dialog closes it without choosing a button.
		buttonDialog.setCanceledOnTouchOutside(true);
		buttonLayoutOne = (RelativeLayout) buttonDialog
				.findViewById(R.id.linearLayoutButtonOne);
		buttonLayoutTwo = (RelativeLayout) buttonDialog
				.findViewById(R.id.linearLayoutButtonTwo);
		buttonLayoutThree = (RelativeLayout) buttonDialog
				.findViewById(R.id.linearLayoutButtonThree);
		buttonLayoutFour = (RelativeLayout) buttonDialog
				.findViewById(R.id.linearLayoutButtonFour);
		buttonLayoutFive = (RelativeLayout) buttonDialog
				.findViewById(R.id.linearLayoutButtonFive);
		buttonLayoutSix = (RelativeLayout) buttonDialog
				.findViewById(R.id.linearLayoutButtonSix);
		buttonLayoutSeven = (RelativeLayout) buttonDialog
				.findViewById(R.id.linearLayoutButtonSeven);
		buttonLayoutEight = (RelativeLayout) buttonDialog
				.findViewById(R.id.linearLayoutButtonEight);
		buttonLayoutNine = (RelativeLayout) buttonDialog
				.findViewById(R.id.linearLayoutButtonNine);
		buttonLayoutTen = (RelativeLayout) buttonDialog
				.findViewById(R.id.linearLayoutButtonTen);
		buttonLayoutEleven = (RelativeLayout) buttonDialog
				.findViewById(R.id.linearLayoutButtonEleven);
		buttonLayoutTwelve = (RelativeLayout) buttonDialog
				.findViewById(R.id.linearLayoutButtonTwelve);
		buttonLayoutThirteen = (RelativeLayout) buttonDialog
				.findViewById(R.id.linearLayoutButtonThirteen);
		buttonLayoutFourteen = (RelativeLayout) buttonDialog
				.findViewById(R.id.linearLayoutButtonFourteen);
		buttonLayoutFifteen = (RelativeLayout) buttonDialog
				.findViewById(R.id.linearLayoutButtonFifteen);
		buttonLabelOne = (TextView) buttonDialog.findViewById(R.id.buttonOne);
		buttonLabelTwo = (TextView) buttonDialog.findViewById(R.id.buttonTwo);
		buttonLabelThree = (TextView) buttonDialog.findViewById(R.id.buttonThree);
		buttonLabelFour = (TextView) buttonDialog.findViewById(R.id.buttonFour);
		buttonLabelFive = (TextView) buttonDialog.findViewById(R.id.buttonFive);
		buttonLabelSix = (TextView) buttonDialog.findViewById(R.id.buttonSix);
		buttonLabelSeven = (TextView) buttonDialog.findViewById(R.id.buttonSeven);
		buttonLabelEight = (TextView) buttonDialog.findViewById(R.id.buttonEight);
		buttonLabelNine = (TextView) buttonDialog.findViewById(R.id.buttonNine);
		buttonLabelTen = (TextView) buttonDialog.findViewById(R.id.buttonTen);
		buttonLabelEleven = (TextView) buttonDialog.findViewById(R.id.buttonEleven);
		buttonLabelTwelve = (TextView) buttonDialog.findViewById(R.id.buttonTwelve);
		buttonLabelThirteen = (TextView) buttonDialog.findViewById(R.id.buttonThirteen);
		buttonLabelFourteen = (TextView) buttonDialog.findViewById(R.id.buttonFourteen);
		buttonLabelFifteen = (TextView) buttonDialog.findViewById(R.id.buttonFifteen);		
		// Every label starts hidden; only labels with a matching button are shown below. The slot
		// layouts are not hidden here, so their look without a button is set by the layout file.
		buttonLabelOne.setVisibility(View.INVISIBLE);
		buttonLabelTwo.setVisibility(View.INVISIBLE);
		buttonLabelThree.setVisibility(View.INVISIBLE);
		buttonLabelFour.setVisibility(View.INVISIBLE);
		buttonLabelFive.setVisibility(View.INVISIBLE);
		buttonLabelSix.setVisibility(View.INVISIBLE);
		buttonLabelSeven.setVisibility(View.INVISIBLE);
		buttonLabelEight.setVisibility(View.INVISIBLE);
		buttonLabelNine.setVisibility(View.INVISIBLE);
		buttonLabelTen.setVisibility(View.INVISIBLE);
		buttonLabelEleven.setVisibility(View.INVISIBLE);
		buttonLabelTwelve.setVisibility(View.INVISIBLE);
		buttonLabelThirteen.setVisibility(View.INVISIBLE);
		buttonLabelFourteen.setVisibility(View.INVISIBLE);
		buttonLabelFifteen.setVisibility(View.INVISIBLE);
		// A slot gets a click listener and text only when some button carries its buttonIndex; if
		// two buttons share an index, the later one's name wins.
		if(buttonList!=null && buttonList.size()>0){
			for(int i=0;i<buttonList.size();i++){
				Map<String, String> buttonMap = (Map<String, String>)buttonList.get(i);
				// A missing buttonIndex can't happen here, because submitCallRecord always stores
				// optString's result, which is "" rather than null.
				if(buttonMap.get("buttonIndex").equals("1")){
					buttonLayoutOne.setVisibility(View.VISIBLE);
					buttonLabelOne.setVisibility(View.VISIBLE);
					buttonLayoutOne.setOnClickListener(buttonClickListener);
					buttonLabelOne.setText(buttonMap.get("buttonName"));
				}else if(buttonMap.get("buttonIndex").equals("2")){
					buttonLayoutTwo.setVisibility(View.VISIBLE);
					buttonLabelTwo.setVisibility(View.VISIBLE);
					buttonLayoutTwo.setOnClickListener(buttonClickListener);
					buttonLabelTwo.setText(buttonMap.get("buttonName"));
				}else if(buttonMap.get("buttonIndex").equals("3")){
					buttonLayoutThree.setVisibility(View.VISIBLE);
					buttonLabelThree.setVisibility(View.VISIBLE);
					buttonLayoutThree.setOnClickListener(buttonClickListener);
					buttonLabelThree.setText(buttonMap.get("buttonName"));
				}else if(buttonMap.get("buttonIndex").equals("4")){
					buttonLayoutFour.setVisibility(View.VISIBLE);
					buttonLabelFour.setVisibility(View.VISIBLE);
					buttonLayoutFour.setOnClickListener(buttonClickListener);
					buttonLabelFour.setText(buttonMap.get("buttonName"));
				}else if(buttonMap.get("buttonIndex").equals("5")){
					buttonLayoutFive.setVisibility(View.VISIBLE);
					buttonLabelFive.setVisibility(View.VISIBLE);
					buttonLayoutFive.setOnClickListener(buttonClickListener);
					buttonLabelFive.setText(buttonMap.get("buttonName"));
				}else if(buttonMap.get("buttonIndex").equals("6")){
					buttonLayoutSix.setVisibility(View.VISIBLE);
					buttonLayoutSix.setOnClickListener(buttonClickListener);
					buttonLabelSix.setVisibility(View.VISIBLE);
					buttonLabelSix.setText(buttonMap.get("buttonName"));
				}else if(buttonMap.get("buttonIndex").equals("7")){
					buttonLayoutSeven.setVisibility(View.VISIBLE);
					buttonLayoutSeven.setOnClickListener(buttonClickListener);
					buttonLabelSeven.setVisibility(View.VISIBLE);
					buttonLabelSeven.setText(buttonMap.get("buttonName"));
				}else if(buttonMap.get("buttonIndex").equals("8")){
					buttonLayoutEight.setVisibility(View.VISIBLE);
					buttonLayoutEight.setOnClickListener(buttonClickListener);
					buttonLabelEight.setVisibility(View.VISIBLE);
					buttonLabelEight.setText(buttonMap.get("buttonName"));
				}else if(buttonMap.get("buttonIndex").equals("9")){
					buttonLayoutNine.setVisibility(View.VISIBLE);
					buttonLayoutNine.setOnClickListener(buttonClickListener);
					buttonLabelNine.setVisibility(View.VISIBLE);
					buttonLabelNine.setText(buttonMap.get("buttonName"));
				}else if(buttonMap.get("buttonIndex").equals("10")){
					buttonLayoutTen.setVisibility(View.VISIBLE);
					buttonLayoutTen.setOnClickListener(buttonClickListener);
					buttonLabelTen.setVisibility(View.VISIBLE);
					buttonLabelTen.setText(buttonMap.get("buttonName"));
				}else if(buttonMap.get("buttonIndex").equals("11")){
					buttonLayoutEleven.setVisibility(View.VISIBLE);
					buttonLayoutEleven.setOnClickListener(buttonClickListener);
					buttonLabelEleven.setVisibility(View.VISIBLE);
					buttonLabelEleven.setText(buttonMap.get("buttonName"));
				}else if(buttonMap.get("buttonIndex").equals("12")){
					buttonLayoutTwelve.setVisibility(View.VISIBLE);
					buttonLayoutTwelve.setOnClickListener(buttonClickListener);
					buttonLabelTwelve.setVisibility(View.VISIBLE);
					buttonLabelTwelve.setText(buttonMap.get("buttonName"));
				}else if(buttonMap.get("buttonIndex").equals("13")){
					buttonLayoutThirteen.setVisibility(View.VISIBLE);
					buttonLayoutThirteen.setOnClickListener(buttonClickListener);
					buttonLabelThirteen.setVisibility(View.VISIBLE);
					buttonLabelThirteen.setText(buttonMap.get("buttonName"));
				}else if(buttonMap.get("buttonIndex").equals("14")){
					buttonLayoutFourteen.setVisibility(View.VISIBLE);
					buttonLayoutFourteen.setOnClickListener(buttonClickListener);
					buttonLabelFourteen.setVisibility(View.VISIBLE);
					buttonLabelFourteen.setText(buttonMap.get("buttonName"));
				}else if(buttonMap.get("buttonIndex").equals("15")){
					buttonLayoutFifteen.setVisibility(View.VISIBLE);
					buttonLayoutFifteen.setOnClickListener(buttonClickListener);
					buttonLabelFifteen.setVisibility(View.VISIBLE);
					buttonLabelFifteen.setText(buttonMap.get("buttonName"));
				}
			}
		}
		
		// Before the detail reply arrives buttonList is empty and the dialog shows no button.
		buttonDialog.show();
	}
	
	
	/**
	 * 按钮功能点击事件
	 * @param v
	 * @param index
	 */
	public void onButtonClicked(View v,String index) {
		// Finds the first button whose buttonIndex matches the clicked slot; an index with no
		// button does nothing.
		if(buttonList!=null && buttonList.size()>0){
			for(int i=0;i<buttonList.size();i++){
				Map<String, String> buttonMap = (Map<String, String>)buttonList.get(i);
				if(buttonMap.get("buttonIndex").equals(index)){
					// For a held order (state "1" or "10S") only the codes un_hold, un_hold_bz and
					// un_hold_ktjg go through; any other button shows a toast and stops.
					if("1".equals(workOrderState) || "10S".equals(workOrderState)){
						if(!buttonMap.get("buttonCode").equals("un_hold") && !buttonMap.get("buttonCode").equals("un_hold_bz") && !buttonMap.get("buttonCode").equals("un_hold_ktjg")){
							Log.e("buttonCode--->=", buttonMap.get("buttonCode")+"");
							Toast.makeText(this,"工单已挂起,请先解挂！", Toast.LENGTH_LONG).show();
							return;
						}
					}
					Intent intent = null;
					Bundle bundle = new Bundle();
					try {
						// isDynamic "N" starts the class named in callActivity by reflection; any
						// other value, "" included, uses the dynamic route below.
						if (buttonMap.get("isDynamic") != null && buttonMap.get("isDynamic").equals("N")) {
							// An unknown class name raises ClassNotFoundException, which is logged
							// in the catch below and then the loop moves on to later buttons.
							intent = new Intent(v.getContext(), Class.forName(buttonMap.get("callActivity")));
						} else {
							// These two button names are matched by text and handled with a
							// confirmation dialog and a direct request, not a new activity.
							if("上门到达".equals(buttonMap.get("buttonName"))){
								confirmArriveAction(buttonMap);
								return;
							} else if ("联系短信".equals(buttonMap.get("buttonName"))) {
								confirmSmsAction(buttonMap);
								return;
							} else {
								// The generic form gets the button's code and URL; activities
								// started by class name don't receive them.
								intent = new Intent(v.getContext(), DynamicCommonActivity.class);
								bundle.putString("buttonCode", buttonMap.get("buttonCode"));
								bundle.putString("url", buttonMap.get("url"));
							}
						}
						// Both routes receive the button name, the raw detailParams string and the
						// button's submitParam.
						bundle.putString("buttonName",buttonMap.get("buttonName"));
						bundle.putString("detailParam", detailParams);
						bundle.putString("submitParam",buttonMap.get("submitParam"));
						// Copies known keys of detailParams into extras, some under new names. For
						// example "ActType:Z,WorkOrderCode:W1" gives KtOrderType "1" and W1 under
						// OrderCode, WorkOrderCode and workOrderCode.
						if(detailParams!=null && !detailParams.equals("null") && !detailParams.equals("")){
							String[] detailParamsArr = detailParams.split(",");
							for (int j = 0; j < detailParamsArr.length; j++) {
								if (detailParamsArr[j].indexOf(":") > -1) {
									String paramKey = detailParamsArr[j].substring(0,
											detailParamsArr[j].indexOf(":"));
									String paramValue = detailParamsArr[j].substring(detailParamsArr[j].indexOf(":") + 1,
											detailParamsArr[j].length());
									if ("WorkOrderID".equals(paramKey)) {
										bundle.putString("WorkOrderID", paramValue);
									} else if ("OrderID".equals(paramKey)) {
										bundle.putString("OrderID", paramValue);
									} else if ("WorkOrderCode".equals(paramKey)) {
										// The same code is stored under three keys so that
										// receivers reading any of them find it.
										bundle.putString("OrderCode", paramValue);
										bundle.putString("WorkOrderCode", paramValue);
										bundle.putString("workOrderCode", paramValue);
									} else if("OrderClass".equals(paramKey)){
										bundle.putString("OrderClass", paramValue);
									} else if("NewAccessType".equals(paramKey)){
										bundle.putString("NewAccessType", paramValue);
									} else if("UserContact".equals(paramKey)){
										bundle.putString("UserContact", paramValue);
									} else if("UserContactTel".equals(paramKey)){
										bundle.putString("UserContactTel", paramValue);
									} else if("IsWrite".equals(paramKey)){
										bundle.putString("IsWrite", paramValue);
									} else if("ActType".equals(paramKey)){
										// "Z" maps to 1, "S" to 2, and any other value, empty
										// included, to 3.
										if ("Z".equals(paramValue)) {
											bundle.putString("KtOrderType", "1");
										} else if ("S".equals(paramValue)) {
											bundle.putString("KtOrderType", "2");
										} else {
											bundle.putString("KtOrderType", "3");
										}
									} else if("IsMs".equals(paramKey)){
										bundle.putString("IsMs", paramValue);
									} else if ("IPTV".equals(paramKey)) {
										bundle.putString("IptvFlag", paramValue);
									} else if ("iptv_terminal_num".equals(paramKey)) {
										bundle.putString("terminalIptvNum", paramValue);
									} else if ("pay_address".equals(paramKey)) {
										bundle.putString("pay_address", paramValue);
									} else if ("IPTV_TERMINAL_BACK".equals(paramKey)) {
										bundle.putString("IPTV_TERMINAL_BACK", paramValue);
									} else if ("IPTV_SN_BACK".equals(paramKey)) {
										bundle.putString("IPTV_SN_BACK", paramValue);
									}
								}
							}
						}
						// The same map object received from the intent is forwarded unchanged.
						bundle.putSerializable("listParamsMap",(Serializable) listParamsMap);						
						// IsNeedMaterial is passed through from this activity's intent, defaulting
						// to "0" when absent.
						bundle.putString("IsNeedMaterial", getIntent().getStringExtra("IsNeedMaterial") == null ? "0" : getIntent().getStringExtra("IsNeedMaterial"));
						intent.putExtras(bundle);
						lastButtonName = buttonMap.get("buttonName");
						// Request code 999 is not checked in onActivityResult; only the result
						// code and lastButtonName matter.
						startActivityForResult(intent, 999);
						return;
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				
			}
			
		}
	}
	
	/**
	 * 上门到达界面
	 * 
	 * @param buttonMap
	 */
	private void confirmArriveAction(final Map<String, String> buttonMap) {
		// The dialog text is the button's parseParams, and nothing is sent until the positive
		// button is pressed.
		DialogBuilder builder = new DialogBuilder(context);
		builder.setTitle("提示");
		// Its parseParams field is the confirmation text, so the server decides what the user is
		// asked.
		builder.setMessage(buttonMap.get("parseParams"));
		builder.setPositiveButtonResId(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						JSONObject json = new JSONObject();
						try {
							// The order code and class come from the intent's listParamsMap, not
							// from detailParams.
							String workOrderCode = listParamsMap.get("workOrderCode");

							json.put("staffId", session.getStaffInfo().getStaffId());
							json.put("userName", session.getStaffInfo().getUsername());
							json.put("orgId", session.getDefaultJob().getOrgId());
							json.put("orgName", session.getDefaultJob().getOrgName());
							json.put("buttonCode", buttonMap.get("buttonCode"));
							json.put("workOrderCode", workOrderCode);
							json.put("orderClass", listParamsMap.get("orderClass"));
							// ServiceType is sent only when submitParam is neither null, the
							// literal text "null", nor empty.
							if (buttonMap.get("submitParam") != null && !buttonMap.get("submitParam").equals("null") && !buttonMap.get("submitParam").equals("")) {
								json.put("ServiceType", buttonMap.get("submitParam"));
							}
							// The signed parameters are built from the same full URL that the
							// request is sent to on the next lines.
							Map<String, Object> params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client" + buttonMap.get("url"), json);
							JsonAjaxCallback callback = new JsonAjaxCallback() {
								@Override
								public void callback(String url, Object json, AjaxStatus status) {
									handleResponse(url, (JSONObject) json, status);
								}

								public void handleResponse(String url, JSONObject json, AjaxStatus status) {
									onArriveResponse(url, json, status);
								}
							};
							Log.d(TAG, json.toString());
							// The reply goes to onArriveResponse; this request does not use the
							// loading dialog.
							query.ajax("http://203.0.113.10:8080/MOBILE/api/client" + buttonMap.get("url"), params, JSONObject.class, callback);
						} catch (Exception e) {
							// A failure building the body, such as a null session or
							// listParamsMap, shows the generic error instead.
							AlertDialogHelper.showDialog(DynamicDetailOrderActivity.this, R.string.opt_prompt, R.string.unknown_error);
							e.printStackTrace();
						}
					}
				});
		builder.setNegativeButtonResId(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.buildAlertDialog().show();
	}
	
	/**
	 * 联系短信
	 * @param buttonMap
	 */
	private void confirmSmsAction(final Map<String, String> buttonMap) {
		// Same confirm-then-post flow as confirmArriveAction, but the body is built from
		// detailParams.
		DialogBuilder builder = new DialogBuilder(context);
		builder.setTitle("提示");
		builder.setMessage(buttonMap.get("parseParams"));
		builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				JSONObject json = new JSONObject();
				try {
					// isNotBlank skips null, empty and whitespace-only strings, unlike the "null"
					// text check used elsewhere.
					if(StringUtils.isNotBlank(detailParams)){
						String[] detailParamsArr = detailParams.split(",");
						for (int i = 0; i < detailParamsArr.length; i++) {
							if (detailParamsArr[i].indexOf(":") > -1) {
								String paramKey = detailParamsArr[i].substring(0, detailParamsArr[i].indexOf(":"));
								String paramValue = detailParamsArr[i].substring(detailParamsArr[i].indexOf(":") + 1, detailParamsArr[i].length());
								if ("WorkOrderID".equals(paramKey)) {
									json.put("WorkOrderID", paramValue);
								} else if ("OrderID".equals(paramKey)) {
									json.put("OrderID", paramValue);
								} else if ("OrderClass".equals(paramKey)) {
									json.put("OrderType", paramValue);
								} else if ("UserContact".equals(paramKey)) {
									json.put("CustName", paramValue);
								} else if ("UserContactTel".equals(paramKey)) {
									json.put("CustContect", paramValue);
								}
							}
						}						
					}
					// Here the literal text "null" counts as a value and would be sent as
					// ServiceType.
					if (StringUtils.isNotBlank(buttonMap.get("submitParam"))) {
						json.put("ServiceType", buttonMap.get("submitParam"));
					}
					// No staff or organisation fields are added here, unlike the arrive request.
					Map<String, Object> params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client" + buttonMap.get("url"), json);
					JsonAjaxCallback callback = new JsonAjaxCallback() {
						@Override
						public void callback(String url, Object json, AjaxStatus status) {
							handleResponse(url, (JSONObject) json, status);
						}

						public void handleResponse(String url, JSONObject json, AjaxStatus status) {
							onSmsResponse(url, json, status);
						}
					};
					Log.d(TAG, json.toString());
					query.ajax("http://203.0.113.10:8080/MOBILE/api/client" + buttonMap.get("url"), params, JSONObject.class, callback);
				} catch (Exception e) {
					AlertDialogHelper.showDialog(DynamicDetailOrderActivity.this, R.string.opt_prompt, R.string.unknown_error);
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.buildAlertDialog().show();
	}
	
	/**
	 * 上门到达点击确认 回调
	 */
	private void onArriveResponse(String url, JSONObject json, AjaxStatus status) {
		// On success the user confirms a message and the activity closes, returning to whatever
		// screen opened it.
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				DialogBuilder builder = new DialogBuilder(DynamicDetailOrderActivity.this.context);
				builder.setTitle("提示");
				builder.setMessage("操作成功");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Closing means this detail is not reloaded after the state
								// change; it is loaded again only when the screen is reopened.
								DynamicDetailOrderActivity.this.finish();
							}
						});
				builder.buildAlertDialog().show();
			}
		};
		LoginCheckCallback loginCheckPackage = new LoginCheckCallback(this);
		loginCheckPackage.handleResponse(url, json, status, handler);
	}
	
	/**
	 * 联系短信点击确认 回调
	 * @param url
	 * @param json
	 * @param status
	 */
	private void onSmsResponse(String url, JSONObject json, AjaxStatus status) {
		// On success only a message is shown; this screen stays open and nothing is reloaded.
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				DialogBuilder builder = new DialogBuilder(DynamicDetailOrderActivity.this.context);
				builder.setTitle("提示");
				builder.setMessage("短信发送成功");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.buildAlertDialog().show();
			}
		};
		LoginCheckCallback loginCheckPackage = new LoginCheckCallback(this);
		loginCheckPackage.handleResponse(url, json, status, handler);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is ignored, so any child returning this result counts. The screen
		// closes unless the last button opened was named 资源绑定, in which case it stays.
		if (resultCode == BaseConstants.ToggleState.ENABLED.intValue()) {
			if (!"资源绑定".equals(lastButtonName)) {
				finish();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The menu dialog may still be open when a child activity returns, so it is closed on
		// every resume.
		if (buttonDialog != null) {
			buttonDialog.dismiss();
		}
	}
}
