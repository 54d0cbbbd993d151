/*
 * Lists the current staff's shortcut menus and switches to an info panel when there are none.
 * Shortcuts are loaded from AppContext.appDatabase for the staff and job ids captured when the
 * fragment object is constructed. A tap opens the shortcut's menu through MenuHelper. A long press
 * asks to remove it and, on success, reloads the list and rechecks the empty state.
 */
package com.welvitor.app.ui.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.welvitor.app.AppContext;
import com.welvitor.app.adapter.base.ShortcutMenuAdapter;
import com.welvitor.app.bean.base.AppMenuConfig;
import com.welvitor.app.bean.base.ShortcutMenuEx;
import com.welvitor.app.common.AppUiHelper;
import com.welvitor.app.common.MenuHelper;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.common.ShortcutHelper;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.List;

/**
 * 快捷面板2碎片类
 */
public class Shortcut2Fragment extends BaseFragment {

	private static final String TAG = Shortcut2Fragment.class.getSimpleName();

	/**
	 * Set when the instance is constructed and never reassigned in this class. The initial load,
	 * the reload and each removal all use these same values.
	 */
	private Long staffId = SessionManager.getInstance().getStaffId();
	private Long jobId = SessionManager.getInstance().getCurrentJobId();

	private Activity activity;

	private Resources resources;

	/**
	 * toggleEmptyState keeps exactly one of infoPanel and listPanel visible at a time.
	 */
	private View infoPanel;
	private View listPanel;

	private ListView shortcutListView;
	private ShortcutMenuAdapter shortcutAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "call onCreate() method");
		super.onCreate(savedInstanceState);

		this.activity = this.getActivity();
		this.resources = this.activity.getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "call onCreateView() method");
		View view = inflater.inflate(R.layout.shortcut2_fragment, container,
				false);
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

	private void initViews(View view) {
		// Both panels must be looked up before toggleEmptyState, which sets their visibility.
		this.listPanel = view
				.findViewById(R.id.main_shortcut2_list_panel);
		this.infoPanel = view
				.findViewById(R.id.main_shortcut2_info_panel);

		List<ShortcutMenuEx> shortcuts = AppContext.appDatabase
				.getShortcutMenus(this.staffId, this.jobId);
		// Shows the info panel instead of the list when the query returns no rows.
		toggleEmptyState(shortcuts.size());

		this.shortcutAdapter = new ShortcutMenuAdapter(this.activity, shortcuts);
		shortcutListView = (ListView) view.findViewById(R.id.shortcut2_list_lv);
		this.shortcutListView.setAdapter(this.shortcutAdapter);
		this.shortcutListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from the adapter's current list rather than the local shortcuts, so
				// positions still match after refreshShortcuts swaps in new data.
				ShortcutMenuEx shortcut = ((ShortcutMenuAdapter) Shortcut2Fragment.this.shortcutListView
						.getAdapter()).getShortcuts().get(position);

				// The shortcut holds only a menu id. Its full configuration is fetched from the
				// database, then opened with an empty Bundle of extras.
				AppMenuConfig menu = AppContext.appDatabase
						.getMenuConfig(shortcut.getMenuId());
				MenuHelper.openMenu(Shortcut2Fragment.this.activity,
						new Bundle(), menu);
			}
		});
		this.shortcutListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						ShortcutMenuEx shortcut = ((ShortcutMenuAdapter) Shortcut2Fragment.this.shortcutListView
								.getAdapter()).getShortcuts().get(position);
						// Confirmation and removal are left to AppUiHelper; the listener below
						// only reacts to the result.
						AppUiHelper.confirmRemoveShortcut(
								Shortcut2Fragment.this.activity,
								Shortcut2Fragment.this.staffId,
								Shortcut2Fragment.this.jobId,
								shortcut.getMenuId(), shortcut.getMenuName(),
								new ShortcutHelper.RemoveShortcutListener() {
									@Override
									public void onRemoveResult(
											Context context, boolean success) {
										if (success) {
											// On success, a long toast and a confirm dialog both
											// show the same already_remove_shortcut text.
											Toast.makeText(
													Shortcut2Fragment.this.activity,
													Shortcut2Fragment.this.resources
															.getString(R.string.already_remove_shortcut),
													Toast.LENGTH_LONG).show();
											DialogFactory df = new DialogFactory();
											df.createConfirmDialog(Shortcut2Fragment.this.activity, "提示",
													Shortcut2Fragment.this.resources
															.getString(R.string.already_remove_shortcut), "确定").show();
											
											// Reloads from appDatabase so the removed entry
											// disappears and the empty state is re-evaluated.
											Shortcut2Fragment.this
													.refreshShortcuts();
										}
									}
								});
						// Returning true consumes the long press, so the item click listener does
						// not also fire.
						return true;
					}
				});
	}

	/**
	 * 刷新快捷方式
	 */
	private void refreshShortcuts() {
		// Uses the same staffId and jobId as the first load. It replaces the adapter's list and
		// redraws the list, then sets panel visibility for the new count.
		List<ShortcutMenuEx> shortcuts = AppContext.appDatabase
				.getShortcutMenus(this.staffId, this.jobId);
		this.shortcutAdapter.setShortcuts(shortcuts);
		this.shortcutAdapter.notifyDataSetChanged();

		toggleEmptyState(shortcuts.size());
	}

	/**
	 * 切换空状态时的面板显示
	 */
	private void toggleEmptyState(int size) {
		// A size of 0 shows the info panel and hides the list; any larger count does the reverse.
		if (size == 0) {
			this.listPanel.setVisibility(View.GONE);
			this.infoPanel.setVisibility(View.VISIBLE);
		} else {
			this.listPanel.setVisibility(View.VISIBLE);
			this.infoPanel.setVisibility(View.GONE);
		}
	}
}
