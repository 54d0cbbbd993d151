/*
 * Lets the user take or pick one photo for a work-order object, previews it as a thumbnail and
 * uploads it, then hands an upload flag back to the calling screen. onCreate reads the intent
 * extras, derives the file-name prefix and shows any photo already stored under the fixed name.
 * The menu starts the camera or a content chooser. onActivityResult compresses the result on a
 * worker thread and posts a message to ActivityHandler, which decodes the thumbnail on the main
 * thread. Upload is allowed only while imagePath is set and the preview is visible, so every path
 * that clears the image hides galleryView.
 */
package com.welvitor.app.ui.workform.revision.workplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.AppContext;
import com.welvitor.app.common.AppConfig;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.util.BitmapUtil;
import com.welvitor.app_hn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 单张照片上传界面
 */
@SuppressWarnings("deprecation")
public class SingleCaptureActivity extends BaseActivity {
	private static final String TAG = "SingleCaptureActivity";
	
	private static final int MENU_ID_OPERATEPIC = 2;
	private static final int MENU_ID_TAKEPHOTO = 3;
	private static final int MENU_ID_UPLOADPIC = 4;

	/**
	 * Request codes that onActivityResult uses to tell a camera result from a chooser result.
	 */
	private static final int ACTIVITY_REQ_TAKE_PICTURE = 1001;
	private static final int ACTIVITY_REQ_PICK_IMAGE = 5;

	/**
	 * Message codes sent from the worker threads in onActivityResult to ActivityHandler.
	 */
	private static final int MSG_HANDLE_THUMBNAIL_SUCCESS = 1;
	private static final int MSG_HANDLE_THUMBNAIL_FAIL = 0;

	private String photoName = null;
	private Long staffId = null;
	private String orderType = null;
	Bitmap thumbnail;
	private Resources resources;
	private String orderId = null;
	private String maintainObjectId = null;
	private String workOrderId = null;
	private TextView pictureCountView = null;
	private ImageView galleryView;
	/**
	 * File-name prefix: "1", "2" or "3" for DEVICE, FINISH or RES, and empty for any other type.
	 */
	String typeCode="";
	/**
	 * Successful uploads in this screen; the progress text shows it plus one over a total of 1,
	 * and cancelling the dialog resets it to 0.
	 */
	private int uploadCount;
	private String photoFileName;
	private Dialog uploadDialog;
	private AjaxCallback<JSONObject> uploadCallback;
	private Uri pictureUri;
	/**
	 * Path of the image to upload; null means there is nothing to send. Worker threads write it
	 * before posting a message, and the handler reads it back.
	 */
	private String imagePath;
	private String picturePath;
	/**
	 * Built during field initialisation, so it is bound to the main thread's looper and its
	 * messages run there.
	 */
	private ActivityHandler handler = new ActivityHandler(this);
	/**
	 * Bitmap decoded for the upload, recycled on success or on any exception in uploadPhoto.
	 */
	Bitmap uploadBitmap = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			super.onCreate(savedInstanceState);
			super.onRestoreInstanceState(savedInstanceState);
		} else {
			super.onCreate(savedInstanceState);
		}
		setContentView(R.layout.single_capcure);
		Bundle bundle = this.getIntent().getExtras();
		resources = getResources();
		if(bundle!= null){
			String title = bundle.getString("Title");
			orderType = bundle.getString("Type");
			maintainObjectId = bundle.getString("MaintainObjectId");
			// The Type extra must be present, since equals is called on it directly; unknown types
			// leave typeCode empty.
			if(orderType.equals("DEVICE"))
				typeCode="1";
			else if(orderType.equals("FINISH"))
				typeCode="2";
			else if(orderType.equals("RES"))
				typeCode="3";
			
			orderId = bundle.getString("OrderID");// 订单ID
			workOrderId = bundle.getString("WorkOrderID");// 工单ID
			
			setupActionBar(title, true, false);
			staffId = SessionManager.getInstance().getStaffId();		
			// Timestamp plus staff id, built by buildPhotoName.
			photoName = buildPhotoName(staffId);
			
			bindViews();
			// Must run after bindViews, because loadThumbnail writes to galleryView.
			loadThumbnail();
		}else{
			// Without extras the screen cannot build any file name, so it shows a notice and
			// finishes.
			new DialogFactory().createConfirmDialog(SingleCaptureActivity.this, "提示", "拍照程序打开失败，请稍候重试", "确定").show();
			finish();
		}
	}
    
	private void bindViews() {
		pictureCountView = (TextView) findViewById(R.id.picture_count);

		galleryView = (ImageView) findViewById(R.id.image_gallery_view);
		galleryView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	// Options come from an array resource: index 0 opens the full image, and index 1
		    	// drops the path and hides the preview, which makes uploadPhoto refuse to send.
		    	new AlertDialog.Builder(SingleCaptureActivity.this)
	    		.setItems(R.array.reply_order_pic_opt, 
	    				new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								switch(which) {
								case 0:
									ToastHelper.openImage(SingleCaptureActivity.this, imagePath);
									break;
								case 1:
									imagePath=null;
									recycleBackground();
									galleryView.setVisibility(View.GONE);
									break;
								}
							}
	    				})
	    		.create().show();	
			}
		});
	}
	
    /**
     * Frees the preview bitmap right away and detaches it, so the view never draws a recycled
     * bitmap. The cast assumes the background is null or a BitmapDrawable.
     */
    private void recycleBackground() {
        if(this.galleryView != null) {
            BitmapDrawable d = (BitmapDrawable) this.galleryView.getBackground();
            if(d != null){
                Bitmap bitmap = d.getBitmap();
                if(!bitmap.isRecycled()){
                    bitmap.recycle();
                    System.gc();
                }
                this.galleryView.setBackgroundDrawable(null);
            }
        }
    }
    
	private void loadThumbnail() {
		// Same name pattern as takePhoto and the chooser branch, so every new photo overwrites
		// this file. For example, typeCode "1", workOrderId "W7" and maintainObjectId "M3" give
		// downloadMonthDir + "1W7M3.jpg".
		imagePath = AppContext.downloadMonthDir + typeCode+workOrderId+maintainObjectId +".jpg";
		try {
			File imgFile = new File(imagePath);
			if (imgFile.exists()) {
				Log.e(TAG, imagePath);
				galleryView.setVisibility(View.VISIBLE);
    	    	BitmapFactory.Options opt = new BitmapFactory.Options();
    	    	// First pass reads only the dimensions, so calculateScaleSize can pick a sample
    	    	// size for about 150x180 before the real decode.
    	    	opt.inJustDecodeBounds = true;
    	    	BitmapFactory.decodeFile(imagePath, opt);
    	    	int scale = BitmapUtil.calculateScaleSize(opt, 150, 180);
    	    	opt.inJustDecodeBounds = false;
    	    	opt.inSampleSize = scale;

				thumbnail = BitmapFactory.decodeFile(imagePath, opt);
				Drawable drawable = new BitmapDrawable(resources, thumbnail);
				galleryView.setBackgroundDrawable(drawable);
				// Drops the drawable's callback link to the view once the background is set.
				drawable.setCallback(null);
			}
		} catch (Exception e) {
			// Any decoding failure clears the path, so a broken file cannot be uploaded.
			imagePath = null;
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Three always-shown items; each one's order value matches its id.
        menu.add(0, MENU_ID_OPERATEPIC, 2, R.string.operatepic).setIcon(R.drawable.content_discard).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);    	
    	//拍照
        menu.add(0, MENU_ID_TAKEPHOTO, 3, R.string.taking_photos).setIcon(R.drawable.device_access_camera).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);    	
        //上传
        menu.add(0, MENU_ID_UPLOADPIC, 4,	R.string.savepic).setIcon(R.drawable.content_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);   

    	return true;
    }   

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch(item.getItemId()) {
		case MENU_ID_TAKEPHOTO:
			// Both capture paths first free and hide the current preview; it reappears only when a
			// new result arrives.
			recycleBackground();
			galleryView.setVisibility(View.GONE);
			handled = takePhoto(item);
			break;
		case MENU_ID_OPERATEPIC:
			recycleBackground();
			galleryView.setVisibility(View.GONE);
			handled = pickImage(item);
			break;
		case MENU_ID_UPLOADPIC:
			CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(SingleCaptureActivity.this);
			dialogBuilder.setMessage("确定上传照片吗？");
			// The upload runs only after the user confirms this dialog.
			dialogBuilder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					uploadPhoto();
				}
			});
			dialogBuilder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialogBuilder.buildAlertDialog().show();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	private boolean takePhoto(MenuItem item) {
		boolean handled = false;
		String sdStatus = Environment.getExternalStorageState();
		// Needs mounted external storage, because the camera writes straight into
		// downloadMonthDir.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			new DialogFactory().createConfirmDialog(this, "提示", getResources().getString(R.string.unable_to_open_camera_and_check_sdcard),"确定").show();
		} else {
			//照片命名
			photoFileName = typeCode+workOrderId + maintainObjectId + ".jpg";
			Log.e(TAG, "新建相片文件名: " + photoFileName);
	    	try {	    		
	    		Uri uri = Uri.fromFile(new File(AppContext.downloadMonthDir +photoFileName));
	    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE) ;
	    		// EXTRA_OUTPUT makes the camera save the full-size image to this file instead of
	    		// returning a small bitmap. onActivityResult later rebuilds the same path from
	    		// photoFileName.
	    		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		    	startActivityForResult(intent, ACTIVITY_REQ_TAKE_PICTURE);
		    	// Returns true only when the camera intent was actually started.
		    	handled = true;
		    } catch(Exception e) {
		    	e.printStackTrace();
				new DialogFactory().createConfirmDialog(this, "提示", "拍照失败，请重试", "确定").show();
		    }
		}		
		return handled;
	}
	
	private boolean pickImage(MenuItem item) {
		boolean handled = false;
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			new DialogFactory().createConfirmDialog(this, "提示", getResources().getString(R.string.unable_to_open_camera_and_check_sdcard),"确定").show();
		} else {
		    	
		    	Intent i = new Intent();
		    	i.setType("image/*");
	    		i.setAction(Intent.ACTION_GET_CONTENT);
		    	// A generic image chooser; the chosen Uri is resolved to a file path in
		    	// onActivityResult.
		    	startActivityForResult(Intent.createChooser(i,"选择图片"), ACTIVITY_REQ_PICK_IMAGE);
		    	handled = true;
		}		
		return handled;
	}

	private void uploadPhoto() {
		try {
			// Refuses to send when there is no path or the preview was hidden by the delete option
			// or a new capture.
			if (imagePath == null || "".equals(imagePath)
					|| galleryView.getVisibility() == View.GONE) {
				ToastHelper.showToast(this, "请先拍照或者选择照片");
			} else {			
				// Dismisses a dialog left over from an earlier upload before a new one replaces
				// the field.
				if (uploadDialog != null && uploadDialog.isShowing()) {
					uploadDialog.dismiss();
				}

				// 创建上传对话框
				uploadDialog = createUploadDialog();
				uploadDialog.show();
				uploadCallback = new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// Runs when the request finishes: it closes the progress dialog, then
						// passes the response on for checking.
						handleCallback(url, json, status);
					}

					public void handleCallback(String url, JSONObject json,
							AjaxStatus status) {
						if (uploadDialog != null && uploadDialog.isShowing()) {
							uploadDialog.dismiss();
						}
						submitCallRecord(url, json, status);
					}
				};

				// 参数设置
				Long staffId = SessionManager.getInstance().getStaffId();
				Map<String, Object> params = new HashMap<String, Object>();
				// Decodes a sampled bitmap from the file and re-encodes it to JPEG bytes, which go
				// into the "photoFile2" field next to the order and staff fields.
				uploadBitmap = BitmapUtil.decodeSampled(imagePath);
				byte[] fdata = compressBitmap(uploadBitmap);
				params.put("photoFile2", fdata);
				params.put("StaffId", staffId);
				params.put("StaffName", SessionManager.getInstance().getStaffName());
				params.put("OrderID", orderId);
				params.put("WorkOrderID", workOrderId);
				params.put("MaintainObjectId", maintainObjectId);
				params.put("TypeName", orderType);
				params.put("FileType", ".jpg");
				Log.e(TAG, ""+params);
				query.ajax(AppConfig.resolveUrl("http://203.0.113.10:8080/MOBILE/api/client/upload/workplan/photo"),
						params, JSONObject.class, uploadCallback);
			}
		} catch (Exception e) {
			// Frees the upload bitmap on any failure, since onSuccess will not run to do it.
			if(uploadBitmap != null && !uploadBitmap.isRecycled()){
				uploadBitmap.recycle();
			}
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,R.string.unknown_error);
			e.printStackTrace();
		}
	}
	
	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		// LoginCheckCallback checks the response and calls onSuccess on this handler when the
		// upload succeeds.
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				if (uploadBitmap != null && !uploadBitmap.isRecycled()) {
					uploadBitmap.recycle();
				}
				// Counted before the dialog, so a later upload would show the next number.
				uploadCount++;
				CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(SingleCaptureActivity.this);
				dialogBuilder.setMessage("照片上传完成!");
				dialogBuilder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Returns MaintainObjectId and an "uploaded" marker to the caller with
						// RESULT_OK, then closes the screen.
						Bundle bundle = new Bundle();
						Intent i = new Intent(SingleCaptureActivity.this,EomsZyReplyActivity.class);
						bundle.putString("MaintainObjectId", maintainObjectId);
						bundle.putString("IsUpload", "已上传");
						i.putExtras(bundle);
						setResult(RESULT_OK,i);
						finish();
					}
				});
				dialogBuilder.buildAlertDialog().show();
			}
		};
		LoginCheckCallback lc = new LoginCheckCallback(this);
		lc.handleResponse(url, json, status, handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String sdStatus = Environment.getExternalStorageState();
		// Both result types need mounted storage; without it nothing is processed and the preview
		// stays hidden.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			new DialogFactory().createConfirmDialog(this, "提示", getResources().getString(R.string.unable_to_save_photo_and_check_sdcard),"确定").show();
		} else {
			if (requestCode == ACTIVITY_REQ_TAKE_PICTURE) {
				if(Activity.RESULT_OK == resultCode) {
					galleryView.setVisibility(View.VISIBLE);
					// Compressing is file I/O, so it runs off the main thread, and only a message
					// reaches the UI.
					new Thread() {
						public void run() {
							try {
								String largeImgPath = AppContext.downloadMonthDir + photoFileName;
								Log.i(TAG,"largeImgPath==>"+largeImgPath);
								
								//缓存path
								imagePath = largeImgPath;
								BitmapUtil.compressImage(SingleCaptureActivity.this, largeImgPath);

								Message msg = new Message();
								msg.what = MSG_HANDLE_THUMBNAIL_SUCCESS;
								msg.obj = largeImgPath;
								handler.sendMessage(msg);
							} catch(IOException e) {
								e.printStackTrace();
								
								//缩略图预览处理
								Message msg = new Message();
								msg.what = MSG_HANDLE_THUMBNAIL_FAIL;
								msg.obj = null;
								handler.sendMessage(msg);
							}
						};
				    }.start();	
				}
			}else if(requestCode == ACTIVITY_REQ_PICK_IMAGE ){
				if(resultCode == Activity.RESULT_OK){
					galleryView.setVisibility(View.VISIBLE);
					new Thread(){
						public void run() {
							// A null result intent does nothing, though the preview was already
							// made visible.
							if (data != null) {
							    pictureUri = data.getData();
							    if (pictureUri == null) {
							    	// A toast needs a looper, which this worker thread has not.
							    	runOnUiThread(new Runnable() {
							    		public void run() {
							    			Toast.makeText(SingleCaptureActivity.this, "没有选择图片文件",Toast.LENGTH_LONG).show();
							    		}
							    	});
							    	return;
							    }
							    // 根据Uri查询图片文件路径
							    String[] proj = { MediaStore.Images.Media.DATA};
							    // Asks the media provider for the DATA column, which holds the
							    // file-system path of the chosen Uri; only the first row is read.
							    Cursor cursor = managedQuery(pictureUri, proj, null, null, null);
							    if (cursor != null) {
							    	int column_index = cursor.getColumnIndexOrThrow(proj[0]);
							    	cursor.moveToFirst();
							    	picturePath = cursor.getString(column_index);
							    	// 4.0以前
							    	if (Integer.parseInt(Build.VERSION.SDK) < 14) {
							    		cursor.close();
							    	}
							    }
							    // Accepts only .png, .jpg, .jpeg and .bmp in all-lower or
							    // all-upper case; for example "a.Jpg" or a path that cannot be
							    // resolved gets the error toast.
							    if (picturePath == null
							    		|| !(picturePath.endsWith(".png") || picturePath
							    			.endsWith(".PNG")
							    			|| picturePath.endsWith(".jpg")
							    			|| picturePath.endsWith(".JPG")
							    			|| picturePath.endsWith(".jpeg")
							    			|| picturePath.endsWith(".JPEG")
							    			|| picturePath.endsWith(".bmp") || picturePath
							    			.endsWith(".BMP"))) {
							    	runOnUiThread(new Runnable() {
							    		public void run() {
							    			Toast.makeText(SingleCaptureActivity.this, "选择图片文件不正确",Toast.LENGTH_LONG).show();
							    		}
							    	});
							    	return;
							    }
							    extractFileName(picturePath);
							    String path =picturePath;
								
								try {
									// The picked file is compressed into the same fixed name the
									// camera uses, so upload and preview read one path whichever
									// source was used.
									String largeImgPath = AppContext.downloadMonthDir+typeCode+workOrderId+maintainObjectId+ ".jpg";
									BitmapUtil.compressFile(SingleCaptureActivity.this, path, largeImgPath);
									//缓存path
									imagePath = largeImgPath;
									Message msg = new Message();
									msg.what = MSG_HANDLE_THUMBNAIL_SUCCESS;
									msg.obj = largeImgPath;
									handler.sendMessage(msg);
								} catch (IOException e) {
									e.printStackTrace();
									
									//缩略图预览处理
									Message msg = new Message();
									msg.what = MSG_HANDLE_THUMBNAIL_FAIL;
									msg.obj = null;
									handler.sendMessage(msg);
								}
							}
						}
					}.start();
				}
			}
		}
	}

	private ProgressDialog createUploadDialog() {
		ProgressDialog dialog = new ProgressDialog(SingleCaptureActivity.this);
		// Each of the three known types chooses its own message; any other type leaves -1, which
		// getString cannot resolve.
		int msgResId = -1;
		if ("DEVICE".equals(orderType)) {
			msgResId = R.string.photo_uploading_and_wait_d;
		} else if ("FINISH".equals(orderType)){
			msgResId = R.string.photo_uploading_and_wait_f;
		} else if("RES".equals(orderType)){
			msgResId = R.string.photo_uploading_and_wait_r;
		}
		// With uploadCount 0 this appends "(1/1)".
		String msg = resources.getString(msgResId) + "(" + ( uploadCount + 1 ) + "/1)";
		dialog.setMessage(msg);
		dialog.setCancelable(true);
		dialog.setIndeterminate(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling resets the count, so the next dialog shows "(1/1)" again.
				uploadCount = 0;
				dialog.dismiss();
			}
		});
		return dialog;
	}

	private static String buildPhotoName(Long staffId) {
		// Fourteen digits of local time followed by the staff id; a null id is appended as the
		// text "null".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(new Date()) + staffId;
	}

	private byte[] compressBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 70; the byte array is sent as the upload body field.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
		return baos.toByteArray();
	}
	  /**
	   *  获取文件名
	   */
	  private String extractFileName(String filePath) {
	    String fileName = null;

	    if (filePath != null && !"".equals(filePath)){
	      // Keeps the text after the last slash, so "/sdcard/a.jpg" gives "a.jpg". A path with no
	      // slash is returned whole, because lastIndexOf gives -1 and the substring starts at 0.
	      fileName = filePath.substring(filePath.lastIndexOf("/")+1);
	      Log.d(TAG, "文件名：" + fileName);
	    }
	    return fileName;
	  }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees both the preview background and the thumbnail. Nulling galleryView makes any
		// handler message that arrives later skip its UI work.
		recycleBackground();
		imagePath = null;
		galleryView = null;
        if(thumbnail != null && !thumbnail.isRecycled()){
        	thumbnail.recycle();
        }
		System.gc();
	}
	
	/**
	 * Holds the activity only weakly, so a message still queued from a worker thread does not keep
	 * a destroyed screen alive.
	 */
	private static class ActivityHandler extends Handler {
		private final WeakReference<SingleCaptureActivity> activityRef;
		
		public ActivityHandler(SingleCaptureActivity activity) {
			this.activityRef = new WeakReference<SingleCaptureActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			SingleCaptureActivity activity = activityRef.get();
			// Acts only while the activity and its preview view still exist.
			if (msg.what == MSG_HANDLE_THUMBNAIL_SUCCESS && activity != null && activity.galleryView != null) {
		    	BitmapFactory.Options opt = new BitmapFactory.Options();
		    	opt.inJustDecodeBounds = true;
		    	// Bounds-only pass, then decodeFileScaled targets 150x180, reading the imagePath
		    	// the worker set before it posted.
		    	BitmapFactory.decodeFile(activity.imagePath, opt);
		    	activity.thumbnail =BitmapUtil.decodeFileScaled(activity.imagePath, opt, 150, 180);
				Drawable drawable = new BitmapDrawable(activity.resources,activity.thumbnail);
				activity.galleryView.setBackgroundDrawable(drawable);
				drawable.setCallback(null);
			}else if(msg.what == MSG_HANDLE_THUMBNAIL_FAIL && activity != null && activity.galleryView != null){
				// A failed compression on the worker thread ends here as a notice.
				new DialogFactory().createConfirmDialog(activity,"提示",activity.resources.getString(R.string.cannot_save_thumbnail),"确定").show();
			}
			
		} 
	}

}
