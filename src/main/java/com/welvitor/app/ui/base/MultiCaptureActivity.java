/*
 * Lets the user take several photos in a row with the system camera and shows them in a grid. Each
 * shot is written to a millisecond-named file under AppContext.downloadMonthDir. When the shot
 * comes back, a worker thread writes scaled copies under imageMonthDir and squareMonthDir. A
 * main-thread Handler then adds an AppUploadPhoto record to the grid's adapter. The pending file
 * name survives activity recreation through the instance state, because the camera app may run
 * while this activity is destroyed. All photos from one onCreate share a batch number built from
 * the time and the staff id.
 */
package com.welvitor.app.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.welvitor.app.AppContext;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.adapter.base.PhotoAdapter;
import com.welvitor.app.bean.base.AppUploadPhoto;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.BitmapUtil;
import com.welvitor.app.util.DateUtils;
import com.welvitor.app_hn.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 工单拍照Activity
 */
public class MultiCaptureActivity extends BaseActivity {
	

	/**
	 * Backs the grid; onCreate creates it with a new empty list, so photos shown before a
	 * recreation are not restored.
	 */
	private PhotoAdapter adapter = null;
	private GridView photoGrid = null;
	/**
	 * Set by openCamera before the camera starts and read by onActivityResult, which has no other
	 * way to know the file the camera wrote.
	 */
	private String photoFileName; // 相片文件名
	/**
	 * Built once per onCreate and stamped on every photo captured in this instance.
	 */
	private String batchNo = null; // 相片批次号
	private Long photoOwnerId = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_capture);
		// Only the pending file name is restored; without it a result arriving after recreation
		// would refer to a null name.
		if (savedInstanceState != null) {
			photoFileName = savedInstanceState.getString("photoFileName");
		}

		photoOwnerId = SessionManager.getInstance().getStaffId();
		batchNo = createBatchNo(photoOwnerId);
		ArrayList<AppUploadPhoto> photos = new ArrayList<AppUploadPhoto>();
		adapter = new PhotoAdapter(this, photos);
		
		initGridView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoFileName", photoFileName);
	}

	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
			// Item ids Menu.FIRST to Menu.FIRST + 3 must match the cases in onOptionsItemSelected;
			// the order values 1 to 4 fix their display order.
			menu.add(0, Menu.FIRST, 1, R.string.discard)
					.setIcon(R.drawable.content_discard)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.add(0, Menu.FIRST + 1, 2, R.string.operate)
					.setIcon(R.drawable.content_edit)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, Menu.FIRST + 2, 3, R.string.confirm)
				.setIcon(R.drawable.content_save)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		menu.add(0, Menu.FIRST + 3, 4, R.string.taking_photos)
		.setIcon(R.drawable.device_access_camera)
		.setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case Menu.FIRST:
			// discard
			result = handleDiscard(item);
			break;
		case Menu.FIRST + 1:
			// edit
			break;
		case Menu.FIRST + 2:
			// confirm
			break;
		case Menu.FIRST + 3:
			result = openCamera(item);
			break;
		default:
			// Ids not created here, such as the home button, fall through to BaseActivity.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	private boolean handleDiscard(MenuItem item) {
		return true;
	}

	
	/**
	 * 调用系统照像功能
	 */
	private boolean openCamera(MenuItem item) {
		// 调用系统的摄像头
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The output file lives on external storage, so the camera is not started without it;
			// returning false reports the item as unhandled.
			Resources res = this.getResources();
			Dialog dialog = new DialogFactory().createConfirmDialog(MultiCaptureActivity.this, "提示",
					res.getString(R.string.unable_to_open_camera_and_check_sdcard),
					"确定");
			dialog.show();
			return false;
		}
		// The same name is used for the full image, thumbnail and square copy in three
		// directories, e.g. 1400000000123.jpg in each; two captures in the same millisecond would
		// share a name.
		photoFileName = System.currentTimeMillis() + ".jpg"; 
		Log.d("MultiCaptureActivity", "新建相片文件名: " + photoFileName);
		// downloadMonthDir is joined by plain concatenation, so it has to end with a path
		// separator.
		Uri outputUri = Uri.fromFile(new File(AppContext.downloadMonthDir + photoFileName));
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
        // With EXTRA_OUTPUT the camera writes the full-size image to this file, which is why
        // onActivityResult reads the file and ignores the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);  
        // 1001 is the request code that onActivityResult accepts.
        this.startActivityForResult(intent, 1001); 
        
		return true;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// This check runs before the request code is tested, so any result arriving while storage
		// is unmounted shows the save dialog.
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			Resources res = this.getResources();
			Dialog dialog = new DialogFactory().createConfirmDialog(this, "提示",
					res.getString(R.string.unable_to_save_photo_and_check_sdcard),
					"确定");
			dialog.show();
			return;
		}

		if (requestCode != 1001) {
			return;
		}

		if (Activity.RESULT_OK == resultCode) {
			// Copies the field into a final local so the thread and handler keep this capture's
			// name even if another capture starts first.
			final String capturedFileName = photoFileName;
			// Created on the main thread, so handleMessage runs there and may touch the adapter;
			// what 1 means the scaled copies were written and obj holds the thumbnail path, what 0
			// means they failed.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1 && msg.obj != null) { // 成功状态
						AppUploadPhoto photo = new AppUploadPhoto();
						
						photo.setPhotoMgrStatus(BaseConstants.PhotoMgrStatus.CAPTURED);
						photo.setBuildTime(DateUtils.getCurrentTime());
						photo.setPhotoName(capturedFileName);
						photo.setPhotoPath(AppContext.downloadMonthDir
								+ capturedFileName);
						photo.setThumbnailPath(AppContext.imageMonthDir
								+ capturedFileName);
						photo.setBatchNo(batchNo);
						photo.setPhotoOwner(photoOwnerId);
						photo.setPhotoOwnerType(BaseConstants.PhotoOwnerType.STAFF);

						adapter.addPhoto(photo);
					} else if (msg.what == 0) {
						// Handle save thumbnail failure here
						Resources res = getResources();
						Dialog dialog = new DialogFactory()
								.createConfirmDialog(
										MultiCaptureActivity.this,
										"提示",
										res.getString(R.string.cannot_save_thumbnail),
										"确定");
						dialog.show();
					}
				}
			};

			// Decoding and rescaling a full camera image is slow, so it runs off the main thread
			// and reports back only through the handler.
			new Thread() {
				public void run() {
					String smallImgPath = null;
					try {
						String largeImgPath = AppContext.downloadMonthDir + capturedFileName;
						smallImgPath = AppContext.imageMonthDir + capturedFileName;
						String squareImgPath = AppContext.squareMonthDir + capturedFileName;

						Log.i("MultiCaptureActivity","largeImgPath==>"+largeImgPath);
						Log.i("MultiCaptureActivity","thumbnailImgPath==>"
								+smallImgPath);

						// The values 400 and 100 are interpreted by BitmapUtil; only an
						// IOException from it leads to the failure message, and other exceptions
						// end the thread with no message.
						BitmapUtil.saveScaledImages(MultiCaptureActivity.this, largeImgPath, smallImgPath, squareImgPath,
								400,
								100);

						Message msg = new Message();
						msg.what = 1;
						msg.obj = smallImgPath;
						handler.sendMessage(msg);
					} catch (IOException ioe) {
						ioe.printStackTrace();

						Message msg = new Message();
						msg.what = 0;
						msg.obj = null;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}
	
	private void initGridView() {
		photoGrid = (GridView) this.findViewById(R.id.image_gallery_view);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Previews the full-size file rather than the thumbnail.
				String path = adapter.getPhoto(position).getPhotoPath();
				ToastHelper.previewImage(MultiCaptureActivity.this, path);
			}
		});
		photoGrid.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Returning false leaves long clicks unconsumed.
				return false;
			}
		});
		photoGrid.setAdapter(this.adapter);
	}

	/**
	 * Gives the 14-digit yyyyMMddHHmmss local time followed by the staff id's digits; for example,
	 * id 42 gives the timestamp with "42" appended.
	 */
	private static String createBatchNo(Long photoOwnerId) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		return fmt.format(new Date()) + photoOwnerId;
	}
	

}
