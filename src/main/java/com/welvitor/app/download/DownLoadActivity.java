/*
 * Shows a two-tab list of apps stored in the local database and refreshes that table from a server
 * app list. It also downloads and installs selected packages. The refresh button sends a signed
 * request; the response is merged into the database by menu id and version, and then the current
 * tab is reloaded. Start buttons in list rows launch an AsyncTask that reuses or registers a
 * DownloadTask and a progress handler. Both live in static maps in BaseConstants, keyed by the
 * full download URL. The handler redraws row progress; on completion it removes the task and opens
 * the installer, and the installer's return reloads the list.
 */
package com.welvitor.app.download;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.AppContext;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.bean.base.MobileApp;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.download.adapter.DownloadListAdapter;
import com.welvitor.app.download.model.LoadInfo;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DownLoadActivity extends BaseActivity {

	private AjaxCallback<JSONObject> ajaxCallback;

	private final static String TAG = DownLoadActivity.class.getSimpleName();
	private Dialog loadingDialog;
	private ListView listView;

	/**
	 * Either "UPDATE" or "ADD"; it picks which status the list queries and which tab starts
	 * selected.
	 */
	private String currentTab = "UPDATE";
	/**
	 * Thread count for each new DownloadTask, kept as a string and parsed in doDownload.
	 */
	public static String downloadThreadCount = "4";
	private Map<String, ProgressBar> progressBars = new HashMap<String, ProgressBar>();

	/**
	 * appStatus values queried by the tabs; the refresh sets "0" for newly seen apps and "1" when
	 * a newer version exists.
	 */
	private String addTabType = "0";// APP程序添加类型
	private String updateTabType = "1";// APP程序升级类型
	private String defaultType = "2";// APP程序默认下载类型，即其他类型

	private Resources resources;
	
	/**
	 * Never assigned in this class, so it stays 0; openApk and onActivityResult share it to
	 * recognize the installer's return.
	 */
	private int requestCode;

	/**
	 * initCallback runs first so ajaxCallback exists before any refresh or dialog cancel uses it.
	 * initTabs runs before initView so the initial list load happens only once, in initView.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar("应用列表", true, true);
		resources = getResources();
		setContentView(R.layout.download_main);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing tabId extra falls back to the update tab.
			currentTab = intent.getStringExtra("tabId");
			if (null == currentTab) {
				currentTab = "UPDATE";
			}
		}
		initCallback();
		initTabs();
		initView();
	}

	private void initCallback() {
		// Every response goes to the activity's submitCallRecord, then the loading dialog is
		// dismissed if showing. loadingDialog is non-null here because initView has already called
		// loadApps.
		this.ajaxCallback = new JsonAjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				submitCallRecord(url, json, status);
			};

			public void submitCallRecord(String url, JSONObject json,
					AjaxStatus status) {
				DownLoadActivity.this.submitCallRecord(url, json, status);

				if (loadingDialog.isShowing()) {// 加载对话框消失掉
					loadingDialog.dismiss();
				}

			}
		};
	}

	// 请稍等对话框
	private Dialog createLoadingDialog() {
		Dialog dialog = new DialogFactory().createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		// Cancelling the wait dialog aborts the pending request.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				ajaxCallback.abort();
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Each load replaces loadingDialog with a new dialog, not yet shown, before querying the
	 * database.
	 */
	private void loadApps(String appType) {
		loadingDialog = createLoadingDialog();
		showAppList(appType);
	}

	/**
	 * Reads apps with the given status and turns each into a string map keyed by the names
	 * DownloadListAdapter reads. getMenuId must be non-null for every row; an empty result gives
	 * an empty list.
	 */
	private void showAppList(String appType) {
		List<MobileApp> list = AppContext.appDatabase.findAppsByStatus(appType);
		int len = list.size();
		List<Map<String, String>> data = new ArrayList<Map<String, String>>(len);

		for (int i = 0; i < len; i++) {
			MobileApp app = list.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("appName", app.getAppName());
			map.put("appFileName", app.getAppFileName());
			map.put("versionName", app.getVersionName());
			map.put("appFilePath", app.getAppFilePath());
			map.put("iconUrl", app.getIconUrl());
			map.put("menuId", app.getMenuId().toString());
			data.add(map);
		}

		DownloadListAdapter adapter = new DownloadListAdapter(this, data,
				currentTab, AppContext.imageCache);
		listView.setAdapter(adapter);
	}

	/**
	 * Signs an empty JSON body for the app-init endpoint and posts it with the shared callback; if
	 * signing throws, params stays null and the request is still sent.
	 */
	private void refreshFromServer() {
		Log.d(TAG, "调用loadRemoteData, 获取服务器的数据");
		JSONObject paramJson = new JSONObject();
		Map<String, Object> params = null;
		try {
			params = RequestBuilder.createSignedParams(
					"http://203.0.113.10:8080/MOBILE/api/client/common/app/init/android", "{}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" + paramJson.toString());
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/common/app/init/android", params, JSONObject.class,
				ajaxCallback);

	}

	private void submitCallRecord(String url, JSONObject json,
			AjaxStatus status) {
		// Only onSuccess adds behavior; exceptions and result errors go to the base ResultHandler.
		ResultHandler successCallback = new ResultHandler(DownLoadActivity.this.app) {
			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onResultError(int code, String message) {
				super.onResultError(code, message);
			}

			@Override
			protected void onSuccess(JSONObject json) throws Exception {

				// A missing AppList array leaves the database and the list unchanged.
				JSONArray jsonArr = json.optJSONArray("AppList");
				Log.e("DownLoad_jsonArr", jsonArr + "    0000000000");
				if (null != jsonArr) {
					try {
						int arrLen = jsonArr.length();

						for (int i = 0; i < arrLen; i++) {

							String entity = jsonArr.optString(i);
							// Any failure in parsing or in the database stops the remaining
							// entries and shows the parse-error dialog.
							MobileApp remoteApp = DownLoadActivity.mapper.readValue(
									entity, MobileApp.class);

							MobileApp dbEntity = AppContext.appDatabase
									.getMobileAppByMenuId(remoteApp.getMenuId());
							// Apps unknown by menu id are inserted as "0", so they appear on the
							// download tab. Known apps take the remote data and become "1" when
							// the remote version is newer, e.g. "1.10" over "1.9"; otherwise they
							// keep their stored status.
							if (null == dbEntity) {
								remoteApp.setAppStatus("0");// 设置成未下载，默认为未下载时才可下载
								AppContext.appDatabase.addMobileApp(remoteApp);
							} else {

								String newVersionName = remoteApp.getVersionName();
								String oldVersionName = dbEntity.getVersionName();
								// If either version name is null, the stored row is left as it
								// was.
								if (null != newVersionName
										&& null != oldVersionName) {
									if (compareVersion(newVersionName,
											oldVersionName) > 0) {// 当新版本>旧版本则需要更新
										remoteApp.setVersionName(newVersionName);
										remoteApp.setAppStatus("1");// 设置成可更新
									} else {
										remoteApp.setAppStatus(dbEntity
												.getAppStatus());
									}

									AppContext.appDatabase.updateMobileApp(remoteApp);
								}

							}
							// The current tab is reloaded after every entry, so the list follows
							// the database as the merge proceeds.
							if (currentTab.equals("UPDATE")) {
								loadApps(updateTabType);
							} else {
								loadApps(addTabType);
							}
						}

					} catch (Exception e) {
						Log.d(TAG,
								"parseParamList(final JSONObject json) 解析出错");
						e.printStackTrace();
						new DialogFactory()
								.createConfirmDialog(DownLoadActivity.this,
										"提示",
										DownLoadActivity.this.getResources()
												.getString(R.string.json_parser_failed),
										"确定").show();
					}
				}
			}
		};

		// LoginCheckCallback inspects the raw response and passes successful ones to
		// successCallback.
		new LoginCheckCallback(this) {
			protected void handleError(String url, JSONObject json,
					AjaxStatus status) {
				super.handleError(url, json, status);
			}
		}.handleResponse(url, json, status, successCallback);

	}

	/**
	 * Compares dot-separated versions segment by segment as whole numbers. Non-digits are removed
	 * and leading zeros stripped; a missing or all-zero segment becomes empty, so "1.0" equals
	 * "1". Returns positive, zero or negative, and the size of the value carries no meaning.
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			String q = i < y.length ? y[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			// A longer digit string is larger, and equal lengths compare as text, so no parsing is
			// needed and long segments cannot overflow. For "1.10" vs "1.9", the second segment
			// gives length 2 minus 1, so 1.
			int c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Both tabs show the same ListView, so switching tabs only changes currentTab and reloads the
	 * list with the matching status.
	 */
	private void initTabs() {
		TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);
		tabs.setup();

		View tabButton1 = getLayoutInflater().inflate(R.layout.tab_button, null);
		((TextView) (tabButton1.findViewById(R.id.tv))).setText("更新");

		View tabButton2 = getLayoutInflater().inflate(R.layout.tab_button, null);
		((TextView) (tabButton2.findViewById(R.id.tv))).setText("下载");

		TabHost.TabSpec tab1 = tabs.newTabSpec( "tab1" )
				.setIndicator(tabButton1)
				.setContent(R.id.download_list);

		TabHost.TabSpec tab2 = tabs.newTabSpec( "tab2" )
				.setIndicator(tabButton2)
				.setContent(R.id.download_list);

		tabs.addTab(tab1);
		tabs.addTab(tab2);

		// The initial tab is selected before the change listener is attached, so this selection
		// does not trigger a load.
		if (currentTab.equals("UPDATE")) {
			tabs.setCurrentTab(0);
		} else {
			tabs.setCurrentTab(1);
		}

		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				if ("tab1".equals(tabId)) {
					currentTab = "UPDATE";
					loadApps(updateTabType);
				} else if ("tab2".equals(tabId)) {
					currentTab = "ADD";
					loadApps(addTabType);
				}
			}
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.download_list);
		// The refresh button lives in the action bar's custom view, which setupActionBar in
		// onCreate must have installed.
		ImageButton btnRefresh = (ImageButton) getActionBar()
				.getCustomView().findViewById(R.id.right_btn);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refreshFromServer();
			}
		});

		// 创建插件下载的临时目录
		ensureTmpDir();

		// 查询、装载数据
		if (currentTab.equals("UPDATE")) {
			loadApps(updateTabType);
		} else {
			loadApps(addTabType);
		}
	}

	/**
	 * Creates a single directory level, tmp under external storage, where startDownload saves
	 * packages and the completion handler looks for them.
	 */
	private void ensureTmpDir() {
		File path = new File(Environment.getExternalStorageDirectory(), "tmp");
		if (!path.exists() && !path.isDirectory()) {
			path.mkdir();
		}
	}

	/**
	 * Hands an existing file to the package installer with requestCode, so onActivityResult
	 * reloads the list on return; a missing file is only logged.
	 */
	public void openApk(String fileName) {
		File file = new File(fileName);
		if (!file.exists()) {
			System.out.println("不存在文件！！！！");
			return;
		} else {
			System.out.println("存在文件！！！！");
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + file.toString()),
					"application/vnd.android.package-archive");
			startActivityForResult(i, requestCode);
		}
	}

	/**
	 * view is the row's start button. Its parent row holds text views with the file name and the
	 * server path; the path appended to the fixed host becomes both the download URL and the key
	 * in the shared maps.
	 */
	public void startDownload(View view) {
		LinearLayout listItem = (LinearLayout) view.getParent();

		String apkName = ((TextView) listItem
				.findViewById(R.id.tv_app_file_name)).getText().toString();
		String apkPath = ((TextView) listItem
				.findViewById(R.id.tv_app_file_path)).getText().toString();

		String urlForDownload = "http://203.0.113.10:8080" + apkPath;

		if (apkPath == null || "".equals(apkPath)) {
			// 判断downloadUrl
			Toast.makeText(this, "下载应用为空，请与管理员联系!", Toast.LENGTH_LONG)
					.show();
		} else {
			String targetLocalPath = Environment.getExternalStorageDirectory() + "/tmp/" + apkName;
			DownloadProgressHandler handler = new DownloadProgressHandler(view);

			new DownloadAsyncTask(view).execute(urlForDownload, targetLocalPath,
					downloadThreadCount, apkName, handler);
		}
	}
	
	/**
	 * Uses kilobytes below 1 MiB and megabytes otherwise, with two decimals: 512000 gives
	 * "500.00K", 1048576 gives "1.00M", and 0 falls to the megabyte branch as "0.00M".
	 */
	public String formatSize(int length) {
		String dfLength = "";
		if (length > 0 && length < (1024 * 1024)) {
			dfLength = String.format("%.2f", (double) length / 1024) + "K";
		} else {
			dfLength = String.format("%.2f", (double) length / (1024 * 1024)) + "M";
		}
		return dfLength;
	}

	/**
	 * Prepares a download off the main thread and starts its threads back on it. Parameters arrive
	 * as an untyped array in a fixed order: URL, local path, thread count, apk name, progress
	 * handler.
	 */
	class DownloadAsyncTask extends AsyncTask {
		com.welvitor.app.download.task.DownloadTask downloadTask = null;

		View view = null;

		String downloadUrl = null;

		@Override
		protected Object doInBackground(Object[] params) {
			return doDownload(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onDownloadResult((LoadInfo) result);
		}

		public DownloadAsyncTask(View view) {
			super();
			this.view = view;
		}

		@Override
		protected void onPreExecute() {
			// Swaps the row's start button for its pause button before background work begins.
			Button startButton = (Button) ((View) this.view.getParent()).findViewById(R.id.btn_start);
			Button pauseButton = (Button) ((View) this.view.getParent()).findViewById(R.id.btn_pause);

			startButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
		}

		/*
		 * 开始执行步骤。
		 */
		protected LoadInfo doDownload(Object... params) {
			this.downloadUrl = (String) params[0];
			String targetLocalPath = (String) params[1];
			int threadCount = Integer.parseInt((String) params[2]);
			Log.e("threadcount--->", threadCount+"");
			String apkName = (String) params[3];
			DownloadProgressHandler handler = (DownloadProgressHandler) params[4];

			// An existing task for the URL is reused and the new handler is not registered, so
			// progress still goes to the handler registered first.
			downloadTask = BaseConstants.downloadTasks.get(this.downloadUrl);

			if (downloadTask == null) {
				downloadTask = new com.welvitor.app.download.task.DownloadTask(this.downloadUrl, targetLocalPath,
						threadCount, apkName, DownLoadActivity.this, handler);

				BaseConstants.downloadTasks.put(this.downloadUrl, downloadTask);
				BaseConstants.downloadProgressHandlers.put(this.downloadUrl, handler);
			}

			// Returning null for a running task makes onPostExecute do nothing, so a second click
			// cannot start duplicate threads.
			if (downloadTask.isDownloading()) {
				return null;
			}

			return downloadTask.prepareLoadInfo();
		};

		/**
		 * Runs on the main thread: shows the saved progress, then starts the task's threads.
		 */
		protected void onDownloadResult(LoadInfo loadInfo) {
			if (loadInfo != null) {
				updateProgress(loadInfo, downloadUrl, view);
				downloadTask.startThreads();
			}
		}
	}

	/**
	 * 设置进度条
	 */
	public void updateProgress(LoadInfo loadInfo, String url, View view) {
		// The progress bar sits in the grandparent of the clicked view; its max becomes the file
		// size and its progress the completed byte count.
		LinearLayout listItem = (LinearLayout) view.getParent();

		LinearLayout listElement = ( LinearLayout ) listItem.getParent();

		ProgressBar progressBar = (ProgressBar) listElement.findViewById(R.id.progress_horizontal);

		progressBar.setMax(loadInfo.getFileSize());
		progressBar.setProgress(loadInfo.getComplete());

	}

	public Map<String, com.welvitor.app.download.task.DownloadTask> getDownloadTasks() {
		return BaseConstants.downloadTasks;
	}

	public Map<String, DownloadProgressHandler> getProgressHandlers() {
		return BaseConstants.downloadProgressHandlers;
	}

	/**
	 * Builds the same URL key as startDownload, so a task must already be registered for this
	 * row's path. The start button is then relabeled to continue.
	 */
	public void pauseDownload(View view) {
		LinearLayout listElement = (LinearLayout) view.getParent();

		TextView appUrl = (TextView) listElement.findViewById(R.id.tv_app_file_path);
		String urlForDownload =	"http://203.0.113.10:8080" + appUrl.getText().toString();

		com.welvitor.app.download.task.DownloadTask downloadTask = 
						BaseConstants.downloadTasks.get(urlForDownload);

		downloadTask.pause();

		Button startButton = (Button) listElement.findViewById(R.id.btn_start);

		Button pauseButton = (Button) listElement.findViewById(R.id.btn_pause);
		pauseButton.setVisibility(View.GONE);
		startButton.setText("继续");
		startButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Created in startDownload from a click, so it binds to the main looper and its view updates
	 * run on the main thread.
	 */
	public class DownloadProgressHandler extends Handler {
		private View view;

		public DownloadProgressHandler(View view) {
			super();
			this.view = view;
		}

		public void setView(View view) {
			this.view = view;
		}

		public void handleMessage(Message msg) {
			// obj carries the URL. Progress is re-read by building a lookup DownloadTask for that
			// URL and calling prepareLoadInfo, not taken from the message.
			if (msg.what == 1) {
				String url = (String) msg.obj;
				int length = msg.arg1;

				LinearLayout listItem = (LinearLayout) this.view.getParent();

				LinearLayout listElement = ( LinearLayout ) listItem.getParent();

				ProgressBar progressBar = (ProgressBar) listElement.findViewById(R.id.progress_horizontal);

				// Once the bar has been removed on completion, later messages find no bar and are
				// ignored.
				if (progressBar != null) {

					updateProgress(new com.welvitor.app.download.task.DownloadTask(url, 0, DownLoadActivity.this).prepareLoadInfo(), url, view);
					TextView fileSize = (TextView) listElement.findViewById(R.id.tv_filesize);
					fileSize.setText(formatSize(progressBar.getProgress()) + "/"
							+ formatSize(progressBar.getMax()));

					if (progressBar.getProgress() == progressBar.getMax()) {
						// The task lookup makes completion run once: the task is removed from the
						// map below, so a repeated full-progress message skips this block.
						if (BaseConstants.downloadTasks.get(url) != null) {
							TextView appNameView = (TextView) listElement.findViewById(R.id.tv_app_name);
							TextView apkNameView = (TextView) listElement.findViewById(R.id.tv_app_file_name);

							Toast.makeText(DownLoadActivity.this, "[" + appNameView.getText()
									+ "]下载完成！", Toast.LENGTH_SHORT).show();

							listElement.removeView(progressBar);
							// The record is deleted and the task resumed while it is still in the
							// map; only then is it removed.
							BaseConstants.downloadProgressHandlers.remove(url);
							BaseConstants.downloadTasks.get(url).deleteRecord(url);
							BaseConstants.downloadTasks.get(url).resume();
							BaseConstants.downloadTasks.remove(url);
				
							Button startButton = (Button) listElement.findViewById(R.id.btn_start);
							Button pauseButton = (Button) listElement.findViewById(R.id.btn_pause);
							TextView install = (TextView) listElement.findViewById(R.id.tv_install);

							pauseButton.setVisibility(View.GONE);
							startButton.setVisibility(View.GONE);
							install.setVisibility(View.VISIBLE);
							install.setText("安装中...");
														
							// The row's menu id is stored in AppContext.extraInfo before the
							// installer opens.
							AppContext.extraInfo =((TextView) listElement.findViewById(R.id.tv_menu_id)).getText().toString();
							openApk(Environment.getExternalStorageDirectory() + "/tmp/" + apkNameView.getText());
						}
					}
				}
			}
		}
	}

	/**
	 * Any return from the installer reloads the current tab so changed statuses show.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == this.requestCode) {
			if (currentTab.equals( "UPDATE" )) {
				loadApps(updateTabType);
			} else {
				loadApps(addTabType);
			}
		}
	}
}
