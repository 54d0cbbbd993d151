/*
 * Sets up process-wide state when the app starts. In order, it reads the version info, opens the
 * app database, loads the saved server address, registers the battery and connectivity receivers,
 * creates the storage folders, configures the shared image loader and the multi-thread download
 * manager, and starts crash reporting. The static fields (image loader, database, month-stamped
 * paths, thumbnail cache) are shared with the rest of the app, and the ones assigned in onCreate
 * are only ready after it runs. A Handler triggers two uploads, one for sign-in and one for staff
 * position, each built from coordinates cached in preferences plus the current session. Alarm
 * helpers schedule or cancel a repeating flow-count broadcast, and the uncaught-exception callback
 * clears notifications and activities before relaunching the splash screen.
 */
package com.welvitor.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.LocationClient;
import com.commonsware.cwac.cache.BaseCache;
import com.commonsware.cwac.cache.DrawableCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.welvitor.app.app_download.multithreaddownload.DownloadConfiguration;
import com.welvitor.app.app_download.multithreaddownload.DownloadManager;
import com.welvitor.app.database.AppDatabase2;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.AppStaffSignin;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.AppConfig;
import com.welvitor.app.common.HttpClientImageDownloader;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.receiver.base.BatteryBroadcastReceiver;
import com.welvitor.app.receiver.base.NetworkBroadcastReceiver;
import com.welvitor.app.ui.base.callbacks.CallbackBus;
import com.welvitor.app.ui.base.callbacks.ImageTag;
import com.welvitor.app_hn.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用Context
 */
public class AppContext extends Application implements
		Thread.UncaughtExceptionHandler {

	/**
	 * Log tag used by every log call here; it equals the simple class name "AppContext".
	 */
	private static final String TAG = AppContext.class.getSimpleName();

	/**
	 * 图片下载器
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 通知栏广播
	 */
	public static String notifyBroadcastAction = "com.welvitor.broadcast.NOTIFY_BROADCAST";

	private Hashtable<String, Object> valueStore = new Hashtable<String, Object>();

	/**
	 * 应用数据库
	 */
	public static AppDatabase2 appDatabase;

	/**
	 * Filled from the package manager in onCreate. They hold 0 and null until then, and -1 or an
	 * empty name if the package lookup fails.
	 */
	public static int appVersionCode;
	public static String appVersionName;
	public static String extraInfo;
	/**
	 * Read by the upload methods and stopLocation. The uploads guard against null, while
	 * stopLocation relies on its try/catch.
	 */
	public LocationClient locationClient;// 百度SDK 定位对像
	// 定位进程
	private Timer locationTimer = null;
	/**
	 * Both timer references are nulled by clearLocationTimer after the timer is cancelled, so a
	 * fresh Timer and TimerTask must be built before locating can run again.
	 */
	private TimerTask locationTimerTask = null;
	// 标志位
	private boolean locationTimerRunning = false;
	/**
	 * Cleared by stopLocation only after the client stops without throwing. The interval that
	 * follows, 1000*60*5, is 300000 ms, five minutes.
	 */
	private boolean locating = false;
	// 定位事件间隔,毫秒 *5
	private int locationInterval = 1000 * 60 * 5;

	private static Map<Object, Object> sharedMap = new HashMap<Object, Object>();

	/**
	 * Handed to imageCache below as its callback bus.
	 */
	private static final CallbackBus imageCacheBus = new CallbackBus();
	/**
	 * Same folder that initDirsOnSD creates when external storage is mounted; the thumbnail cache
	 * stores its files here.
	 */
	private static final File cacheDir = new File(
			BaseConstants.StoragePaths.cachesDir);
	/**
	 * 缩略图缓存容器
	 */
	public static final DrawableCache<CallbackBus, ImageTag> imageCache = new DrawableCache<CallbackBus, ImageTag>(
			cacheDir, new NoFileFilter(), 200, imageCacheBus);

	/**
	 * Expiry policy for imageCache. isExpired returns false for every file, so cached thumbnails
	 * are never discarded for age.
	 */
	public static class NoFileFilter implements BaseCache.ExpiryCheck {

		@Override
		public boolean isExpired(File file) {
			return (false);
		}
	}

	private static int connectTimeout = 10000;

	/**
	 * Formatted once, when the class loads, with the pattern yyyy/MM/ (four-digit year, slash,
	 * two-digit month, slash). Every month path below appends it, so a process left running past a
	 * month's end keeps using the earlier month's folders.
	 */
	public static final String monthStamp = new SimpleDateFormat("yyyy/MM/")
			.format(new Date());

	/**
	 * 当月原始图片存储路径
	 */
	public static final String dataMonthDir = BaseConstants.StoragePaths.imagesDir
			+ monthStamp;
	/**
	 * 当月下载文件存储路径
	 */
	public static final String downloadMonthDir = BaseConstants.StoragePaths.photosDir
			+ monthStamp;

	/**
	 * 当月缩放图片存储路径
	 */
	public static final String imageMonthDir = BaseConstants.StoragePaths.thumbnailsDir
			+ monthStamp;

	/**
	 * 缩放后的方形图片存储路径
	 */
	public static final String squareMonthDir = BaseConstants.StoragePaths.thumbnailsDir
			+ monthStamp + "square/";

	/**
	 * Version fields, the database and the server address are set before super.onCreate and before
	 * the receivers are registered, so anything those trigger already sees them. registerReceivers
	 * also creates folders and configures imageLoader, which must happen before any screen
	 * displays an image.
	 */
	@Override
	public void onCreate() {
		appVersionName = getVersionName();
		appVersionCode = getVersionCode();

		appDatabase = new AppDatabase2(this);
		// Loads the server address from the private "server_config" preferences into a static
		// config field, falling back to an empty string when nothing was saved.
		AppConfig.serverAddress = getSharedPreferences("server_config", MODE_PRIVATE).getString("serverAddress", "");
		super.onCreate();
		registerReceivers();

		// 初始化多线程下载管理器
		initDownloadManager();
		// 腾讯bug管理 sdk
		CrashReport.initCrashReport(getApplicationContext(),"YOUR_BUGLY_APP_ID", true);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

	}

	/**
	 * 初始化多线程下载管理器
	 */
	private void initDownloadManager() {
		// 创建下载配置
		DownloadConfiguration config = new DownloadConfiguration();
		// 设置同时执行的下载线程
		config.setThreadNum(10);
		// 设置重连次数
		config.setRetryCount(3);
		
		// Passes the application context so the singleton never holds an activity; the
		// configuration above allows ten concurrent threads and three retries.
		DownloadManager.getInstance().init(getApplicationContext(), config);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Besides registering the two receivers, this also creates the storage folders and initialises
	 * the image loader, so onCreate depends on it for both.
	 */
	private void registerReceivers() {
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
		// state right after registering.
		registerReceiver(new BatteryBroadcastReceiver(), new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(new NetworkBroadcastReceiver(), new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		initDirsOnSD();

		// ImageLoader configuration
		initImageLoader();
	}

	/**
	 * First looks up any PendingIntent already made for this action with request code 0 and
	 * cancels it, then creates one and registers both a one-shot alarm and a repeating alarm on
	 * it. The repeat interval is 1000*60*10 = 600000 ms, ten minutes.
	 */
	public void scheduleFlowCountCheck() {
		// Locate the desired service
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Construct the flow count check intent
		Intent checkFlowCount = new Intent("com.welvitor.app.checkFlowCount");
		// Look up an already scheduled PendingIntent
		PendingIntent pendingCancelIntent = PendingIntent.getBroadcast(this, 0,
				checkFlowCount, PendingIntent.FLAG_NO_CREATE);
		// With FLAG_NO_CREATE the lookup returns null when no matching intent exists, so the
		// cancel runs only when one was created earlier.
		if (pendingCancelIntent != null) {
			alarmManager.cancel(pendingCancelIntent);
		}
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				checkFlowCount, 0);
		// 第一次触发
		alarmManager.set(AlarmManager.RTC_WAKEUP, 1000 * 60,
				pendingIntent);
		// 以后10分钟更新一次
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				1000 * 60,
				1000 * 60 * 10, pendingIntent);
	}

	/**
	 * Must use the same action and request code 0 as scheduleFlowCountCheck, because the
	 * PendingIntent lookup only matches when both agree. Does nothing when no such intent exists.
	 */
	public void cancelFlowCountCheck() {
		// Locate the desired service
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Construct the flow count check intent
		Intent checkFlowCount = new Intent("com.welvitor.app.checkFlowCount");
		// Look up an already scheduled PendingIntent
		PendingIntent pendingCancelIntent = PendingIntent.getBroadcast(this, 0,
				checkFlowCount, PendingIntent.FLAG_NO_CREATE);
		if (pendingCancelIntent != null) {
			alarmManager.cancel(pendingCancelIntent);
		}
	}

	/**
	 * 初始化文件存储
	 */
	private void initDirsOnSD() {
		Log.d(TAG, "Call initDirOnSD() method. ");
		String state = Environment.getExternalStorageState();
		// Runs only when external storage is mounted; otherwise the method returns without
		// creating any folder.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			final File thumbs = new File(BaseConstants.StoragePaths.thumbnailsDir);
			final File cachesFolder = new File(BaseConstants.StoragePaths.cachesDir);
			final File dataDir = new File(BaseConstants.StoragePaths.imagesDir);
			final File logsDir = new File(BaseConstants.StoragePaths.logsDir);
			final File photosDir = new File(BaseConstants.StoragePaths.photosDir);
			final File uploadsTmpDir = new File(BaseConstants.StoragePaths.uploadsTmpDir);
			final File archivedDir = new File(BaseConstants.StoragePaths.archivedDir);
			// status is reused by each block only to pick the log message. A failed mkdirs is
			// logged, and the next folder is still attempted.
			boolean status = false;

			// thumbnails
			if (!thumbs.exists()) {
				// mkdirs also creates any missing parent folders. Existing folders are only
				// logged, never recreated.
				status = thumbs.mkdirs();
				Log.d(TAG, status ? thumbs.getAbsolutePath() + "创建成功"
						: thumbs.getAbsolutePath() + "创建失败");
			} else {
				Log.d(TAG, thumbs.getAbsolutePath() + "已创建");
			}

			// cache
			if (!cachesFolder.exists()) {
				status = cachesFolder.mkdirs();
				Log.d(TAG,
						status ? cachesFolder.getAbsolutePath() + "创建成功"
								: cachesFolder.getAbsolutePath() + "创建失败");
			} else {
				Log.d(TAG, cachesFolder.getAbsolutePath() + "已创建");
			}

			// dataDir
			if (!dataDir.exists()) {
				status = dataDir.mkdirs();
				Log.d(TAG,
						status ? dataDir.getAbsolutePath() + "创建成功"
								: dataDir.getAbsolutePath() + "创建失败");
			} else {
				Log.d(TAG, dataDir.getAbsolutePath() + "已创建");
			}

			// logsDir
			if (!logsDir.exists()) {
				status = logsDir.mkdirs();
				Log.d(TAG,
						status ? logsDir.getAbsolutePath() + "创建成功"
								: logsDir.getAbsolutePath() + "创建失败");
			} else {
				Log.d(TAG, logsDir.getAbsolutePath() + "已创建");
			}
			
			// photosDir
			if (!photosDir.exists()) {
				status = photosDir.mkdirs();
				Log.d(TAG,
						status ? photosDir.getAbsolutePath() + "创建成功"
								: photosDir.getAbsolutePath() + "创建失败");
			} else {
				Log.d(TAG, photosDir.getAbsolutePath() + "已创建");
			}
			
			// uploadsTmp
			if (!uploadsTmpDir.exists()) {
				status = uploadsTmpDir.mkdirs();
				Log.d(TAG,
						status ? uploadsTmpDir.getAbsolutePath() + "创建成功"
								: uploadsTmpDir.getAbsolutePath() + "创建失败");
			} else {
				Log.d(TAG, uploadsTmpDir.getAbsolutePath() + "已创建");
			}
			
			// archived
			if (!archivedDir.exists()) {
				status = archivedDir.mkdirs();
				Log.d(TAG,
						status ? archivedDir.getAbsolutePath() + "创建成功"
								: archivedDir.getAbsolutePath() + "创建失败");
			} else {
				Log.d(TAG, archivedDir.getAbsolutePath() + "已创建");
			}
			
			// photosDir(当月)
			final File downloadDir = new File(downloadMonthDir);
			// Month folders are handled after their base folders, though mkdirs would create the
			// base path too.
			if (!downloadDir.exists()) {
				status = downloadDir.mkdirs();
				Log.d(TAG,
						status ? downloadDir.getAbsolutePath() + "创建成功"
								: downloadDir.getAbsolutePath() + "创建失败");
			} else {
				Log.d(TAG, downloadDir.getAbsolutePath() + "已创建");
			}

			// imagesDir(当月)
			final File dataMonthFolder = new File(dataMonthDir);
			if (!dataMonthFolder.exists()) {
				status = dataMonthFolder.mkdirs();
				Log.d(TAG,
						status ? dataMonthFolder.getAbsolutePath() + "创建成功"
								: dataMonthFolder.getAbsolutePath() + "创建失败");
			} else {
				Log.d(TAG, dataMonthFolder.getAbsolutePath() + "已创建");
			}
			// thumbnailsDir(当月)
			final File thumbsDir = new File(imageMonthDir);
			if (!thumbsDir.exists()) {
				status = thumbsDir.mkdirs();
				Log.d(TAG,
						status ? thumbsDir.getAbsolutePath() + "创建成功"
								: thumbsDir.getAbsolutePath() + "创建失败");
			} else {
				Log.d(TAG, thumbsDir.getAbsolutePath() + "已创建");
			}
			// squareDir(当月)
			final File squareDir = new File(squareMonthDir);
			// squareMonthDir is a "square/" subfolder inside imageMonthDir, so this runs after the
			// thumbnail month folder has been handled.
			if (!squareDir.exists()) {
				status = squareDir.mkdirs();
				Log.d(TAG,
						status ? squareDir.getAbsolutePath() + "创建成功"
								: squareDir.getAbsolutePath() + "创建失败");
			} else {
				Log.d(TAG, squareDir.getAbsolutePath() + "已创建");
			}
		}
	}

	/**
	 * 获取应用版本名
	 */
	private String getVersionName() {
		PackageManager packageManager = getPackageManager();
		// Stays an empty string if getPackageInfo throws NameNotFoundException, which is
		// swallowed.
		String versionName = "";
		try {
			versionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionName;
	}

	/**
	 * 获取应用版本号
	 */
	private int getVersionCode() {
		PackageManager packageManager = getPackageManager();
		// -1 marks a failed lookup, since the exception is swallowed.
		int versionCode = -1;
		try {
			versionCode = packageManager.getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionCode;
	}

	/**
	 * Returns the field as is, which may be null.
	 */
	public LocationClient getLocationClient() {
		return locationClient;
	}

	/*************************************************************************
	 * 定位功能
	 *************************************************************************/
	/**
	 * @Description 停止 定期定位
	 * @return void
	 */
	public void stopLocationTimer() {
		// The order is stop the client, cancel the timer, drop both references, then clear the
		// flag. Any exception, such as a null locationTimer while the flag is still set, is caught
		// and logged, leaving the flag unchanged.
		try {
			// 停止定时器
			if (locationTimerRunning) {
				stopLocation();
				locationTimer.cancel();
				clearLocationTimer();
				Log.i(TAG, " 关闭了定位定时器线程 ");
				locationTimerRunning = false;
			} else {
				Log.i(TAG, " 已经关闭了定位定时器线程 ");
			}
		} catch (Exception e) {
			Log.i(TAG, "关闭定位定时器线程异常: " + e.toString());
		}
	}

	/**
	 * @Description 停止 定位
	 * @return void
	 */
	private void stopLocation() {
		try {
			// If stop throws, locating keeps its old value, because it is only cleared after a
			// successful stop.
			locationClient.stop();
			locating = false;
		} catch (Exception e) {
			Log.i(TAG, "结束定位异常" + e.toString());
		}

	}

	/**
	 * @Description 清除上次操作
	 * @return void
	 */
	private void clearLocationTimer() {
		locationTimer = null;
		locationTimerTask = null;
	}

	/**
	 * Every message, whatever its what code, triggers both uploads in order: sign-in first, then
	 * staff position. The no-argument Handler binds to the looper of the thread constructing the
	 * application, the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			uploadSigninLocation();
			uploadStaffLocation();
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts a sign-in record built from cached coordinates and the current session to the staff
	 * sign-in endpoint. The server reply only passes through the login check.
	 */
	public void uploadSigninLocation() {
		Log.d(TAG, "百度定位服务是否启动: "
				+ (locationClient != null && locationClient.isStarted() ? "是" : "否"));
		// requestLocation only asks the client for a new fix; this method does not wait for it.
		// The coordinates read below are whatever was last saved under the "uploadlocation"
		// preferences.
		if (locationClient != null && locationClient.isStarted()) {
			Log.d(TAG, "发起百度定位请求");
			locationClient.requestLocation();
		}
		final SharedPreferences shared = getApplicationContext()
				.getSharedPreferences("uploadlocation", Context.MODE_PRIVATE);
		// Missing keys default to "0", so with nothing stored, longitude and latitude are 0.0 and
		// are sent as the string "0.0". A stored value that is not a number makes parseDouble
		// throw NumberFormatException out of the method.
		final double longitude = Double.parseDouble(shared.getString(
				"Location_longitude", "0")); // 经度
		final double latitude = Double.parseDouble(shared.getString(
				"Location_latitude", "0")); // 纬度
		final String locationAddress = shared.getString("Location_address",
				""); // 位置信息
		// Without a SessionManager instance, nothing is built or sent.
		if (SessionManager.getInstance() != null) {
			AQuery aq = new AQuery(this);
			Map<String, Object> params;
			String url = "http://203.0.113.10:8080/MOBILE/api/client/staff/signin";
			final AppStaffSignin appStaffSignin = new AppStaffSignin();
			try {
				appStaffSignin.setLongitude(longitude + "");
				appStaffSignin.setLatitude(latitude + "");
				appStaffSignin.setSigninAddr(locationAddress);
				// Status, sign-in type and coordinate type are constants. Only the coordinates,
				// address and staff fields vary between calls.
				appStaffSignin.setSigninStatus(1);
				appStaffSignin.setSigninType(0);
				appStaffSignin.setCroodsType(1);
				appStaffSignin.setCroodsName("BMAP");
				appStaffSignin.setStaffId(SessionManager.getInstance()
						.getStaffId());
				appStaffSignin.setStaffName(SessionManager.getInstance()
						.getStaffName());
				appStaffSignin.setUsername(SessionManager.getInstance()
						.getUsername());
				// Only JSONException is caught below, so a missing current job or any other
				// runtime error here ends the method with that exception.
				appStaffSignin.setJobId(SessionManager.getInstance()
						.getCurrentJob().getJobId());
				// Builds the signed request parameters from the URL and the bean. A JSONException
				// prints the trace and abandons this upload.
				params = RequestBuilder.createSignedParams(url,
						appStaffSignin);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}

			// Sent asynchronously. The reply goes through LoginCheckCallback with a ResultHandler
			// whose success and error hooks are empty, so beyond the login check the result is
			// ignored.
			aq.ajax(url, params, JSONObject.class, new JsonAjaxCallback() {
				@Override
				public void callback(String url, Object json, AjaxStatus status) {
					handleCallback(url, (JSONObject) json, status);
				}

				public void handleCallback(String url, JSONObject json,
						AjaxStatus status) {
					ResultHandler resultHandler = new ResultHandler(AppContext.this) {
						@Override
						protected void onSuccess(JSONObject json)
								throws Exception {

						}

						@Override
						protected void onResultError(int errorCode,
								String message) {

						}
					};
					new LoginCheckCallback(AppContext.this).handleResponse(
							url,
							json,
							status,
							resultHandler);
				}
			});
		}
	}
	/**
	 * Same flow as uploadSigninLocation but with a hand-built JSON body to the staff location
	 * endpoint. No address is sent, and no job id is needed.
	 */
	public void uploadStaffLocation() {
		Log.d(TAG, "百度定位服务是否启动: "+ (locationClient != null && locationClient.isStarted() ? "是" : "否"));
		if (locationClient != null && locationClient.isStarted()) {
			Log.d(TAG, "发起百度定位请求");
			locationClient.requestLocation();
		}
		final SharedPreferences shared = getApplicationContext().getSharedPreferences("uploadlocation", Context.MODE_PRIVATE);
		final double longitude = Double.parseDouble(shared.getString("Location_longitude", "0"));// 经度
		final double latitude = Double.parseDouble(shared.getString("Location_latitude", "0"));// 纬度
		if (SessionManager.getInstance() != null) {
			AQuery aq = new AQuery(this);
			Map<String, Object> params;
			JSONObject locationJson = new JSONObject();
			String url = "http://203.0.113.10:8080/MOBILE/api/client/staff/location";
			try {
				// PositionX carries the latitude and PositionY the longitude. For example, a
				// stored latitude "30.5" and longitude "114.3" are sent as PositionX "30.5" and
				// PositionY "114.3".
				locationJson.put("PositionX", latitude+"");
				locationJson.put("PositionY",longitude+"");
				locationJson.put("StaffId",SessionManager.getInstance().getStaffId());
				locationJson.put("StaffName",SessionManager.getInstance().getStaffName());
				locationJson.put("PType","BMAP");
				// As in the sign-in upload, a JSONException while building the body or signing
				// abandons the request after printing the trace.
				params = RequestBuilder.createSignedParams(url,locationJson);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}

			aq.ajax(url, params, JSONObject.class, new JsonAjaxCallback() {
				@Override
				public void callback(String url, Object json, AjaxStatus status) {
					handleCallback(url, (JSONObject) json, status);
				}

				public void handleCallback(String url, JSONObject json,
						AjaxStatus status) {
					ResultHandler resultHandler = new ResultHandler(AppContext.this) {
						@Override
						protected void onSuccess(JSONObject json)
								throws Exception {

						}

						@Override
						protected void onResultError(int errorCode,
								String message) {

						}
					};
					new LoginCheckCallback(AppContext.this).handleResponse(
							url,
							json,
							status,
							resultHandler);
				}
			});
		}
	}
	/**
	 * Unlike the upload methods, this does not check SessionManager.getInstance() for null, so
	 * callers need a session manager to exist.
	 */
	public Session getSession() {
		return SessionManager.getInstance().getSession();
	}

	/**
	 * 自定义异常处理:重新启动应用
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// 取消所有通知
		NotificationManager notification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Guards against getSystemService returning null before cancelling every notification this
		// app posted.
		if (notification != null) {
			notification.cancelAll();
		}

		// 结束所有Activity
		AppManager.getInstance().finishAllActivities();

		// 重新启动应用
		Intent intent = new Intent();
		// Targets the splash activity explicitly with the MAIN action and LAUNCHER category, as a
		// home-screen launch would. The "com.welvitor.daemon" extra set to true marks the launch
		// as coming from this handler.
		intent.setComponent(new ComponentName(getPackageName(),
				"com.welvitor.app.AppSplash"));
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.putExtra("com.welvitor.daemon", true);
		// NEW_TASK is required when starting an activity from a non-activity context such as the
		// application; CLEAR_TOP clears any activities above an existing splash instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	/**
	 * Builds an Apache HttpClient for image downloads and installs it, with the display defaults,
	 * into the static imageLoader. Must run before any image is requested.
	 */
	private void initImageLoader() {
		BasicHttpParams params = new BasicHttpParams();
		// 关闭陈旧连接检查
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// 超时链接 10秒
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		// 超时Socket 10秒
		HttpConnectionParams.setSoTimeout(params, 10000);
		// 缓存大小 8K
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		// 设置不允许重定向
		HttpClientParams.setRedirecting(params, false);
		// 设置用户浏览器标识
		HttpProtocolParams.setUserAgent(params, "some_randome_user_agent");
		// Maps http to plain sockets on port 80 and https to the default SSL factory on 443.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// A thread-safe connection manager lets the loader's worker threads share one
		// DefaultHttpClient. The configuration that follows shows work_list_ico while loading,
		// caches in memory and on disk with MD5-hashed file names, caps the disk cache at
		// 50*1024*1024 = 52428800 bytes, uses a weak memory cache the garbage collector can empty,
		// and loads last-requested images first (LIFO).
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
				params, schemeRegistry);

		// ImageLoader configuration set
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(
						new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.work_list_ico)
								.cacheInMemory(true)
								.cacheOnDisk(true)
								.considerExifParams(true)
								.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
								.build()
				)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.imageDownloader(
						new HttpClientImageDownloader(this, new DefaultHttpClient(
								manager, params)))
				.build();
		// 全局初始化此配置
		imageLoader.init(config);
	}
}
