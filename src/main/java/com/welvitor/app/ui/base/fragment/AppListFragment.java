/*
 * Shows the app menu catalogs for the current staff member and job as tabs over a ViewPager, read
 * from the local app database. onCreate takes the staff, job and default job ids from
 * SessionManager, and onCreateView replaces them with saved values after recreation. initControls
 * then builds the pager adapter and tab indicator from those ids. A refresh item in the action bar
 * runs ToastHelper.confirmRefreshAppList, showing a loading layout in place of the content until
 * its callback reports back; on finish, reloadMenuData reads the catalogs again and refreshes the
 * tabs.
 */
package com.welvitor.app.ui.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.MenuInflater;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;
import com.welvitor.app.AppContext;
import com.welvitor.app.adapter.base.AppListFragmentAdapter;
import com.welvitor.app.bean.base.AppMenuCatalog;
import com.welvitor.app.common.MenuHelper;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.List;

/**
 * 应用列表分类框架
 * 
 * Fragment中的getActivity()方法为NULL的情况
 * 1、Fragment和Activity脱离,比如直接创建了个Fragment,然后显示出来，这个时候getActivity就是Null
 * 2、Fragment因为某些原因销毁了
 * 3、Fragment还没执行到onActivityCreated前ß
 * 
 */
public class AppListFragment extends BaseFragment {
	// 返回Fragment的父类Activity
	private Activity activity;

	private Resources resources;

	private View loadingLayout;
	
	private View contentLayout;
	
	private Long jobId;   // 当前岗位ID

	private Long staffId; // 员工ID

	private Long defaultJobId; // 员工默认岗位ID
	
	private AppListFragmentAdapter adapter;

	private ViewPager viewPager;

	private PageIndicator pageIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("AppListFragment", "Call onCreate method.");
		super.onCreate(savedInstanceState);
		
		// The fragment must be attached here, since getActivity is read and its resources are used
		// at once; the same activity is later used for the adapter and the dialogs.
		activity = this.getActivity();
		staffId = SessionManager.getInstance().getStaffId();
		jobId = SessionManager.getInstance().getCurrentJobId();
		defaultJobId = SessionManager.getInstance().getDefaultJobId();
		resources = activity.getResources();		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("AppListFragment", "调用onCreateView method.");
		// 检查状态是否保留，如果保留则重新赋值
		if (savedInstanceState != null) {
			// Saved values take priority over the session values read in onCreate; getLong yields
			// 0 for a missing key.
			staffId = savedInstanceState.getLong("staffId");
			jobId = savedInstanceState.getLong("jobId");
			defaultJobId = savedInstanceState.getLong("defaultJobId");
			
			Log.d("AppListFragment", "从状态恢复中获取STAFF_ID: " + staffId + ", JOB_ID: " + jobId + ", DEFAULT_JOB_ID: " + defaultJobId);
		} else {
			Log.d("AppListFragment", "savedInstanceState的值为null" );
		}
						
		View root = inflater.inflate(R.layout.app_list_fragment, container, false);
		initControls(root);
		
		return root;
	}

	/**
	 * 初始化并设置控件等内容
	 * @param root
	 */
	private void initControls(View root) {
		Log.d("AppListFragment", "调用initControls(View view) method" );
		contentLayout = root.findViewById(R.id.app_list_layout);
		loadingLayout = root.findViewById(R.id.app_list_loading_layout);
		
		// 获取指定岗位的菜单树
		adapter = new AppListFragmentAdapter(this.getChildFragmentManager(), activity, AppContext.appDatabase.getMenuCatalogs(staffId, jobId));
		// The adapter above reads getMenuCatalogs for staffId and jobId and uses the child
		// fragment manager, so its page fragments are nested in this fragment; the pager id comes
		// from io.dcloud.R, not the app's R.
		viewPager = (ViewPager) root.findViewById(io.dcloud.R.id.pager);
		viewPager.setAdapter(adapter);
		// 绑定adpater ，置入viewPager
		pageIndicator = (TabPageIndicator) root.findViewById(R.id.indicator);
		// The indicator is bound only after the pager has its adapter, because it builds its tabs
		// from that adapter.
		pageIndicator.setViewPager(viewPager);

		// Page change listeners go on the indicator, which listens to the pager itself and passes
		// the events on.
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this the host would never call onCreateOptionsMenu, and the refresh item would
		// not appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("AppListFragment", "Call onSaveInstanceState method." );
		outState.putLong("staffId", staffId);
		outState.putLong("jobId", jobId);
		// A null default job id is saved as the current job id instead.
		outState.putLong("defaultJobId", defaultJobId == null ? jobId : defaultJobId);
	}

	/**
	 * 创建action bar 菜单等
	 */
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, MenuInflater inflater) {

		// Item id 1 is the value the click listener checks before starting a refresh.
		com.actionbarsherlock.view.MenuItem refreshItem = menu.add(0, 1, 0, resources.getString(R.string.refresh));
		refreshItem.setIcon(R.drawable.nv_refresh);
		refreshItem.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS | com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		refreshItem.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final com.actionbarsherlock.view.MenuItem clickedItem) {
				boolean handled = false;
				
				// 刷新应用菜单
				if (clickedItem.getItemId() == 1) {			
					handled = true;
		        	Log.d("AppListFragment", "点击了刷新按钮");
		        	
		        	ToastHelper.confirmRefreshAppList(activity, staffId, jobId, defaultJobId, new MenuHelper.MenuCallback() {

						// onStart hides the refresh item so it cannot be pressed again while
						// loading, and swaps the content for the loading layout; each later
						// callback shows the item again and restores the content layout.
						@Override
						public void onStart(Context context) {
							// 去除按钮
							clickedItem.setVisible(false);
							// 隐藏内容布局，显示加载布局
							contentLayout.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onFinish(Context context) {
							clickedItem.setVisible(true);
							// The catalogs are read again before the content layout is shown, so
							// the tabs are up to date when they become visible.
							reloadMenuData();
							// 显示内容布局，隐藏加载布局
							contentLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
						}
						
						@Override
						public void onError(Context context, int code, String msg) {
							clickedItem.setVisible(true);
							// 显示内容布局，隐藏加载布局
							contentLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							
							// onError shows the msg it was given, formatted into
							// load_menu_failed_and_reason; onFailure below shows a fixed message
							// instead.
							new DialogFactory().createConfirmDialog(
								activity, "提示", resources.getString(R.string.load_menu_failed_and_reason, msg), "确定").show();
						}
						
						@Override
						public void onFailure(Context context, Exception e) {
							clickedItem.setVisible(true);
							// 显示内容布局，隐藏加载布局
							contentLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							
							new DialogFactory().createConfirmDialog(
								activity, "提示", resources.getString(R.string.load_menu_exception), "确定").show();
						}						
				}); } // end if
				// Returns false for any other item id, so the click is not reported as handled.
				return handled;
			}
		});
	}
	
	/**
	 * 重载菜单分类数据
	 */
	private void reloadMenuData() {
		Log.d("AppListFragment", "Call reloadMenuData() method: 重载菜单分类数据");
		
		// Uses the same staffId and jobId as initControls; the adapter is updated before the
		// indicator is notified, and the first tab is selected only when at least one catalog
		// exists.
		List<AppMenuCatalog> catalogs = AppContext.appDatabase.getMenuCatalogs(staffId, jobId);
		// 重载分类数据
		adapter.updateCatalogs(catalogs);
		
		// 注意：必须先setAdapter，再notifyDataSetChanged(); 
		// 调用notifyDataSetChanged()的时候必须先更新Adapter中的数据
		pageIndicator.notifyDataSetChanged(); // 刷新指示器数据
		
		// 默认设置当前选择第一个
		if (catalogs.size() > 0) 
			pageIndicator.setCurrentItem(0);
	}
}
