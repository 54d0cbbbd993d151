/*
 * Shows an update prompt for a newer app version. Once the user confirms, it downloads the
 * installer package and launches the system installer. show stores the context, listeners and
 * VersionInfo in one shared instance. The confirm button then opens a progress dialog, which
 * starts a background thread. That thread writes to a temporary file and reports back only through
 * numbered messages to the handler, which updates the progress views, shows error dialogs or
 * starts installation. The progress fields and the cancelled flag are shared between the download
 * thread and the main thread.
 */
package com.welvitor.app.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.bean.base.AppApkMgrLog;
import com.welvitor.app.bean.base.VersionInfo;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class UpdateManager {
	private static UpdateManager instance;
	private Context context;
	private Dialog updateDialog;
	private UpdateConfirmListener confirmListener;
	private UpdateCancelListener cancelListener;
	private String updateLog = "";
	private String apkUrl = "";
	private Dialog progressDialog;
	private ProgressBar progressBar;
	private TextView progressText;

	/**
	 * Written by the download thread before each progress message and read by the handler on the
	 * main thread; e.g. 1,048,576 of 2,097,152 bytes gives 50.
	 */
	private int progressPercent;
	private String totalSizeText;
	private String downloadedSizeText;
	private String saveDir = "";
	private String apkPath = "";
	private String tmpPath = "";
	private String pendingName = "";
	private Thread downloadThread;
	/**
	 * Set by either cancel path of the progress dialog and checked once per chunk by the download
	 * loop.
	 */
	private boolean cancelled;

	private VersionInfo versionInfo;

	public interface UpdateConfirmListener {
		void onConfirmClick(DialogInterface dialog, int which);
	}

	public interface UpdateCancelListener {
		void onCancelClick(DialogInterface dialog, int which);

		void onCancel(DialogInterface dialog);
	}

	/**
	 * Lazily creates the single shared instance; every call also clears cancelled, so a download
	 * cancelled earlier does not stop the next one at its first chunk.
	 */
	public static UpdateManager getInstance() {
		if (null == instance) {
			instance = new UpdateManager();
		}
		instance.cancelled = false;
		return instance;
	}

	public void show(Context context, VersionInfo vi) {
		show(context, vi, null, null);
	}

	public void show(Context context, VersionInfo vi,
			UpdateConfirmListener confirmListener,
			UpdateCancelListener cancelListener) {

		// A null VersionInfo shows nothing and leaves earlier state untouched.
		if (null != vi) {
			Log.d("UpdateManager", "服务器版本号: " + vi.getVersionCode().intValue()
					+ ", 客户端版本号: " + AppContext.appVersionCode);
			this.confirmListener = confirmListener;
			this.cancelListener = cancelListener;
			this.context = context;
			this.versionInfo = vi;
			updateLog = vi.getUpdateLog();
			// The download URL is fixed here rather than taken from the VersionInfo; it goes
			// through AppConfig.resolveUrl before connecting.
			apkUrl = "http://203.0.113.10:8080/MOBILE/Uploads/APP/oss-app-client.apk";
			Log.d("UpdateManager", "下载地址..apkUrl==>" + apkUrl);
			CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this.context);
			builder.setTitleResId(R.string.update_vesion);
			builder.setMessage(updateLog);
			builder.setPositiveButtonResId(R.string.update_now,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The listener is notified first, then the prompt closes and the
							// progress dialog opens, which starts the download.
							if (null != confirmListener) {
								confirmListener.onConfirmClick(dialog, which);
							}
							dialog.dismiss();
							showProgressDialog();
						}
					});
			updateDialog = builder.buildAlertDialog();
			updateDialog.show();
		}

	}

	/**
	 * Keeps the bar and text views in fields so the handler can update them; the cancel button and
	 * a back-press both set cancelled and notify cancelListener, and touching outside does not
	 * cancel.
	 */
	private void showProgressDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.downloading_new_version);

		// 加进度条
		View v = LayoutInflater.from(context).inflate(R.layout.update_progress,
				null);
		progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
		progressText = (TextView) v.findViewById(R.id.update_progress_text);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 设置取消状态
						cancelled = true;
						if (null != cancelListener) {
							cancelListener.onCancelClick(dialog, which);
						}
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				// 设置取消状态
				cancelled = true;
				if (null != cancelListener) {
					cancelListener.onCancel(dialog);
				}
			}

		});
		progressDialog = builder.create();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// 下载文件
		startDownload();
	}

	// 开启线程下载
	private void startDownload() {
		// Each call starts a fresh thread running the same shared runnable, so its fields hold the
		// state of whichever download ran last.
		downloadThread = new Thread(downloadRunnable);
		downloadThread.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the instance, and all
	 * view and dialog work goes through it. Codes: 0 no storage path, 1 progress, 2 finished and
	 * renamed, 3 HTTP 404, 4 any other non-200 status.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				// 下载文件路径错误
				new DialogFactory()
						.createConfirmDialog(context, "提示", context
								.getString(R.string.unable_to_install_and_check_sdcard),
								"确定").show();
				break;

			case 1:
				progressBar.setProgress(progressPercent);
				progressText.setText(downloadedSizeText + "/" + totalSizeText);
				progressText.setTextColor(Color.BLACK);
				break;

			case 2:
				progressDialog.dismiss();
				// 安装文件
				installApk();
				break;
			case 3:
				progressDialog.dismiss();
				// 远程文件不存在
				new DialogFactory().createConfirmDialog(context, "提示",
						context.getString(R.string.remote_file_not_found), "确定")
						.show();
				break;
			case 4:
				progressDialog.dismiss();
				// 远程服务器未知错误
				new DialogFactory().createConfirmDialog(context, "提示",
						context.getString(R.string.remote_server_unknown_error),
						"确定").show();

				break;
			default:
				break;
			}
		};
	};

	private Runnable downloadRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// The .tmp file only becomes the .apk after the stream ends.
				String apkName = "APP_EBIZ" + versionInfo.getVersionName()
						+ ".apk";
				String tmpApk = "APP_EBIZ" + versionInfo.getVersionName()
						+ ".tmp";
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					// When external storage is not mounted, these paths are not set and apkPath
					// keeps its earlier value.
					saveDir = BaseConstants.StoragePaths.apksDir;// 存放下载文件的目录
					File path = new File(saveDir);
					if (!path.exists()) {
						path.mkdirs();
					}
					apkPath = saveDir + apkName;
					tmpPath = saveDir + tmpApk;
				}

				if (apkPath == null || apkPath == "") {
					// 判断apkPath
					handler.sendEmptyMessage(0);
				} else {
					// deleteFiles empties the apks directory before the temporary file is opened,
					// so any previous package is gone even if this download later fails.
					File apkFile = new File(apkPath);
					// 清空下载目录
					deleteFiles(saveDir);
					// 输出临时下载文件
					File tmpFile = new File(tmpPath);
					FileOutputStream fos = new FileOutputStream(tmpFile);
					URL url = new URL(AppConfig.resolveUrl(apkUrl));
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int httpResponseCode = conn.getResponseCode();
					// Only 200 reaches the read loop; 404 gets its own message and every other
					// status becomes message 4.
					if (HttpURLConnection.HTTP_NOT_FOUND == httpResponseCode) {
						handler.sendEmptyMessage(3);
					} else {
						if (HttpURLConnection.HTTP_OK == httpResponseCode) {
							int fileSize = conn.getContentLength();
							InputStream is = conn.getInputStream();
							int count = 0;
							// Sizes are shown in megabytes: 2,097,152 bytes divided by 1024*1024
							// formats as "2.00MB".
							float size = 1024.0F * 1024;
							byte buf[] = new byte[1024];
							int numread;
							DecimalFormat df = new DecimalFormat("0.00");
							totalSizeText = df.format(fileSize / (size)) + "MB";
							// Reads 1 KB chunks and posts a progress message after each one. The
							// loop ends when read returns a non-positive count or when cancelled
							// is set; a cancel leaves the .tmp file in place.
							do {
								numread = is.read(buf);
								count += numread;
								downloadedSizeText = df.format(count / (size))
										+ "MB";
								progressPercent = (int) (((float) count / fileSize) * 100);
								// 更新进度
								handler.sendEmptyMessage(1);
								// Only a successful rename records the version in the local apk
								// log with the ON flag and sends message 2.
								if (numread <= 0) {
									// 下载完成,重命名临时文件
									if (tmpFile.renameTo(apkFile)) {
										// 下载成功添加到下载表
										AppApkMgrLog log = new AppApkMgrLog();
										log.setAppId(versionInfo.getAppId());
										log.setVersionName(versionInfo
												.getVersionName());
										log.setAppMgrStatus(BaseConstants.OptionFlags.OPTION_ON);
										AppContext.appDatabase.saveApkMgrLog(log);
										// 通知安装
										handler.sendEmptyMessage(2);
									}
									break;
								}
								fos.write(buf, 0, numread);
							} while (!cancelled);// 点击取消就停止下载.
							fos.close();
							is.close();
						} else {
							handler.sendEmptyMessage(4);
						}
					}
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Does nothing if the apk is missing. FLAG_ACTIVITY_NEW_TASK is needed because the stored
	 * context may not be an Activity.
	 */
	private void installApk() {
		File apkfile = new File(apkPath);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}

	/**
	 * 删除目录下的所有文件
	 * 
	 * @return 是否含有子目录
	 */

	public static boolean deleteFiles(String dirPath) {
		boolean flag = false;
		File file = new File(dirPath);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Adds a separator only when dirPath lacks one: "/sd/apks/" + "a.apk", but "/sd/apks"
			// + "/" + "a.apk".
			if (dirPath.endsWith(File.separator)) {
				temp = new File(dirPath + tempList[i]);
			} else {
				temp = new File(dirPath + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				deleteFiles(dirPath + "/" + tempList[i]);// 先删除文件夹里面的文件
				flag = true;
			}
		}
		return flag;
	}
}
