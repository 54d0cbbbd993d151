/*
 * Shows the More screen: a fixed list of menu rows, each carrying its own click handler, plus an
 * exit button. The rows are built once in onCreate from string and drawable resources, then handed
 * to the adapter in initViews. An item click looks up the row at the same position and runs its
 * handler. The lifecycle overrides only log and call the superclass.
 */
package com.welvitor.app.ui.base.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.welvitor.app.AppContext;
import com.welvitor.app.adapter.base.MoreAdapter;
import com.welvitor.app.bean.base.MyAdapterExItem;
import com.welvitor.app.bean.base.MyAdapterItem.ItemHandler;
import com.welvitor.app.common.AppUiHelper;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.util.ViewHeightUtils;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多界面碎片类
 */
public class MoreFragment extends BaseFragment {

	private static final String TAG = MoreFragment.class.getSimpleName();

	private Activity activity;

	private Resources resources;

	private Button exitButton;
	private ListView listView;

	/**
	 * Shared by the adapter and the item-click listener. Its order is the on-screen order, so
	 * positions index into it directly.
	 */
	private List<MyAdapterExItem> menuItems = new ArrayList<MyAdapterExItem>();
	private MoreAdapter menuAdapter;

	private boolean menuLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "call onCreate() method");
		super.onCreate(savedInstanceState);

		this.activity = this.getActivity();
		// resources must be set before buildMenuItems, which reads every label and memo from it.
		this.resources = this.activity.getResources();

		// Built here rather than in onCreateView, so the rows exist before initViews creates the
		// adapter.
		this.buildMenuItems();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "call onCreateView() method");
		View view = inflater.inflate(R.layout.more_fragment, container, false);
		this.initViews(view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d(TAG, "call onCreateView() method");
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "call onAttach() method");
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		Log.d(TAG, "call onDetach() method");
		super.onDetach();
	}

	@Override
	public void onStart() {
		Log.d(TAG, "call onStart() method");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "call onResume() method");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "call onPause() method");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d(TAG, "call onStop() method");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.d(TAG, "call onDestroyView() method");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "call onDestroy() method");
		super.onDestroy();
	}

	/**
	 * 生成菜单项
	 */
	private void buildMenuItems() {
		// Returns early if rows are already present, so a second call on the same instance does
		// not add them twice.
		if (this.menuItems.size() > 0) {
			return;
		}
		MyAdapterExItem feedback = new MyAdapterExItem(
				this.resources.getString(R.string.feedback),
				this.resources.getString(R.string.feedback_memo),
				R.drawable.feed_back_ico, new ItemHandler() {
					@Override
					public void handle(View view, int position) {
						AppUiHelper.startFeedbackActivity(view.getContext());
					}
				});

		MyAdapterExItem settings = new MyAdapterExItem(
				this.resources.getString(R.string.settings),
				this.resources.getString(R.string.settings_memo),
				R.drawable.setting_ico, new ItemHandler() {
					@Override
					public void handle(View view, int position) {
						AppUiHelper.startSettingsActivity(view.getContext());
					}
				});

		// 数据同步菜单项已创建，但未加入菜单
		MyAdapterExItem syncData = new MyAdapterExItem(
				this.resources.getString(R.string.app_data_sync),
				this.resources.getString(R.string.app_sync_memo),
				R.drawable.data_syn_ico, new ItemHandler() {
					@Override
					public void handle(View view, int position) {
						
						// Each id is unboxed by putLong and passed to confirmSyncAppData under the
						// keys staffId, jobId and defaultJobId.
						Long staffId = SessionManager.getInstance().getStaffId();
						Long jobId = SessionManager.getInstance().getCurrentJobId();
						Long defaultJobId = SessionManager.getInstance().getDefaultJobId();
						
						Bundle options = new Bundle();
						options.putLong("staffId", staffId);
						options.putLong("jobId", jobId);
						options.putLong("defaultJobId", defaultJobId);
						
						AppUiHelper.confirmSyncAppData(view.getContext(),options);
					}

				});

		String versionName = AppContext.appVersionName;
		// check_version_memo is formatted with the app version name, and its $1$ and $2$ markers
		// then become opening and closing font/bold tags. For example, a formatted "v $1$2.0$2$"
		// becomes "v <font color='#ff0000'><bold>2.0</bold></font>" before Html.fromHtml turns it
		// into styled text.
		String memo = this.resources.getString(R.string.check_version_memo,
				versionName);
		memo = memo.replace("$1$", "<font color='#ff0000'><bold>");
		memo = memo.replace("$2$", "</bold></font>");
		Spanned memoHtml = Html.fromHtml(memo);

		MyAdapterExItem syncVersion = new MyAdapterExItem(
				this.resources.getString(R.string.check_version), memoHtml,
				R.drawable.update_ico, new ItemHandler() {
					@Override
					public void handle(View view, int position) {

						Long staffId = SessionManager.getInstance()
								.getStaffId();
						// Reads the staff id when tapped and passes it, with the row's context, to
						// the version check.
						AppUiHelper.checkAppVersion(view.getContext(), staffId);
					}

				});

		MyAdapterExItem appsList = new MyAdapterExItem(
				this.resources.getString(R.string.app_list),
				this.resources.getString(R.string.app_list_memo),
				R.drawable.update_ico, new ItemHandler() {
					@Override
					public void handle(View view, int position) {
						AppUiHelper.startAppListActivity(view.getContext());
					}
				});

		MyAdapterExItem about = new MyAdapterExItem(
				this.resources.getString(R.string.aboutus),
				this.resources.getString(R.string.aboutus_memo),
				R.drawable.about_us_ico, new ItemHandler() {
					@Override
					public void handle(View view, int position) {
						AppUiHelper.startAboutActivity(view.getContext());
					}
				});

		// 更多菜单项
		this.menuItems.add(feedback);
		// Following feedback, the rows are added as settings, version check, app list and about,
		// so click positions 0 to 4 map to these five in this order.
		this.menuItems.add(settings);
		this.menuItems.add(syncVersion);
		this.menuItems.add(appsList);
		this.menuItems.add(about);

		this.menuLoaded = true;
	}

	private void initViews(View view) {
		this.exitButton = (Button) view.findViewById(R.id.more_exit_btn);
		this.exitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// confirmExit receives the fragment's activity, not the clicked view's context.
				AppUiHelper.confirmExit(MoreFragment.this.activity);
			}
		});

		// The adapter is given menuItems itself, which buildMenuItems has already filled in
		// onCreate.
		this.menuAdapter = new MoreAdapter(this.activity, this.menuItems);
		this.listView = (ListView) view.findViewById(R.id.more_list_lv);
		this.listView.setAdapter(this.menuAdapter);
		// Called after the adapter is attached, so the list already holds its rows when the height
		// is set.
		ViewHeightUtils.setListViewHeight(this.listView);

		this.listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes menuItems directly, and a row without a handler ignores the
				// click.
				ItemHandler handler = MoreFragment.this.menuItems
						.get(position).getHandler();
				if (handler != null) {
					handler.handle(view, position);
				}
			}
		});
	}
}
