/*
 * Exercises the device-facing parts of the app under Robolectric: traffic counting, broadcast
 * receivers, camera and gallery screens, web-view screens and barcode scanning. Each test feeds
 * the app what a device would supply, such as shadowed traffic counters, broadcast intents, a
 * camera result or a preview frame. It then checks what a screen shows, what was stored or logged,
 * or the result a screen returns. main() is overridden so external storage reads as mounted before
 * any test starts the app. MediaScanner is registered under the media store authority so the multi
 * capture screen gets a file address for its photos.
 */
package com.welvitor.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.AppTestSupport;
import com.welvitor.app.bean.base.AppIntegrApp;
import com.welvitor.app.ui.base.BrowserActivity;
import com.welvitor.app.ui.base.BuiltInWebActivity;
import com.welvitor.app.ui.base.FlowCountActivity;
import com.welvitor.app.ui.base.ImagePreviewActivity;
import com.welvitor.app.ui.base.MultiCaptureActivity;
import com.welvitor.app.ui.base.MyCameraActivity;
import com.welvitor.app.ui.base.ReportWebActivity;
import com.welvitor.app.ui.stat.ConstructionCountActivity;
import com.welvitor.app.ui.stat.UserCountActivity;
import com.welvitor.app_hn.R;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welvitor.app.ui.base.BarcodeResultActivity;
import com.welvitor.app.ui.base.FlowOverUsedActivity;
import com.welvitor.app.ui.base.MyCaptureActivity;
import com.welvitor.app.ui.base.WeatherForcastActivity;
import com.welvitor.app.ui.base.zxing.image.CameraManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTrafficStats;

/** Traffic count and the receivers, camera photos, and the screens that show web pages. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest extends AppTestSupport {

	@Override
	protected Activity main() throws Exception {
		// This is set before super.main() so the app sees mounted storage from its first step;
		// setting it afterwards would come too late for anything done at start-up.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		return super.main();
	}

	private static String firstText(Activity screen) {
		// Walks down first children from the content view until it reaches a TextView; every
		// non-text view on the way must be a ViewGroup with at least one child.
		android.view.View view = ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		while (!(view instanceof TextView)) {
			view = ((android.view.ViewGroup) view).getChildAt(0);
		}
		return ((TextView) view).getText().toString();
	}

	private void broadcast(Intent intent) {
		// sendBroadcast only queues delivery, so the main looper is idled to run registered
		// receivers before the test asserts.
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands a package broadcast to the receiver that the manifest declares for it, as the system does. */
	private void packageBroadcast(Intent intent) throws Exception {
		// Each receiver class the package manager resolves for the intent is created through its
		// no-argument constructor and called directly; with no match, nothing runs.
		for (android.content.pm.ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((android.content.BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor()
					.newInstance()).onReceive(context, intent);
		}
	}

	@Test
	public void flowCountShowsTheRecordedTrafficAndWarnsWhenTheMonthRunsLow() throws Exception {
		// 3 MiB received plus 1 MiB sent gives 4M used, shown for both the month and the day.
		ShadowTrafficStats.setMobileRxBytes(3 * 1024 * 1024);
		ShadowTrafficStats.setMobileTxBytes(1024 * 1024);
		// This broadcast makes the app record the current counters, which the flow screen then
		// reads.
		broadcast(new Intent("com.welvitor.app.updateFlowCount"));

		FlowCountActivity flow = Robolectric.buildActivity(FlowCountActivity.class,
				openMenu(main(), FlowCountActivity.class.getName())).setup().get();
		assertEquals("4M", ((TextView) flow.findViewById(R.id.textViewFlowCountMonthUsed)).getText().toString());
		assertEquals("4M", ((TextView) flow.findViewById(R.id.textViewFlowCountDayUsed)).getText().toString());
		// With no monthly allowance set, the remaining figure shows 0M.
		assertEquals("0M", ((TextView) flow.findViewById(R.id.textViewFlowCountMonthLeft)).getText().toString());

		flow.findViewById(R.id.buttonFlowSettings).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTextMonthFlow)).setText("8");
		// Entering an allowance of 8 in the dialog gives a total of 8M and 8 − 4 = 4M left.
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals("8M", ((TextView) flow.findViewById(R.id.textViewFlowCountMonthTotal)).getText().toString());
		assertEquals("4M", ((TextView) flow.findViewById(R.id.textViewFlowCountMonthLeft)).getText().toString());

		// the check that AppContext schedules finds less than 5M left and warns
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// Sending the pending intent of the next scheduled alarm runs the check without waiting
		// for its time. Idling then delivers it, and notification id 100 must carry the
		// low-traffic title.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("当前流量不足", shadowOf(shadowOf(nm).getNotification(100)).getContentTitle().toString());
	}

	@Test
	public void receiversDoTheirWorkWhenTheirBroadcastsArrive() throws Exception {
		// no month setting: the flow check warns of nothing
		broadcast(new Intent("com.welvitor.app.checkFlowCount"));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without a month setting, no notification with id 100 may be posted.
		assertNull(shadowOf(nm).getNotification(100));

		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// Level 37 of scale 50 is 37 × 100 / 50 = 74 percent, the figure the battery receiver must
		// log.
		battery.putExtra("level", 37);
		battery.putExtra("scale", 50);
		broadcast(battery);
		assertTrue(ShadowLog.getLogsForTag("BatteryBroadcastReceiver").stream()
				.anyMatch(log -> log.msg.equals("现在的电量是74%。")));

		// the network receiver that AppContext registers keeps the network type, -1 without one
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		broadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		// The default shadow has an active network, so the receiver must copy its type into
		// AppConfig.networkType.
		assertEquals(cm.getActiveNetworkInfo().getType(), com.welvitor.app.common.AppConfig.networkType);
		shadowOf(cm).setActiveNetworkInfo(null);
		broadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		// After the active network is cleared, the same broadcast must store −1.
		assertEquals(-1, com.welvitor.app.common.AppConfig.networkType);

		// removing a recorded integrated app is logged; an unknown package is not
		AppIntegrApp app = new AppIntegrApp();
		app.setAppId(1507L);
		app.setAppName("网络测试");
		app.setVersionCode(3);
		app.setVersionName("1.2");
		app.setAccessPackage("com.welvitor.nettest");
		// The app is saved first so the removal receiver can match the removed package to a
		// recorded app.
		AppContext.appDatabase.saveIntegrApp(app);
		packageBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.welvitor.nettest")));
		packageBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
		// The receiver's log table is read straight from the app's database file by name.
		SQLiteDatabase db = context.openOrCreateDatabase("ebizdb.db", 0, null);
		Cursor logs = db.rawQuery("SELECT APP_ID, PACKAGE_NAME, VERSION_CODE FROM APP_APK_MGR_LOG", null);
		// Only the recorded package leaves a row in APP_APK_MGR_LOG, so there is one row, carrying
		// the recorded app id and package.
		assertEquals(1, logs.getCount());
		logs.moveToFirst();
		assertEquals(1507L, logs.getLong(0));
		assertEquals("com.welvitor.nettest", logs.getString(1));
		logs.close();
	}

	/** The device's media scanner: keeps the file: address of the file it is asked to scan. */
	public static class MediaScanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			// Whatever method is called, the arg is taken as a file path and answered with its
			// file: Uri under EXTRA_STREAM; the other provider methods return null or 0.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded so Robolectric can route calls to it.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void cameraPhotosAreKeptInTheGridAndPreviewed() throws Exception {
		Activity main = main();
		Application application = (Application) context;

		// the single shot screen shows the camera's picture and hands it to the multi capture screen
		MyCameraActivity camera = Robolectric.buildActivity(MyCameraActivity.class,
				openMenu(main, MyCameraActivity.class.getName())).setup().get();
		camera.findViewById(R.id.open_camera_btn).performClick();
		Intent shot = shadowOf(application).getNextStartedActivity();
		// The single-shot screen asks the camera app with ACTION_IMAGE_CAPTURE, and its 40×30
		// thumbnail comes back in the "data" extra.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertTrue(((ImageView) camera.findViewById(R.id.result_iv)).getDrawable() instanceof BitmapDrawable);
		// Receiving the picture makes the screen start another activity. It is resolved through
		// the package manager, so an intent given by action passes as well as one naming the
		// class.
		Intent multi = shadowOf(application).getNextStartedActivity();
		assertEquals(MultiCaptureActivity.class.getName(),
				context.getPackageManager().resolveActivity(multi, 0).activityInfo.name);

		// two photos taken on the multi capture screen, the second previewed; the storage folders are the
		// ones the app's start makes, and the device's media scanner answers for the file: address that the
		// screen hands the camera (the app targets SDK 22)
		for (String dir : new String[] { AppContext.downloadMonthDir, AppContext.imageMonthDir, AppContext.squareMonthDir }) {
			// The month folders are made ahead so that the photo file the screen names can be
			// written.
			new File(dir).mkdirs();
		}
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		MultiCaptureActivity capture = Robolectric.buildActivity(MultiCaptureActivity.class, multi).setup().get();
		GridView grid = (GridView) capture.findViewById(R.id.image_gallery_view);
		String path = null;
		for (int n = 1; n <= 2; n++) {
			// Menu.FIRST + 3 takes a photo, and the screen starts the camera with an EXTRA_OUTPUT
			// file Uri whose path the test writes to.
			shadowOf(capture).clickMenuItem(Menu.FIRST + 3);
			Intent take = shadowOf(application).getNextStartedActivity();
			path = ((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
			// the camera app writes the picture, then answers
			FileOutputStream out = new FileOutputStream(path);
			// An 800×600 JPEG at quality 90 is written where the camera app would write it.
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// The result carries no intent because the screen reads the file it named itself.
			shadowOf(capture).receiveResult(take, Activity.RESULT_OK, null);
			final int count = n;
			// Each shot must add one grid cell, 1 then 2, before the next is taken.
			waitFor(() -> grid.getAdapter().getCount() == count);
			Thread.sleep(2);
		}
		// Cell 1 is the second photo, whose file is still in path, so the preview intent's
		// imagePath must equal it.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent preview = shadowOf(application).getNextStartedActivity();
		assertEquals(path, preview.getStringExtra("imagePath"));
		ImagePreviewActivity shown = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.preview_image_view)).getDrawable()).getBitmap();
		// The 800-pixel-wide photo must come back 200 wide, one quarter, so the preview scales it
		// down when loading.
		assertEquals(200, bitmap.getWidth());
	}

	@Test
	public void webScreensLoadTheirPages() throws Exception {
		Activity main = main();
		UserCountActivity users = Robolectric.buildActivity(UserCountActivity.class,
				openMenu(main, UserCountActivity.class.getName())).setup().get();
		// The statistics screens load fixed pages under server.baseUrl(), so the test server's
		// address must reach the app's base address.
		assertEquals(server.baseUrl() + "/MOBILE/demo/userCount.html",
				shadowOf((WebView) users.findViewById(R.id.userCountWebView)).getLastLoadedUrl());
		ConstructionCountActivity works = Robolectric.buildActivity(ConstructionCountActivity.class,
				openMenu(main, ConstructionCountActivity.class.getName())).setup().get();
		assertEquals(server.baseUrl() + "/MOBILE/demo/constructionCount.html",
				shadowOf((WebView) works.findViewById(R.id.constructionCountWebView)).getLastLoadedUrl());

		// the menu passes the browser no address: it keeps its own; the built-in page loads the menu's
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
				openMenu(main, BrowserActivity.class.getName())).setup().get();
		WebView browserWeb = (WebView) browser.findViewById(R.id.report_web);
		// The browser loads its page after setup, hence the wait before reading the last loaded
		// address.
		waitFor(() -> shadowOf(browserWeb).getLastLoadedUrl() != null);
		assertEquals("http://baidu.com", shadowOf(browserWeb).getLastLoadedUrl());
		BuiltInWebActivity builtIn = Robolectric.buildActivity(BuiltInWebActivity.class,
				openMenu(main, BuiltInWebActivity.class.getName())).setup().get();
		assertEquals(server.baseUrl() + "/MOBILE/demo/constructionCount.html",
				shadowOf((WebView) builtIn.findViewById(R.id.embeded_web)).getLastLoadedUrl());
		ReportWebActivity report = Robolectric.buildActivity(ReportWebActivity.class,
				openMenu(main, ReportWebActivity.class.getName())).setup().get();
		// Only the prefix is checked: the report page's address must start with the server base.
		assertTrue(shadowOf((WebView) report.findViewById(R.id.report_web)).getLastLoadedUrl().startsWith(server.baseUrl()));
	}

	@Test
	public void barcodeScanDecodesTheCamerasFrameAndReturnsTheText() throws Exception {
		// a phone on silent: no beep, only the vibration
		((android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
		MyCaptureActivity scan = Robolectric.buildActivity(MyCaptureActivity.class,
				openMenu(main(), MyCaptureActivity.class.getName())).setup().get();
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		// The fake surface never calls back on its own, so each holder callback is told a surface
		// was created, which lets the scan screen open the camera.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// CameraManager keeps the camera in a private field; reflection reaches it so the shadow
		// can feed preview frames.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.get());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The framing rectangle is where the scanner decodes, so the code must be drawn inside it.
		Rect frame = CameraManager.get().getFramingRectInPreview();

		// a frame without a code is passed over and the next one is asked for
		byte[] yuv = new byte[size.width * size.height * 3 / 2];
		// All bytes set to 255 give a blank, bright frame with no code to find.
		Arrays.fill(yuv, (byte) 255);
		// A clone is passed so the later edits to yuv don't reach the frame already handed over.
		shadowOf(camera).invokePreviewCallback(yuv.clone());
		// The code is encoded at exactly the framing rectangle's size, so each matrix cell maps to
		// one frame pixel.
		BitMatrix code = new QRCodeWriter().encode("GD0731-0001", BarcodeFormat.QR_CODE, frame.width(), frame.height());
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// A dark cell sets the luma byte at row frame.top + y and column frame.left +
					// x. With a 640-wide preview and a frame at top 100, left 50, cell (0,0) lands
					// at 100 × 640 + 50 = 64050. The chroma bytes stay 255.
					yuv[(frame.top + y) * size.width + frame.left + x] = 0;
				}
			}
		}
		// Feeding the frame inside the wait repeats it until the screen finishes, so it doesn't
		// matter which requested frame the decoder takes.
		waitFor(() -> {
			shadowOf(camera).invokePreviewCallback(yuv);
			return scan.isFinishing();
		});
		// The decoded text must come back under the "result" extra with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals("GD0731-0001", shadowOf(scan).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void plainScreensShowTheirLayouts() throws Exception {
		Activity main = main();
		BarcodeResultActivity result = Robolectric.buildActivity(BarcodeResultActivity.class,
				openMenu(main, BarcodeResultActivity.class.getName())).setup().get();
		result.findViewById(R.id.copy_content_btn).performClick();
		// Copying must confirm with already_copy_content in a dialog.
		assertEquals(result.getString(R.string.already_copy_content),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		Activity weather = Robolectric.buildActivity(WeatherForcastActivity.class,
				openMenu(main, WeatherForcastActivity.class.getName())).setup().get();
		// These screens have no logic under test, only a layout whose first text is read.
		assertEquals("天气预报", firstText(weather));
		Activity over = Robolectric.buildActivity(FlowOverUsedActivity.class,
				openMenu(main, FlowOverUsedActivity.class.getName())).setup().get();
		assertEquals("本月流量已超出设定值，请注意控制流量使用", firstText(over));
	}
}
