/*
 * Builds the home screen: a profile header with a sign-in button, four entries that open
 * work-order query screens, a notice list filled from a server request, and a swipeable pager of
 * menu catalogs with a row of dot indicators. Staff and job ids are read from SessionManager in
 * onCreate; the same catalog query then sizes both the pager adapter and the indicator row. All
 * view wiring happens in bindViews during onCreateView. The notice request is sent from there, and
 * its JSON reply flows through handleNoticeResponse into the notice adapter.
 */
package com.welvitor.app.ui.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.AppContext;
import com.welvitor.app.adapter.base.AppListFragmentAdapter;
import com.welvitor.app.adapter.base.NoticeAdapter;
import com.welvitor.app.bean.base.AppNotice;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.AppUiHelper;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.workform.revision.bz.PnetWorkformQueryBzActivity;
import com.welvitor.app.ui.workform.revision.bz.WorkOrderQueryFaultBzActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.kt.WorkOrderQueryKtActivity;
import com.welvitor.app.ui.workform.revision.pubcust.PelWorkformQueryActivity;
import com.welvitor.app_hn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面碎片类
 */
public class HomeFragment extends BaseFragment {
	private Activity activity;
	private Session session;
	private Resources resources;
	/**
	 * Read once in onCreate. staffId and jobId select the menu catalogs used for both the pager
	 * pages and the indicator count, which keeps the two in step.
	 */
	private Long staffId;
	private Long jobId;
	private Long defaultJobId;

	private LinearLayout pubKtInfoLayout; // 故障快退信息模块
	private LinearLayout pubBzInfoLayout; // 故障报障信息模块
	private LinearLayout netBzInfoLayout; // 集团报障信息模块
	private LinearLayout pelBzInfoLayout; // 政企/高校报障信息模块

	// 轮播指示器
	private ImageView[] indicators;
	/**
	 * Holds only the last indicator made in initPageIndicators; the full set is kept in
	 * indicators.
	 */
	private ImageView indicatorView;

	private ListView pubInfoList; // 公告列表
	private AppListFragmentAdapter appListAdapter; // 功能板中的图片适配器
	private NoticeAdapter pubInfoAdapter; // 公告适配器
	/**
	 * Built by initNoticeCallback and passed to the notice request. It forwards the reply to
	 * handleNoticeResponse.
	 */
	private AjaxCallback<JSONObject> noticeCallback;

	// 定义轮播组件成员变量
	private ViewGroup indicatorContainer;
	private ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These lookups run before the view is built, so bindViews can rely on activity, staffId
		// and jobId already being set.
		this.activity = this.getActivity();
		this.resources = this.getResources();
		this.session = appContext.getSession();
		
		staffId = SessionManager.getInstance().getStaffId();
		jobId = SessionManager.getInstance().getCurrentJobId();
		defaultJobId = SessionManager.getInstance().getDefaultJobId(); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.home_fragment, container, false);

		bindViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Wires each part of the home view in a fixed order. The notice adapter is created before
	 * loadRemoteData, because the reply handler appends into pubInfoAdapter. initPageIndicators
	 * runs last because it uses the indicatorContainer and pager fields looked up just before it.
	 */
	private void bindViews(View view) {
		TextView staffName = (TextView) view
				.findViewById(R.id.home_profile_staffname);
		staffName.setText(SessionManager.getInstance().getStaffName());
		TextView jobname = (TextView) view
				.findViewById(R.id.home_profile_jobname);
		jobname.setText(SessionManager.getInstance().getCurrentJobName());

		ImageButton signInBtn = (ImageButton) view
				.findViewById(R.id.sign_in_btn);
		signInBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("HomeFragment", "点击了签到按钮");
				signIn();
			}
		});

		RelativeLayout pubInfoLayout = (RelativeLayout) view
				.findViewById(R.id.pubinfo);
		pubInfoLayout.setOnClickListener(new OnClickListener() { // 点击主页的公告区域跳转到公告页面
					@Override
					public void onClick(View v) {
						Bundle extras = new Bundle();
						AppUiHelper.startNoticeActivity(activity, extras);
					}
				});

		bindFunctionEntries(view);
		bindPubInfoList(view);

		// --------------------------------------------------------------
		// 公告列表
		this.pubInfoList = (ListView) view.findViewById(R.id.listViewPubInfo);
		// 公告数据来源于服务端，先用空列表创建适配器
		List<AppNotice> dummy = new ArrayList<AppNotice>();
		// Starts empty; handleNoticeResponse later appends the server's notices through
		// addNotices.
		this.pubInfoAdapter = new NoticeAdapter(this.activity, dummy);
		this.pubInfoList.setAdapter(this.pubInfoAdapter); // 把适配器创建好的对象赋值给列表对象

		// Every row opens the same notice screen with an empty Bundle, and the tapped position is
		// not passed on.
		this.pubInfoList.setOnItemClickListener(new OnItemClickListener() {
			// 点击公告跳转到公告页面
			public void onItemClick(AdapterView<?> parent,
					android.view.View view, int position, long id) {
					Bundle extras = new Bundle();
					AppUiHelper.startNoticeActivity(activity,extras);
			}
		});

		// Must run before loadRemoteData, which hands this.noticeCallback to the request.
		initNoticeCallback();
		// The string "-1" is sent as both the start and the end notice time.
		loadRemoteData("-1", "-1"); // 从网络上加载数据

		// ----------------------------------------------------------------------
		// 轮播
		// 实例化指示器容器
		this.indicatorContainer = (ViewGroup) view
				.findViewById(R.id.viewGroup);
		// 取得ViewPager组件
		this.pager = (ViewPager) view.findViewById(R.id.viewPager);
		// 构建左右拖动页面视图的适配器
		appListAdapter = new AppListFragmentAdapter(getChildFragmentManager(),
				activity, AppContext.appDatabase.getMenuCatalogs(staffId,jobId));
		pager.setAdapter(appListAdapter);// 把当前适配器应用在视图中

		// 绑定指示器
		initPageIndicators();
		// --------------------------------------------------------------------

	}

	/**
	 * 初始化ViewPager页面的指示器方法
	 * 
	 */
	private void initPageIndicators() {
		// 构造和ViewPager页面数量相同的指示器视图集合
		this.indicators = new ImageView[AppContext.appDatabase
				.getMenuCatalogs(staffId, jobId).size()];
		// 加载指示器视图到指示器容器中
		for (int i = 0; i < this.indicators.length; i++) {
			indicatorView = new ImageView(activity);

			// ViewGroup.LayoutParams takes width and height in pixels, not density-independent
			// units.
			indicatorView.setLayoutParams(new LayoutParams(20, 20));//指示器大小

			indicators[i] = indicatorView;

			// 初始状态为第0页为选中状态,选中的使用page_indicator_focused.xml的图片指示,其他都是使用page_indicator_unfocused.xml的图片指示
			if (i == 0) {
				indicators[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				indicators[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}

			// Dots are appended in page order, so indicators[i] stands for pager page i.
			indicatorContainer.addView(indicators[i]);
		}

		// 添加ViewPager上滑事件监听器
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {// 当前显示的是第几页

				// When the pager has as many pages as there are dots, the modulo leaves position
				// unchanged. For example, with 3 catalogs and page 2 selected, 2 % 3 = 2.
				updateIndicator(position % indicators.length);// 这里可以调整指示器对应的图片启用状态，可以统一在这控制
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 更新轮播指示器状态方法
	 * 
	 * @param curIdx
	 *            当前页码
	 */
	private void updateIndicator(int curIdx) {
		// Repaints every dot so that only curIdx ends up focused. An index outside 0..length-1
		// leaves all dots unfocused.
		for (int i = 0; i < indicators.length; i++) {
			if (i == curIdx) {
				indicators[i] // 指示器使用focused的焦点样式,其他使用unfocused的样式
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				indicators[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	/**
	 * Sets the four work-order counters to the fixed text "1". All four entry layouts share one
	 * listener, which picks the target query screen from the clicked view's id.
	 */
	private void bindFunctionEntries(View view) {
		TextView pubKtItems = (TextView) view.findViewById(R.id.pub_kt_items);
		TextView pubBzItems = (TextView) view.findViewById(R.id.pub_bz_items);
		TextView netBzItems = (TextView) view.findViewById(R.id.net_bz_items);
		TextView pelBzItems = (TextView) view.findViewById(R.id.pel_bz_items);

		pubKtItems.setText("1");
		pubBzItems.setText("1");
		netBzItems.setText("1");
		pelBzItems.setText("1");

		pubKtInfoLayout = (LinearLayout) view.findViewById(R.id.pub_kt_info);
		pubBzInfoLayout = (LinearLayout) view.findViewById(R.id.pub_bz_info);
		netBzInfoLayout = (LinearLayout) view.findViewById(R.id.net_bz_info);
		pelBzInfoLayout = (LinearLayout) view.findViewById(R.id.pel_bz_info);

		OnClickListener entryClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception from building or starting the intent is caught and printed, so a
				// failed launch leaves the home screen as it is.
				try {
					Intent intent = null;
					if(v.getId() == R.id.pub_kt_info){
						intent = new Intent(activity, WorkOrderQueryKtActivity.class);	
					}else if(v.getId() == R.id.pub_bz_info){
						intent = new Intent(activity, WorkOrderQueryFaultBzActivity.class);
					}else if(v.getId() == R.id.net_bz_info){
						intent = new Intent(activity, PnetWorkformQueryBzActivity.class);
					}else if(v.getId() == R.id.pel_bz_info){
						intent = new Intent(activity, PelWorkformQueryActivity.class);
					}
					Bundle extras = new Bundle();//创建一个Bundle对象，用来存储包裹的东西
					intent.putExtras(extras);
					activity.startActivity(intent); // 启动intent
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		};

		pubKtInfoLayout.setOnClickListener(entryClickListener);//此按钮后的响应函数
		pubBzInfoLayout.setOnClickListener(entryClickListener);//此按钮后的响应函数
		netBzInfoLayout.setOnClickListener(entryClickListener);//此按钮后的响应函数
		pelBzInfoLayout.setOnClickListener(entryClickListener);//此按钮后的响应函数
	}

	private void bindPubInfoList(View view) {
		this.pubInfoList = (ListView) view.findViewById(R.id.listViewPubInfo);

	}
	
	/**
	 * 签到
	 */
	private void signIn(){
		
		// Reads the ids fresh from SessionManager when tapped, not the copies cached in onCreate.
		// The rest of sign-in is left to AppUiHelper.confirmSignin.
		Long staffId = SessionManager.getInstance().getStaffId();
		String staffName = SessionManager.getInstance().getStaffName();
		String username = SessionManager.getInstance().getUsername();
		
		AppUiHelper.confirmSignin(activity,staffId,staffName,username);
	}
	
	
	private void initNoticeCallback() {
		// JsonAjaxCallback hands over the parsed body as Object. It is cast to JSONObject because
		// the request asks for JSONObject.class.
		this.noticeCallback = new JsonAjaxCallback() { 
			public void callback(String url, Object json, AjaxStatus status) {
				handleNoticeResponse(url, (JSONObject) json, status);
			}
		};
	}
	/**
	 * 加载公告列表
	 * @param startTime
	 * @param endTime
	 */
	private void loadRemoteData(String startTime,String endTime) {
		Log.d("HomeFragment", "调用loadRemoteData, 获取服务器的数据");
		// The server takes the time range under the keys startNoticeTime and endNoticeTime.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("startNoticeTime", startTime);
		params.put("endNoticeTime", endTime);
		Map<String, File> files = Collections.emptyMap();

		Map<String, Object> finalParams;
		try {
			// createSignedParams builds the final request parameters from the URL and params. If
			// it throws JSONException, a confirm dialog shows the json_parser_failed text and no
			// request is sent.
			finalParams = RequestBuilder.createSignedParams(
					"http://203.0.113.10:8080/MOBILE/api/client/common/notice/list", params);
		} catch (JSONException e) {
			e.printStackTrace();
			DialogFactory df = new DialogFactory();
			df.createConfirmDialog(
					activity,
					"提示", 
					this.getResources().getString(R.string.json_parser_failed),
					"确定").show();
					
			return;
		}
		// Sends the signed parameters through the AQuery instance, which runs the request
		// asynchronously and delivers a JSONObject reply to noticeCallback.
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/common/notice/list", finalParams, JSONObject.class, this.noticeCallback);
	}
	/**
	 * 处理公告列表的返回结果
	 * @param url
	 * @param json
	 * @param status
	 */
	private void handleNoticeResponse(String url, JSONObject json,
			AjaxStatus status) {

		// 处理返回结果
		ResultHandler handler = new ResultHandler(activity) {
			// Reads noticeList from the root data object. A missing or empty array adds nothing;
			// otherwise each element is mapped to an AppNotice, and the whole batch is appended in
			// one addNotices call.
			@Override
			protected void onSuccess(JSONObject rootDataObj) throws Exception {
				// 公告列表
				JSONArray noticeArr = rootDataObj.optJSONArray("noticeList");
				int totalSize = noticeArr != null ? noticeArr.length() : 0;
				if (noticeArr != null && totalSize != 0) {

					List<AppNotice> listItems = new ArrayList<AppNotice>(
							totalSize);
					for (int i = 0; i < totalSize; i++) {
						// getString(i) gives the element's JSON text for objectMapper to
						// deserialize. If any element fails to map, the exception leaves onSuccess
						// before addNotices, so nothing from this batch is added.
						AppNotice item = objectMapper.readValue(
								noticeArr.getString(i), AppNotice.class);

						listItems.add(item);
					}
					pubInfoAdapter.addNotices(listItems);
				}
			}
		};
		// handler is passed to LoginCheckCallback.handleResponse together with the raw url, json
		// and status, and that call decides what runs next.
		LoginCheckCallback loginCallback = new LoginCheckCallback(activity);
		loginCallback.handleResponse(url, json, status, handler);
	}

}
