/*
 * Lets a user attach up to four photos to a work order, one per image button, by taking a picture
 * or picking one from the gallery, showing a downscaled preview on the button, and uploading the
 * photo for the chosen slot. Each button click records its slot number in selectedSlot and opens a
 * shared choice dialog; camera and gallery results come back through onActivityResult, which fills
 * that slot's path and file name fields. Uploading shows a progress dialog and posts an
 * "uploadFile" message to a background thread with its own Looper, which compresses the file,
 * Base64-encodes it, sends it with the order and operator fields, and deletes the local copies on
 * success. That thread reports back through resultHandler on the main thread, which closes the
 * progress dialog and clears the slot's preview when the upload succeeded.
 */
package com.welvitor.app.ui.workform.revision.sa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.base.zxing.image.ImageCompressor;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.eoms.deal.WorkOrderInfoLoader;
import com.welvitor.app.util.FileUtil;
import com.welvitor.app_hn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class SaShowPicActivity extends BaseActivity{
	//定义拍照按钮.
	private ImageButton photoButton1;
	private ImageButton photoButton2;
	private ImageButton photoButton3;
	private ImageButton photoButton4;
	private String imagePath1;
	private String imagePath2;
	private String imagePath3;
	private String imagePath4;
	private String imageName1;
	private String imageName2;
	private String imageName3;
	private String imageName4;
	/**
	 * Which of the four slots, "1" to "4", the current camera, gallery or upload action applies
	 * to. Every slot-specific branch compares against it, so it must be set before the choice
	 * dialog's buttons are used.
	 */
	private String selectedSlot;
	
	private String workOrderId;
	private String orderCode;
	private String staffId;
	/**
	 * Millisecond time used in the photo file name "<timestamp>-<orderCode>.jpg". takePhoto sets
	 * it before launching the camera, and onActivityResult rebuilds the same path from it, so it
	 * must not change in between.
	 */
	private Long timestamp;
	
	/**
	 * Bound to the UploadThread's Looper, so messages sent to it are handled off the main thread.
	 * It stays null until that thread has run Looper.prepare and assigned it.
	 */
	private Handler uploadHandler;
	/**
	 * Created in onCreate on the main thread, so its handleMessage runs where views and dialogs
	 * may be touched.
	 */
	private Handler resultHandler;
	WorkOrderInfoLoader orderInfoLoader;
	//上传文件，同步操作者的信息
	private String operatorAccount = "";
	private String operatorName = "";
	private String operatorMobile = "";
	private String ftpServerIp = "203.0.113.23";
	private String ftpPort = "21";
	private String ftpUsername = "YOUR_FTP_USERNAME";
	private String ftpPassword = "YOUR_FTP_PASSWORD";
	/**
	 * Remote folder prefix. The upload thread sets it to "sabk/" before each upload, and it also
	 * forms the GRAPHSTORAGEADDR value.
	 */
	private String ftpRemoteDir = "";
	/**
	 * Folder the gallery copy is written into and the upload thread reads from and deletes from.
	 * It ends in a slash because the upload code appends file names to it directly.
	 */
	private String localPhotoDir = "/sdcard/DCIM/Camera/";

	private Timer timeoutTimer = null;
	/**
	 * Ids passed to showDialog; onCreateDialog maps each one to its builder method.
	 */
	private static final int PROGRESS_DIALOG = 1;
	private static final int PHOTO_CHOICE_DIALOG = 2;
	private ProgressDialog progressDialog = null;
	/**
	 * "1" while an upload is pending and "0" otherwise. The progress dialog's dismiss listener
	 * treats a dismissal while it is "1" as a timeout.
	 */
	private String uploadInProgress = "0";

	/**
	 * Managed dialog factory: Android calls this the first time showDialog is used with an id and
	 * reuses the returned dialog on later calls, so each builder runs once per activity instance.
	 * Unknown ids return null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){
		case PROGRESS_DIALOG:
			dialog = createProgressDialog(this);				
			break;
		case PHOTO_CHOICE_DIALOG:
			dialog = createPhotoChoiceDialog(this);
			break;
		default:
			break;
		}
		return dialog;
	}


	/**
	 * Called before each showing of a managed dialog; no id needs per-show setup here.
	 */
	protected void onPrepareDialog(int id, Dialog dialog)
	{	
		switch(id){
		case PROGRESS_DIALOG:
			break;		
		}		
	}

	/**
	 * Builds the upload progress dialog and keeps it in progressDialog so resultHandler can
	 * dismiss it. The dismiss listener tells a normal finish from an early dismissal.
	 * resultHandler sets uploadInProgress to "0" before dismissing, so only a dismissal while the
	 * flag is still "1" shows the timeout notice, resets the flag and cancels timeoutTimer if one
	 * exists.
	 */
	private Dialog createProgressDialog(Context mContext){
		progressDialog = new ProgressDialog(mContext);
		//设置对话框的标题
		progressDialog.setTitle("请稍候……");
		//设置对话框显示的内容
		progressDialog.setMessage("正在上传中，请稍候");

		DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if(uploadInProgress.equals("1")){
					new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "连接超时，请重试!", "确定").show();
					uploadInProgress = "0";
					if(timeoutTimer != null){
						timeoutTimer.cancel();
					}	
				}
			}
		    };
			    
		progressDialog.setOnDismissListener(dismissListener);
		
		return progressDialog;
	}
	
	/**
	 * Builds the three-button choice dialog shared by all four slots. Because the dialog is
	 * reused, each handler reads selectedSlot at click time rather than capturing it.
	 */
	private Dialog createPhotoChoiceDialog(Context mContext){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("请选择图片操作");
		builder.setPositiveButton("上传图片",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which) {
				// With no active network, checkNetwork shows its own notice and nothing else
				// happens.
				if(checkNetwork()){
					//检测文件是否存在，检查slot与路径是否能对应
					switch(Integer.parseInt(selectedSlot)){
					case 1:
						if(imagePath1 == null || imagePath1.equals("")){
							new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "没有图片，请先拍照!", "确定").show();
							return;
						}
						File file1 = new File(imagePath1);
						if (!file1.exists()) {
							new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "图片不存在，请先拍照!", "确定").show();
							return;
						}
						break;
					case 2:
						if(imagePath2 == null || imagePath2.equals("")){
							new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "图片不存在，请先拍照!", "确定").show();
							return;
						}
						File file2 = new File(imagePath2);
						if (!file2.exists()) {
							new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "图片不存在，请先拍照!", "确定").show();
							return;
						}
						break;
					case 3:
						if(imagePath3 == null || imagePath3.equals("")){
							new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "没有图片，请先拍照!", "确定").show();
							return;
						}
						File file3 = new File(imagePath3);
						if (!file3.exists()) {
							new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "图片不存在，请先拍照!", "确定").show();
							return;
						}
						break;
					case 4:
						if(imagePath4 == null || imagePath4.equals("")){
							new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "没有图片，请先拍照!", "确定").show();
							return;
						}
						File file4 = new File(imagePath4);
						if (!file4.exists()) {
							new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "图片不存在，请先拍照!", "确定").show();
							return;
						}
						break;
					default:
						break;
					}					
					// Marks the upload as pending before showing the progress dialog, so the
					// dismiss listener and resultHandler see a consistent state.
					uploadInProgress = "1";
					showDialog(PROGRESS_DIALOG);

					// 通知上传线程开始上传
					Message msg = uploadHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putString("method", "uploadFile");
					msg.setData(data);
					uploadHandler.sendMessage(msg);
					dialog.dismiss();
				}
			}
		});
		builder.setNeutralButton("从相册选择",new DialogInterface.OnClickListener(){  
            public void onClick(DialogInterface dialog,int which){  
            	// The result comes back in onActivityResult with request code 3.
            	pickFromGallery();
            	dialog.dismiss();
            }  
        });
		builder.setNegativeButton("拍照",new DialogInterface.OnClickListener(){  
            public void onClick(DialogInterface dialog,int which){  
            	// The result comes back in onActivityResult with request code 1.
            	takePhoto();
            	dialog.dismiss();
            }  
        });
		return builder.create();		
	}
	/** Called when the activity is first created.*/  
	public void onCreate(Bundle savedInstanceState) {
		// Expects the launching intent to carry orderCode, staffId and workOrderId extras.
		// getExtras is dereferenced directly, so an intent with no extras throws here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_show_pic);
		orderInfoLoader = new WorkOrderInfoLoader();
		Bundle bundle = this.getIntent().getExtras();
		//取出上一个activity传过来的订单信息
		orderCode = bundle.getString("orderCode");
		staffId = bundle.getString("staffId");
		workOrderId = bundle.getString("workOrderId");
		
		Log.i("SaShowPicActivity", "orderCode=" + orderCode);
		Log.i("SaShowPicActivity", "staffId=" + staffId);
		Log.i("SaShowPicActivity", "workOrderId=" + workOrderId);
		
		photoButton1 = (ImageButton)findViewById(R.id.saShowPicImage01);
		photoButton2 = (ImageButton)findViewById(R.id.saShowPicImage02);
		photoButton3 = (ImageButton)findViewById(R.id.saShowPicImage03);
		photoButton4 = (ImageButton)findViewById(R.id.saShowPicImage04);
		
		//按下了照相按钮
		photoButton1.setOnClickListener(new View.OnClickListener(){			
			// showDialog returns at once, and the dialog's buttons are only handled later on this
			// thread. Setting selectedSlot after the call therefore still takes effect before any
			// choice is made. The other three buttons differ only in the slot value.
			public void onClick(View v) {
				showDialog(PHOTO_CHOICE_DIALOG);
				selectedSlot = "1";
			}
		});
		photoButton2.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				showDialog(PHOTO_CHOICE_DIALOG);
				selectedSlot = "2";
			}
		});
		photoButton3.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				showDialog(PHOTO_CHOICE_DIALOG);
				selectedSlot = "3";
			}
		});
		photoButton4.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				showDialog(PHOTO_CHOICE_DIALOG);
				selectedSlot = "4";
			}
		});	
		
		// Starts the upload thread's message loop; uploadHandler becomes usable only once its run
		// method has assigned it.
		UploadThread uploadThread = new UploadThread();
		uploadThread.start();
		
		resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any reply from the upload thread ends the pending state. The timer is cancelled,
				// and the flag is cleared first so the dismiss listener does not report a timeout;
				// then the progress dialog is closed.
				if(timeoutTimer != null){
					timeoutTimer.cancel();
				}
				uploadInProgress = "0";
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Bundle data = msg.getData();
				String method = data.getString("method");
				String returnValue = data.getString("returnValue");
				if(method != null && method.equals("uploadFile")){
					// On a successful upload ("1"), the preview for the uploaded slot is cleared
					// because the local files were deleted. On failure it is kept so the user can
					// retry.
					if(returnValue != null && returnValue.equals("1")){
						if(selectedSlot != null && "1".equals(selectedSlot)){
							photoButton1.setImageBitmap(null);
						}
						if(selectedSlot != null && "2".equals(selectedSlot)){
							photoButton2.setImageBitmap(null);
						}
						if(selectedSlot != null && "3".equals(selectedSlot)){
							photoButton3.setImageBitmap(null);
						}
						if(selectedSlot != null && "4".equals(selectedSlot)){
							photoButton4.setImageBitmap(null);
						}						
					}
				}
			}
		};
	}	

	@Override
	protected void onDestroy() {
		// Quitting the upload Looper makes Looper.loop return, so UploadThread's run method ends
		// instead of outliving the activity.
		if(uploadHandler != null){
			uploadHandler.getLooper().quit();
		}
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 1 is the camera started by takePhoto. The camera was told to write to a
		// file named from timestamp and orderCode, so the same path is rebuilt here. The slot's
		// imageName was already set in takePhoto.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				try {
					// 取得系统的分辨率
					DisplayMetrics dm = new DisplayMetrics();

					getWindowManager().getDefaultDisplay().getMetrics(dm);
					
					File f=new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/" + timestamp + "-" + orderCode + ".jpg");
					Uri uri=Uri.fromFile(f);
					
					String imagePath = f.getPath();
					
					if(selectedSlot != null && "1".equals(selectedSlot)){
						imagePath1 = imagePath;
					}
					if(selectedSlot != null && "2".equals(selectedSlot)){
						imagePath2 = imagePath;
					}
					if(selectedSlot != null && "3".equals(selectedSlot)){
						imagePath3 = imagePath;
					}
					if(selectedSlot != null && "4".equals(selectedSlot)){
						imagePath4 = imagePath;
					}
				
					// Opening the file throws if the camera wrote nothing there, which sends
					// control to the catch and its error notice.
					getContentResolver().openInputStream(uri);
					BitmapFactory.Options opts = new BitmapFactory.Options();								   
					// The first pass reads only the image dimensions into opts without allocating
					// pixels, so the sample size can be chosen before the real decode.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(f.getPath(), opts);
					
					// Both limits are one sixteenth of the screen area; for example, 720x1280
					// gives 921600 / 16 = 57600. calculateSampleSize uses them to shrink the
					// preview.
					int pixels = dm.widthPixels * dm.heightPixels / 16;
					int maxPixels = dm.widthPixels * dm.heightPixels / 16;
					opts.inSampleSize = calculateSampleSize(opts, pixels, maxPixels);					   
					opts.inJustDecodeBounds = false;
					
					// An OutOfMemoryError from decoding leaves the button unchanged instead of
					// reaching the outer catch, which handles only Exception.
					try{
						Bitmap bitmap = BitmapFactory.decodeFile(f.getPath(), opts);	
						if(selectedSlot != null && "1".equals(selectedSlot)){
							photoButton1.setImageBitmap(bitmap);
						}
						if(selectedSlot != null && "2".equals(selectedSlot)){
							photoButton2.setImageBitmap(bitmap);
						}
						if(selectedSlot != null && "3".equals(selectedSlot)){
							photoButton3.setImageBitmap(bitmap);
						}
						if(selectedSlot != null && "4".equals(selectedSlot)){
							photoButton4.setImageBitmap(bitmap);
						}
					} catch(OutOfMemoryError error){
						error.fillInStackTrace();
					}
									   
				} catch (Exception e) {
					e.printStackTrace();
					new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "照相出错，请重新选择!", "确定").show();
				}
			}
		}
		else if(requestCode == 3){
			// Request code 3 is the gallery picker. The picked content Uri is resolved to a file
			// path through MediaStore's DATA column. The image is then copied into localPhotoDir
			// under a fresh "<timestamp>-<orderCode>.jpg" name, which the upload thread later
			// looks up.
			if(resultCode == RESULT_OK){
				try{
					Uri originUri = data.getData();//获得原始图片路径 
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
		            Cursor cursor = managedQuery(originUri, filePathColumn, null, null, null);
		            
		            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		            cursor.moveToFirst();
		            String filePath = cursor.getString(column_index);//获得原始图片路径
		            Log.i("SaShowPicActivity", "SELECT_IMAGE filePath=" + filePath);
		            
		            File oldFile = new File(filePath);
		            timestamp = System.currentTimeMillis();
		            
		            String newPath = localPhotoDir + "/" + timestamp + "-" + orderCode + ".jpg";
		            File newFile = new File(newPath);
		            FileUtil.copyFile(oldFile, newFile, true);
		            
					// Unlike the camera branch, this sets both the path and the name, because
					// takePhoto did not run.
					if(selectedSlot != null && "1".equals(selectedSlot)){
						imagePath1 = newPath;
						imageName1 = timestamp + "-" + orderCode + ".jpg";
					}
					if(selectedSlot != null && "2".equals(selectedSlot)){
						imagePath2 = newPath;
						imageName2 = timestamp + "-" + orderCode + ".jpg";
					}
					if(selectedSlot != null && "3".equals(selectedSlot)){
						imagePath3 = newPath;
						imageName3 = timestamp + "-" + orderCode + ".jpg";
					}
					if(selectedSlot != null && "4".equals(selectedSlot)){
						imagePath4 = newPath;
						imageName4 = timestamp + "-" + orderCode + ".jpg";
					}
		            
					// 取得系统的分辨率
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);									
					
					BitmapFactory.Options opts = new BitmapFactory.Options();								   
					opts.inJustDecodeBounds = true;
					// Dimensions and the preview are read from the original gallery file, while
					// the copy is what gets uploaded.
					BitmapFactory.decodeFile(oldFile.getPath(), opts);
					
					int pixels = dm.widthPixels * dm.heightPixels / 16;
					int maxPixels = dm.widthPixels * dm.heightPixels / 16;
					opts.inSampleSize = calculateSampleSize(opts, pixels, maxPixels);					   
					opts.inJustDecodeBounds = false;
					
					Bitmap bitmap = BitmapFactory.decodeFile(oldFile.getPath(), opts);	
					if(selectedSlot != null && "1".equals(selectedSlot)){
						photoButton1.setImageBitmap(bitmap);
					}
					if(selectedSlot != null && "2".equals(selectedSlot)){
						photoButton2.setImageBitmap(bitmap);
					}
					if(selectedSlot != null && "3".equals(selectedSlot)){
						photoButton3.setImageBitmap(bitmap);
					}
					if(selectedSlot != null && "4".equals(selectedSlot)){
						photoButton4.setImageBitmap(bitmap);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "选择相片出错，请重新选择!", "确定").show();
				}
			} 			
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Opens a chooser for any openable image; request code 3 routes the result to the gallery
	 * branch of onActivityResult.
	 */
	private void pickFromGallery(){
		// 从相册中选取照片
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 3);
	}
	
	private void takePhoto(){
		//调用手机照相功能
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		// Records the slot's file name, then asks the camera app to save the full-size picture at
		// the matching path under external storage's DCIM/Camera folder. Request code 1 routes the
		// result back.
		timestamp = System.currentTimeMillis();
		if(selectedSlot != null && "1".equals(selectedSlot)){
			imageName1 = timestamp + "-" + orderCode + ".jpg";
		}
		if(selectedSlot != null && "2".equals(selectedSlot)){
			imageName2 = timestamp + "-" + orderCode + ".jpg";
		}
		if(selectedSlot != null && "3".equals(selectedSlot)){
			imageName3 = timestamp + "-" + orderCode + ".jpg";
		}
		if(selectedSlot != null && "4".equals(selectedSlot)){
			imageName4 = timestamp + "-" + orderCode + ".jpg";
		}
		//保存相片至系统目录
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera", timestamp + "-" + orderCode + ".jpg"))); 
		startActivityForResult(intent,1);
	}
	
	/**
	 * 网络是否连接
	 */
	public boolean checkNetwork() {
		// Treats the device as offline when there is no active network or it is not available, and
		// shows a notice in that case; callers only need the boolean.
		ConnectivityManager manager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "网络中断，请连接网络再使用本软件!", "确定").show();
			return false;
		}
		return true;
	}	
	
	//图像压缩算法

	static public int calculateSampleSize(BitmapFactory.Options opts, int requestMinSideLength, int requestMaxArea) {
	    // Rounds the raw ratio to a decoder sample size: up to the next power of two when the
	    // ratio is at most 8, otherwise up to a multiple of 8. For example, ratio 3 loops through
	    // 1, 2, 4 and returns 4; ratio 12 gives (12 + 7) / 8 * 8 = 16; a ratio of 0 or 1 returns
	    // 1.
	    int ratio = calculateSampleRatio(opts, requestMinSideLength, requestMaxArea);
	    int sampleSize;
	    if (ratio <= 8) {
	      // 向上取到2的幂
	      for (sampleSize = 1; sampleSize < ratio; sampleSize <<= 1) {}
	    } else {
	      sampleSize = (ratio + 7) / 8 * 8;
	    }
	    return sampleSize;
	  }
	
	/**
	 * Computes how many times to shrink each side. lowerBound is the smallest ratio that keeps the
	 * area within maximumNumberOfPixels, and upperBound is the largest that keeps both sides at
	 * least maximumSideLength; -1 disables either limit, and when the two conflict the area limit
	 * wins. Traced with this activity's values on a 720x1280 screen and a 3264x2448 photo:
	 * lowerBound = ceil(sqrt(7990272 / 57600)) = ceil(11.78) = 12 and upperBound = min(floor(3264
	 * / 57600), floor(2448 / 57600)) = 0, so 12 is returned.
	 */
	static private int calculateSampleRatio(BitmapFactory.Options opts, int maximumSideLength, int maximumNumberOfPixels) {
	    double w = opts.outWidth;
	    double h = opts.outHeight;

	    int lowerBound = (maximumNumberOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maximumNumberOfPixels));
	    int upperBound = (maximumSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / maximumSideLength), Math.floor(h / maximumSideLength));

	    if (upperBound < lowerBound) {
	      return lowerBound;
	    }
	    if (maximumNumberOfPixels == -1 && maximumSideLength == -1) {
	      return 1;
	    } else if (maximumSideLength == -1) {
	      return lowerBound;
	    } else {
	      return upperBound;
	    }
	}	
	
	//定义一个用于上传的线程类
	class UploadThread extends Thread{
		/**
		 * Runs a message loop on its own thread so each upload happens off the main thread.
		 * Looper.prepare must come before uploadHandler is created, and Looper.loop blocks until
		 * onDestroy quits it. Messages are handled one at a time, so uploads never overlap on this
		 * thread.
		 */
		public void run(){
			//子线程中创建Handler前需要调用Looper.prepare()方法
			Looper.prepare();
			uploadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Bundle data = msg.getData();
					String method = data.getString("method");
					String returnValue = "";
					if(method != null && method.equals("uploadFile")){
						Calendar c = Calendar.getInstance();
						int year = c.get(Calendar.YEAR);//获取年
						int month = c.get(Calendar.MONTH) + 1;// 获取月份，0表示1月份  
						int day = c.get(Calendar.DAY_OF_MONTH);//获取当前天数 
						ftpRemoteDir = "sabk" + "/";
						
						// Picks the file name recorded for the current slot; it stays empty if
						// that slot has no name.
						String tempFileName = "";
						if(selectedSlot != null && "1".equals(selectedSlot) && imageName1 != null){
							tempFileName = imageName1;
						}
						if(selectedSlot != null && "2".equals(selectedSlot) && imageName2 != null){
							tempFileName = imageName2;
						}
						if(selectedSlot != null && "3".equals(selectedSlot) && imageName3 != null){
							tempFileName = imageName3;
						}
						if(selectedSlot != null && "4".equals(selectedSlot) && imageName4 != null){
							tempFileName = imageName4;
						}
						String graphStorageAddr = ftpRemoteDir + tempFileName;
						
						// Fields sent with the upload: order and operator details, the remote
						// storage path, the FTP settings and the file name, plus CONTENT added
						// below.
						Map uploadParams = new HashMap();
						uploadParams.put("ORDERCODE", orderCode);
						uploadParams.put("OPERATIONACCOUNT", operatorAccount);
						uploadParams.put("OPERATIONNAME", operatorName);
						uploadParams.put("OPERATIONMOBILE", operatorMobile);
						uploadParams.put("GRAPHSTORAGEADDR", graphStorageAddr);
						uploadParams.put("SERVERIP", ftpServerIp);
						uploadParams.put("FTPPORT", ftpPort);
						uploadParams.put("FTPUSERNAME", ftpUsername);
						uploadParams.put("FTPPASSWORD", ftpPassword);
						uploadParams.put("FTPREMOTEPATH", ftpRemoteDir);
						uploadParams.put("FILENAME", tempFileName);
						
						//上传前对图片压缩处理
						ImageCompressor compressor=new ImageCompressor(localPhotoDir);
						String compressedName=compressor.compressImage(tempFileName);
						FileInputStream fin;
						String uploadResult = "";
						try {
										// Reads the whole compressed file into memory in 1 KB
										// chunks and Base64-encodes it as the CONTENT field.
										fin = new FileInputStream(localPhotoDir + compressedName);
										ByteArrayOutputStream out = new ByteArrayOutputStream();
										byte[] buf = new byte[1024];
										int readLen = -1;
										while ((readLen = fin.read(buf)) >= 0) {
											out.write(buf, 0, readLen);
										}
										String content = new String(Base64.encode(out.toByteArray()));
										fin.close();
										out.close();
										uploadParams.put("CONTENT", content);
										String url = "http://203.0.113.10:8080/MOBILE/api/client/upload/sa/photo";
										JsonAjaxCallback<JSONObject> upload = new JsonAjaxCallback<JSONObject>();
										// RequestBuilder signs the parameters against the URL
										// before sending. The result is read right after
										// query.sync returns on this thread.
										upload.url(url).type(JSONObject.class).params(RequestBuilder.createSignedParams(url, uploadParams));
										query.sync(upload);
										// The outcome is resultData, or resultMsg when resultData
										// is absent. Any exception leaves uploadResult empty,
										// which counts as failure below.
										uploadResult = upload.getResult().optString("resultData", upload.getResult().optString("resultMsg"));
							} catch (Exception e) {
										e.printStackTrace();
							}
						
						Log.i("SaShowPicActivity", "tempFileName" + tempFileName);
						// Only "1" means success; both the original and the compressed local files
						// are then deleted, and returnValue stays "1" only if both deletions
						// succeed. Otherwise the server's message is shown and returnValue is "0".
						if(uploadResult != null && !uploadResult.equals("") && uploadResult.equals("1")){
							//需要删除本地照相的照片
							new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "上传成功!", "确定").show();
							File localFile = new File(localPhotoDir + tempFileName);
							if (!localFile.exists() && localFile.isDirectory()) {
				            	new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "没有找到客户端图片!", "确定").show();
				            	return;
					        }
							if(localFile.delete()){
								returnValue = "1";
							}else{
								returnValue = "0";
								new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "图片删除失败，请联系管理员!", "确定").show();
							}
							File localFile2 = new File(localPhotoDir + compressedName);
							if (!localFile2.exists() && localFile2.isDirectory()) {
				            	new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "没有找到客户端图片!", "确定").show();
				            	return;
					        }
							if(!localFile2.delete()){
							   returnValue = "0";
							   new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "图片删除失败，请联系管理员!", "确定").show();
							}
						}else{
							returnValue = "0";
							new DialogFactory().createConfirmDialog(SaShowPicActivity.this, "提示", "上传失败,原因如下：" + uploadResult + ",请联系管理员!", "确定").show();
						}
					}
					
					// 更新UI，显示结果
					Message resultMsg = resultHandler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("method", method);
					bundle.putString("returnValue",returnValue);
					resultMsg.setData(bundle);
					resultHandler.sendMessage(resultMsg);
				}
			};
			Looper.loop();
		}
	}	
}
