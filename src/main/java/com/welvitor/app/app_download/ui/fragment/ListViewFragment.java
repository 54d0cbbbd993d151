/*
 * Lists the apps of one type from the local app database and drives each row's download, cancel
 * and install actions. Rows are rebuilt from the database on creation and on onReload. The
 * action-bar right button fetches the server's app list, merges it into the database and then
 * rebuilds the list. Row clicks go to onItemClick, which picks an action from the row's numeric
 * status. A DownloadStatusListener for each started download updates that row's AppInfo and, if
 * the row is on screen, its view holder; all downloads are paused when the fragment pauses.
 */
package com.welvitor.app.app_download.ui.fragment;

import common.util.io.FileHelper;
import common.util.io.StorageHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.AppContext;
import com.welvitor.app.app_download.listener.ConfigReader;
import com.welvitor.app.app_download.listener.ReloadListener;
import com.welvitor.app.app_download.util.ApkInstaller;
import com.welvitor.app.app_download.entity.AppInfo;
import com.welvitor.app.app_download.multithreaddownload.DownloadException;
import com.welvitor.app.app_download.multithreaddownload.DownloadListener;
import com.welvitor.app.app_download.multithreaddownload.DownloadManager;
import com.welvitor.app.app_download.multithreaddownload.DownloadRequest;
import com.welvitor.app.app_download.ui.adapter.ListViewAdapter;
import com.welvitor.app.bean.base.MobileApp;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.download.DownLoadActivity;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.base.fragment.BaseFragment;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.ActionBarHolder;
import com.welvitor.app_hn.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListViewFragment extends BaseFragment implements ReloadListener, ConfigReader<AppInfo> {

	private static final String TAG = ListViewFragment.class.getSimpleName();
	/**
	 * The separator on both ends lets this be appended straight to the external directory path,
	 * giving for example "/ext" + "/download/".
	 */
	public static final String DOWNLOAD_SUFFIX = File.separator + "download" + File.separator;

	@Bind(R.id.listView)
	ListView listView;

	private String statusIdle = "0"; // 空闲，下载
	private String statusUpdatable = "1"; // 升级版本
	/**
	 * App type passed to queryAppsByType; only apps of this type become rows.
	 */
	private String listType = "2";

	/**
	 * Row models shared with the adapter and changed in place by the download listeners. A rebuild
	 * replaces them with new objects whose status comes only from the database.
	 */
	private List<AppInfo> appInfos;
	private ListViewAdapter adapter;

	private Activity activity;
	private File downloadDir = null;

	private Dialog loadingDialog;
	private Resources resources;

	private AjaxCallback<JSONObject> ajaxCallback;

	/**
	 * Two decimal places; for example 1.5 formats as "1.50".
	 */
	private static final DecimalFormat sizeFormat = new DecimalFormat("0.00");
	/**
	 * Set in onCreate to the most recently created instance and not cleared anywhere in this
	 * class.
	 */
	public static ReloadListener activeListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		activity = getActivity();
		activeListener = this;
		// Must run after activity is assigned, because the storage directory is resolved from it.
		initDownloadDir();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_view, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: the refresh button set up in initViews sends requests with ajaxCallback,
		// and reloadList needs the adapter that initViews creates.
		initAjaxCallback();
		initViews();
		reloadList();
	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadManager.getInstance().pauseAll();
	}


	private void initDownloadDir() {
		String downloadDirPath = StorageHelper.getExternalDir(activity).getAbsolutePath() + DOWNLOAD_SUFFIX;
		// Creates the directory only when it is missing; the File is assigned either way, so
		// downloads and installs share one location.
		if (!new File(downloadDirPath).exists()) {
			FileHelper.mkdirs(downloadDirPath);
		}
		downloadDir = new File(downloadDirPath);
	}

	private void initAjaxCallback() {
		ajaxCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String requestUrl, Object o, AjaxStatus status) {
				handleResult(requestUrl, (JSONObject) o, status);
			}

			public void handleResult(String requestUrl, JSONObject o, AjaxStatus status) {
				// Closes the wait dialog shown by requestRemoteData before the response is
				// handled.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				handleAppListResponse(requestUrl, o, status);
			}
		};
	}


	private void initViews() {
		ImageButton rightBtn = (ImageButton) ActionBarHolder.getActionBar().getCustomView().findViewById(R.id.right_btn);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestRemoteData();
			}
		});


		// The fragment itself receives row clicks through onItemClick.
		adapter = new ListViewAdapter();
		adapter.setItemClickListener(this);
		listView.setAdapter(adapter);
	}


	private void reloadList() {
		buildAppList();
	}

	private void buildAppList() {
		List<MobileApp> appList = AppContext.appDatabase.queryAppsByType(listType);
		appInfos = new ArrayList<>();
		for(int i = 0; i < appList.size(); i++){
			MobileApp mobileApp = appList.get(i);
			// The row id is the list index, so the id, the adapter position and the apk file name
			// line up; for example, the third app gets id "2" and file 2.apk.
			AppInfo appInfo = new AppInfo(
					String.valueOf(i),
					mobileApp.getAppName(),
					"http://203.0.113.10:8080"+mobileApp.getIconUrl(),
					"http://203.0.113.10:8080"+mobileApp.getAppFilePath());

			Log.e(mobileApp.getAppName(),"http://203.0.113.10:8080"+mobileApp.getAppFilePath());
			appInfo.setMenuId(mobileApp.getMenuId());

			// Only the stored status "0" gives row status 0. Any other stored value, including "1"
			// for updatable, gives 8, and both fall through to startDownload in onItemClick.
			if(statusIdle.equals(mobileApp.getAppStatus())) {
				appInfo.setStatus(0);
			} else {
				appInfo.setStatus(8);
			}
			appInfos.add(appInfo);
		}

		refreshAdapter();
	}

	private void refreshAdapter() {
		adapter.setAppInfos(appInfos);
		adapter.notifyDataSetChanged();
	}

	private void requestRemoteData() {
		// A new dialog is created for each request, and its cancel listener aborts the shared
		// ajaxCallback.
		loadingDialog = createLoadingDialog();
		loadingDialog.show();

		Log.d(TAG, "调用loadRemoteData, 获取服务器的数据");
		final String url = "http://203.0.113.10:8080/MOBILE/api/client/common/app/init/android";
		JSONObject json = new JSONObject();
		Map<String, Object> params = null;
		try {
			params = RequestBuilder.createSignedParams(url, "{}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" + json.toString());
		// The response reaches handleAppListResponse through ajaxCallback.
		query.ajax(url, params, JSONObject.class, ajaxCallback);
	}

	private void handleAppListResponse(String requestUrl, JSONObject o, AjaxStatus status) {
		// Only onSuccess adds behaviour; the two error hooks just call the base class.
		ResultHandler rh = new ResultHandler(app) {
			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onResultError(int errorCode, String errorMsg) {
				super.onResultError(errorCode, errorMsg);
			}

			@Override
			protected void onSuccess(JSONObject result) throws Exception {
				// A missing or non-array AppList leaves both the database and the list unchanged.
				JSONArray jsonArr = result.optJSONArray("AppList");
				Log.e("DownLoad_jsonArr",jsonArr+"    0000000000");
				if (jsonArr != null) {
					try {
						int size = jsonArr.length();
						for (int i = 0; i < size; i++) {
                            MobileApp remoteApp = objectMapper.readValue(jsonArr.optString(i), MobileApp.class);
							MobileApp localApp = AppContext.appDatabase.getMobileAppByMenuId(remoteApp.getMenuId());
							// A new app is stored as idle, so its row starts as downloadable.
							if(localApp == null ){
								remoteApp.setAppStatus(statusIdle);
								AppContext.appDatabase.addMobileApp(remoteApp);
							}else{
								String remoteVersion = remoteApp.getVersionName();
								String storeVersion = localApp.getVersionName();
								// If either version name is null, the stored record is left
								// unchanged.
								if(remoteVersion != null && storeVersion != null){
									// 版本号逐段按整数比较
									if(DownLoadActivity.compareVersion(remoteVersion, storeVersion) > 0){
										remoteApp.setVersionName(remoteVersion);
										// A newer remote version marks the app as updatable.
										// Otherwise the stored status is kept while the rest of
										// the record takes the remote values. For example, remote
										// "1.10" against stored "1.9" compares 10 > 9, so the app
										// becomes updatable.
										remoteApp.setAppStatus(statusUpdatable);
									}else{
										remoteApp.setAppStatus(localApp.getAppStatus());
									}
									AppContext.appDatabase.updateMobileApp(remoteApp);
								}

							}

							// Rebuilds the rows from the database after each app is merged, so the
							// list shows every record written so far.
							reloadList();
						}
					} catch (Exception e) {
						// A parse or database failure stops the loop at that element and shows a
						// confirm dialog; apps merged before it stay stored.
						Log.d(TAG, "parseParamList(final JSONObject json) 解析出错");
						e.printStackTrace();
						DialogFactory dialogFactory = new DialogFactory();
						Dialog info = dialogFactory.createConfirmDialog(activity, "提示", resources.getString(R.string.json_parser_failed), "确定");
						info.show();
					}
				}
			}
		};

		LoginCheckCallback loginCheckCB = new LoginCheckCallback(activity) {
			@Override
			protected void handleError(String requestUrl, JSONObject o, AjaxStatus status) {
				super.handleError(requestUrl, o, status);
			}
		};
		// The response goes through the login check first, which then hands it to rh.
		loginCheckCB.handleResponse(requestUrl, o, status, rh);
	}



	@Override
	public void onItemClick(View view, int position, AppInfo itemData) {
		// 下载中或排队中: 取消下载
		if(itemData.getStatus() == 3 || itemData.getStatus() == 1 ){
			cancelDownload(itemData.getApkUrl());
		}else if(itemData.getStatus() == 6){
			installApp(itemData);
		}else if(itemData.getStatus() == 7){
			showOverwriteDialog(itemData);
		}else{
			startDownload(position, itemData.getApkUrl(), itemData);
		}
	}

	private void startDownload(int position, String url, AppInfo appInfo) {
		// The file name must match the one that installApp and onComplete rebuild from appId, so
		// all three change together.
		DownloadRequest downloadRequest = new DownloadRequest.Builder()
				.setFileName(appInfo.getAppId() + ".apk")
				.setUrl(appInfo.getApkUrl())
				.setDestination(downloadDir)
				.build();

		// The apk url is also the key that cancelDownload uses, and each download gets its own
		// listener holding the row position and its AppInfo.
		DownloadManager.getInstance().download(downloadRequest, url, new DownloadStatusListener(position, appInfo));
	}

	private void cancelDownload(String url) {
		DownloadManager.getInstance().cancel(url);
	}

	private void installApp(AppInfo appInfo) {
		if (appInfo.getExtraInfo() != null) {
			// The row's extra info is copied to a global before the install starts.
			AppContext.extraInfo = appInfo.getExtraInfo().toString();
		}
		final File apkFile = new File(downloadDir, appInfo.getAppId() + ".apk");
		ApkInstaller.installApk(getActivity(), apkFile);
	}

	private void showOverwriteDialog(final AppInfo appInfo) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(activity);
		builder.setMessage("该App已存在，是否覆盖安装？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				installApp(appInfo);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.buildAlertDialog().show();
	}

	private boolean isPositionVisible(int position) {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		// True when position falls in the inclusive on-screen range; for example, with first 2 and
		// last 6, positions 2 to 6 pass.
		return !(position < first || position > last);
	}

	private ListViewAdapter.ViewHolder getViewHolder(int position) {
		// ListView children are only the visible rows, so the adapter position is shifted by the
		// first visible one; for example, position 5 with first visible 3 is child 2. Every caller
		// checks isPositionVisible first.
		int index = position - listView.getFirstVisiblePosition();
		return (ListViewAdapter.ViewHolder) listView.getChildAt(index).getTag();
	}

	private String formatProgress(long totalSize, long currentSize) {
		// Converts bytes to megabytes; for example, 524288 of 2097152 bytes gives "0.50M/2.00M".
		return sizeFormat.format(currentSize / (1024.0f * 1024.0f)) + "M/"
				+ sizeFormat.format(totalSize / (1024.0f * 1024.0f)) + "M";
	}

	private Dialog createLoadingDialog() {
		DialogFactory dialogFactory = new DialogFactory();
		Dialog loadingDialog = dialogFactory.createWaitDialog(activity, resources.getString(R.string.loading_and_wait));
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// Cancelling the wait dialog also aborts the pending app-list request.
				ajaxCallback.abort();
				dialogInterface.dismiss();
			}
		});
		return loadingDialog;
	}

	class DownloadStatusListener implements DownloadListener {
		/**
		 * Both fields are captured when the download starts. Rows that are off screen get only
		 * this AppInfo updated, with no view changes.
		 */
		private AppInfo info;
		private int position;

		public DownloadStatusListener(int pos, AppInfo appInfo) {
			info = appInfo;
			position = pos;
		}

		@Override
		public void onPrepare() {

		}

		@Override
		public void onQueued() {
			info.setStatus(1);
			if (isPositionVisible(position)) {
				ListViewAdapter.ViewHolder holder = getViewHolder(position);
				holder.tvStatus.setText(info.getStatusText());
				holder.btnDownload.setText(info.getButtonText());
			}
		}

		@Override
		public void onStart(long fileSize, boolean isSupportRange) {
			info.setStatus(3);
			if (isPositionVisible(position)) {
				ListViewAdapter.ViewHolder holder = getViewHolder(position);
				holder.tvStatus.setText(info.getStatusText());
				holder.btnDownload.setText(info.getButtonText());
			}
		}

		@Override
		public void onProgress(long currentSize, long totalSize, int progress) {
			String progressText = formatProgress(totalSize, currentSize);
			// Text and progress are stored on info so they are still there when the row is not
			// visible.
			info.setProgress(progress);
			info.setProgressText(progressText);
			info.setStatus(3);
			if (isPositionVisible(position)) {
				ListViewAdapter.ViewHolder holder = getViewHolder(position);
				holder.tvDownloadPerSize.setText(progressText);
				holder.progressBar.setProgress(progress);
				holder.tvStatus.setText(info.getStatusText());
				holder.btnDownload.setText(info.getButtonText());
			}
		}

		@Override
		public void onComplete() {
			// Defaults to 6, install on click. It becomes 7 only if the apk file exists and the
			// package read from it is already installed.
			info.setStatus(6);
			final File apkFile = new File(downloadDir, info.getAppId() + ".apk");
			if (apkFile.isFile() && apkFile.exists()) {
				final String packageName = ApkInstaller.getPackageNameFromApk(getActivity(), apkFile);
				info.setPackageName(packageName);
				boolean installed = ApkInstaller.isInstalled(getActivity(), packageName);
				if (installed) {
					info.setStatus(7);
				}
			}

			if (isPositionVisible(position)) {
				ListViewAdapter.ViewHolder holder = getViewHolder(position);
				holder.tvStatus.setText(info.getStatusText());
				holder.btnDownload.setText(info.getButtonText());
			}

		}


		@Override
		public void onPaused() {
			info.setStatus(4);
			if (isPositionVisible(position)) {
				ListViewAdapter.ViewHolder holder = getViewHolder(position);
				holder.tvStatus.setText(info.getStatusText());
				holder.btnDownload.setText(info.getButtonText());
			}
		}


		@Override
		public void onCanceled() {
			// Returns the row to status 0 and clears the size text, so the next click starts a
			// fresh download.
			info.setStatus(0);
			info.setProgressText("");
			if (isPositionVisible(position)) {
				ListViewAdapter.ViewHolder holder = getViewHolder(position);
				holder.tvStatus.setText(info.getStatusText());
				holder.tvDownloadPerSize.setText("");
				holder.btnDownload.setText(info.getButtonText());
			}
		}

		@Override
		public void onError(DownloadException e) {
			// Status 5 is handled by onItemClick like any other startable status, so clicking
			// retries the download.
			info.setStatus(5);
			info.setProgressText("");
			if (isPositionVisible(position)) {
				ListViewAdapter.ViewHolder holder = getViewHolder(position);
				holder.tvStatus.setText(info.getStatusText());
				holder.tvDownloadPerSize.setText("");
				holder.btnDownload.setText(info.getButtonText());
			}
			e.printStackTrace();
		}
	}

	@Override
	public void onReload() {
		// Reached through activeListener. Rebuilding from the database discards download statuses
		// held in the old AppInfo objects.
		reloadList();
	}
}
